package unnamed;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.crashlytics.android.Crashlytics;
import com.digitalvideobusinesscardmakes.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class that manages everything billing related: queries for current purchases, checks out the
 * user's inventory, consumes purchases, launches purchase purchaseFlow and time all interactions with
 * the Google Play Billing library.
 */
public class BillingManager  implements PurchasesUpdatedListener {
    // Debug tag, for logging
    private static final String TAG = "BillingManager";
    // A reference to BillingClient
    private BillingClient billingClient;
    // True if billing service is connected now.
    private boolean billingReady;

    private final Activity activity;
    private final BillingListener listener;

    /**
     * Static, so each new BillingManager replaces the key for all instances.
     */
    private static String publicKey="";
    private String appName="Video Effect Maker";

    /**
     * Stays -1 until the first setup callback, then holds the latest setup response code.
     */
    private int responseCode=-1;
    /**
     * Tokens already handed to consumeItem. The set is created on first use and never cleared, so
     * a token is consumed at most once per manager.
     */
    private Set<String> pendingConsumeTokens;
    /**
     * SkuDetails of every SKU queried so far, by SKU; a purchase flow needs the SKU's details.
     */
    private final Map<String, SkuDetails> knownSkuDetails = new HashMap<>();
    /**
     * Logs the result of acknowledging a purchase.
     */
    private final AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            Log.i(TAG, "Acknowledge purchase response: " + billingResult.getResponseCode());
        }
    };

    public interface BillingListener {
        void onBillingReady();

        void onError(int response, String errorMsg);

        void onPurchasesUpdated3(List<Purchase> purchases);

        void onConsumed(String purchaseToken, int result);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean isSubscriptionSupported() {
        if (billingClient == null) {
            return false;
        }
        // Only result 0 counts as supported; a null client also gives false.
        int result = billingClient.isFeatureSupported("subscriptions").getResponseCode();
        return result == 0;
    }


    public BillingManager(Activity activity, final String publicKey, final BillingListener listener) {
        Log.i(TAG, "Creating Billing client.");
        this.activity=activity;
        this.listener=listener;
        billingClient = BillingClient.newBuilder(this.activity).setListener(this).enablePendingPurchases().build();
        BillingManager.publicKey =publicKey;
        this.appName=this.activity.getString(R.string.app_name);
        //начинаем процесс установки подключения к клиенту
        Log.i(TAG, "Starting setup.");
        // onBillingReady runs before queryPurchases2, so the listener learns that billing is ready
        // before it receives purchases. A nonzero setup code calls onError instead of either.
        startSetup(new Runnable() {
            @Override
            public void run() {
                listener.onBillingReady();
                Log.i(TAG, "Setup successful. Querying inventory.");
                //пытаемся восстановить покупки
                queryPurchases2();
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        onPurchasesUpdated2(billingResult.getResponseCode(), purchases);
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    public void onPurchasesUpdated2(int responseCode, List<Purchase> purchases) {
        Log.i(TAG,"onPurchasesUpdated() =>"+purchases);
        // Only code 0 passes purchases on; any other code goes to onError with a text from
        // getResponseDesc2, and the purchases are dropped. Of those, only PURCHASED ones reach the
        // listener (a PENDING one is not paid yet); each one not acknowledged yet is acknowledged.
        if (responseCode == 0) {
            List<Purchase> purchased = new ArrayList<>();
            for (Purchase purchase : purchases != null ? purchases : new ArrayList<Purchase>()) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    purchased.add(purchase);
                    if (!purchase.isAcknowledged() && billingClient != null)
                        billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), acknowledgeListener);
                }
            }
            if(listener!=null)
                listener.onPurchasesUpdated3(purchased);
        }else if(listener!=null)
            listener.onError(responseCode, getResponseDesc2(responseCode));
    }

    /**
     * Each call registers a new setup listener. onReady runs only on code 0; on any other code it
     * is dropped, not retried.
     */
    public void startSetup(final Runnable onReady) {
        if (billingClient == null) {
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                Log.i(TAG, "Setup finished. Response code: " + billingResponseCode);
                // Stored before the check, so getResponseCode also reports failed setups.
                responseCode = billingResponseCode;
                //если всё прошло нормально, устанавливаем флаг и выполняем код
                if (responseCode == 0) {
                    billingReady = true;
                    if (onReady != null) {
                        onReady.run();
                    }
                } else if (BillingManager.this.listener != null) {
                    BillingManager.this.listener.onError(responseCode, getResponseDesc2(responseCode));
                }
            }

            //если произошёл разрыв связи с гуглом - сбрасываем наш флаг
            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next runWhenReady call go through startSetup again.
                billingReady = false;
                Log.e(TAG, "onBillingServiceDisconnected()");
            }
        });
    }

    /**
     * Start a purchaseFlow
     */
    public void launchPurchaseFlow(final String sku, final String payload) {
        // An empty oldSku and prorationMode -1 select the plain purchase branch.
        launchPurchaseFlowWithOldSku(sku, "", -1, payload);
    }

    /**
     * @param sku            The SKU to purchase.
     * @param oldSku         The SKU to upgrade or downgrade.
     * @param prorationMode  The proration mode.
     * @param extraInfo      the data included in the launch flow request.
     */
    public void launchPurchaseFlowWithOldSku(final String sku, final String oldSku,
                                              final int prorationMode, final String extraInfo) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    return;
                }
                Log.i(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSku != null && !oldSku.isEmpty()));
                //обновление подписки (переход со старой к новой)
                // The flow needs the SKU's details; extraInfo is the SKU type ("inapp" / "subs").
                SkuDetails skuDetails = knownSkuDetails.get(sku);
                if (skuDetails == null) {
                    querySkuDetails(extraInfo, Collections.singletonList(sku), new SkuDetailsListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            if (responseCode == 0 && knownSkuDetails.containsKey(sku)) {
                                launchPurchaseFlowWithOldSku(sku, oldSku, prorationMode, extraInfo);
                            } else if (listener != null) {
                                int code = responseCode == 0 ? 4 : responseCode;
                                listener.onError(code, getResponseDesc2(code));
                            }
                        }
                    });
                    return;
                }
                BillingFlowParams.Builder purchaseParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
                String oldPurchaseToken = oldSku != null && !oldSku.isEmpty() && !oldSku.equals(sku) && prorationMode!=-1
                        ? findPurchaseToken(oldSku) : null;
                if (oldPurchaseToken != null) {
                    purchaseParams.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldSkuPurchaseToken(oldPurchaseToken).setReplaceSkusProrationMode(prorationMode).build());
                }
                billingClient.launchBillingFlow(activity, purchaseParams.build());
            }
        });
    }

    /**
     * Token of the owned subscription with this SKU, or null when it is not owned.
     */
    private String findPurchaseToken(String sku) {
        Purchase.PurchasesResult result = billingClient.queryPurchases("subs");
        if (result != null && result.getResponseCode() == 0 && result.getPurchasesList() != null) {
            for (Purchase purchase : result.getPurchasesList()) {
                if (purchase.getSkus().contains(sku)) {
                    return purchase.getPurchaseToken();
                }
            }
        }
        return null;
    }

   //запрашиваем данные по каким-то товарам
    public void querySkuDetails(final String skuType, final List<String> skuList,
                                final SkuDetailsListener listener) {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    return;
                }
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(skuType);
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == 0 && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                knownSkuDetails.put(skuDetails.getSku(), skuDetails);
                            }
                        }
                        // Forwards the code and list unchanged, including nonzero codes and null
                        // lists.
                        listener.onSkuDetailsResponse(responseCode, skuDetailsList);
                    }
                });
            }
        });
    }

    /**
     * Query purchases across various use cases and deliver the result through the listener.
     */
    public void queryPurchases2() {
        // This catch covers only exceptions thrown synchronously. When the work waits for setup,
        // it later runs inside the setup callback, outside this try.
        try {
            runWhenReady(new Runnable() {
                @Override
                public void run() {
                    final long time = System.currentTimeMillis();
                    if (billingClient == null) {
                        return;
                    }
                    Purchase.PurchasesResult inAppResult = billingClient.queryPurchases("inapp");
                    Log.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                    // Проверяем, что рекуррентная покупка поддержана, и если да, То отправляем запроса к аккаунту гугла через билинг
                    if (isSubscriptionSupported()) {
                        Purchase.PurchasesResult subscriptionResult
                                = billingClient.queryPurchases("subs");
                        Log.i(TAG, "Querying purchases and subscriptions elapsed time: "
                                + (System.currentTimeMillis() - time)
                                + "ms");

                        if (subscriptionResult != null) {
                            Log.i(TAG, "Querying subscriptions result code: "
                                    + subscriptionResult.getResponseCode());
                            if (subscriptionResult.getResponseCode() == 0) {
                                //если всё получилось и мы от гугла отримали список покупок то добавляем его к покупкам по разовым платежам
                                if(subscriptionResult.getPurchasesList()!=null){
                                    // Subscription results are merged into inAppResult, so one
                                    // callback carries both kinds.
                                    inAppResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                                }else {
                                    Log.e(TAG, "subscriptionResult.getPurchasesList() is getting null");
                                    try {
                                        if (Crashlytics.getInstance() != null)
                                            Crashlytics.logException(new Exception(getResponseDesc2(subscriptionResult.getResponseCode()) +"\t"+appName+ ":subscriptionResult.getPurchasesList() is getting null"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                //если связь с гуглом корректна, но получить инфо об подписках не удалось - ошибка - логируем
                                Log.e(TAG, "queryPurchases() Got an error response trying to query subscription purchases");
                                try {
                                    if (Crashlytics.getInstance() != null)
                                        Crashlytics.logException(new Exception(getResponseDesc2(subscriptionResult.getResponseCode()) +"\t"+appName+":queryPurchases() Got an error response trying to query subscription purchases"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Log.e(TAG, "subscriptionResult is null");
                        }
                        // если подписки не поддержаны на этом железе, то это не ошибка
                    } else if (inAppResult.getResponseCode() == 0) {
                        Log.i(TAG, "Skipped subscription purchases query since they are not supported");
                    } else {
                        //если и разовые покупки недоступны то возникла ошибка что-то пошло не так - логируем
                        String errorMessage = "queryPurchases() got an error response code: "
                                + inAppResult.getResponseCode();
                        Log.e(TAG, errorMessage);
                        try {
                            if (Crashlytics.getInstance() != null)
                                Crashlytics.logException(new Exception(getResponseDesc2(inAppResult.getResponseCode()) +"\t"+appName+":"+ errorMessage));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The listener always gets the in-app result code, never the subscription
                    // code. Subscription failures therefore appear only in logs and Crashlytics.
                    onInventoryQueried(inAppResult);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils2.logException(e);
        }
    }


    /**
     * Delivers the queried purchases to the listener.
     */
    private void onInventoryQueried(Purchase.PurchasesResult purchasesResult) {
        Log.e(TAG, "Query inventory finished.");
        // если есть билинг клиент - то работаем дальше
        if (billingClient == null) {
            // Only a null client stops delivery. The result code is not checked here, because
            // onPurchasesUpdated2 routes nonzero codes to onError.
            Log.e(TAG, "Billing client was null or result code (" + purchasesResult.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        Log.i(TAG, "Query inventory was successful.");
        //возвращаем данные об покупках на слушатель
        onPurchasesUpdated2(purchasesResult.getResponseCode(), purchasesResult.getPurchasesList());
    }


    //получаем детальное описание ошибки при покупки
    public String getResponseDesc2(int code) {
        Log.e(TAG, "getResponseDesc() : "+code);
        // Code 0 and any code not listed return "Unknown error".
        switch (code) {
            case -2:return "Requested feature is not supported by Play Store on the current device.";
            case 1:return "User cancelled the purchase flow";
            case 2:return "Network connection is down";
            case 3:return "Billing API version is not supported for the type requested";
            case 4:return "Requested product is not available for purchase";
            case 5:return"Application is not set up for In-app Billing in Google Play";
            case 6:return "Fatal error during the API action";
            case 7:return"Failure to purchase since item is already owned";
            case 8:return"Failure to consume since item is not owned";
            case -1:return "Play Store service is not connected now";
            default:
                return "Unknown error";

        }

    }

    public void consumeItem(final String token){
        Log.e(TAG, "Consuming Item......");
        // The token is recorded before the client is called. A consume that fails or never runs
        // therefore still blocks a retry of the same token on this manager.
        if (pendingConsumeTokens ==null){
            pendingConsumeTokens =new HashSet<>();
        }else if(pendingConsumeTokens.contains(token)){
            Log.i(TAG,"Token was already scheduled to be consumed - skipping...");
            return;
        }
        pendingConsumeTokens.add(token);

        final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                int result = billingResult.getResponseCode();
                if(BillingManager.this.listener!=null)
                BillingManager.this.listener.onConsumed(purchaseToken, result);
            }
        };

        runWhenReady(new Runnable() {
            @Override
            public void run() {
                if (billingClient == null) {
                    return;
                }
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), consumeListener);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchaseResult(String skuType) {
        // Calls the client directly rather than through runWhenReady, so it does not wait for
        // setup. Returns null after destroy.
        if(billingClient==null)return null;
        return billingClient.queryPurchases(skuType);
    }


    //выполняем сразу или после подключения к биллингу
    private void runWhenReady(final Runnable run) {
        // When billing is not ready, run becomes the onReady of a fresh setup. It runs only if
        // that setup returns 0.
        if (billingReady) {
            run.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startSetup(run);
        }
    }

    public void destroy() {
        Log.i(TAG, "Destroying the manager.");
        // The client is released and nulled only when billingClient.isReady() returns true. After that,
        // every method that checks for a null client returns without doing anything.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }
}
