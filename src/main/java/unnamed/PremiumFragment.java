/*
 * Shows a premium upgrade screen that sells either one in-app product or three subscription plans,
 * chosen by a string resource, and keeps its buttons in line with what the user owns. onCreate
 * reads SKU ids and the purchase type, onCreateView binds views, onViewCreated wires clicks and
 * draws a first state from SessionManager, and onResume starts or refreshes billing. Once billing
 * is ready, store prices are saved to SessionManager and drawn as labels. Purchase updates are
 * stored as JSON and decide the highlighted plan and button labels. SUBSCRIPTION_TYPE holds the
 * chosen plan and is shared by clicks, highlighting, SKU lookup and purchase launch.
 */
package unnamed;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.crashlytics.android.Crashlytics;
import com.digitalvideobusinesscardmakes.R;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, so onClick dispatches on view id for every clickable view
 * registered in onViewCreated.
 */
public class PremiumFragment extends AppBaseFragment implements View.OnClickListener
{
    /**
     * Tag for this fragment's log output; the nested adapter logs under its own tag instead.
     */
    private static String logTag = "PurchaseAppFragmentRedesign";
    private Gson gson;
    private DecimalFormat decimalFormat;
    // 1 = monthly, 2 = six months, 3 = twelve months
    private int SUBSCRIPTION_TYPE = 2;
    /**
     * Holds a default until onCreate replaces it with the app_name resource; it is then used as
     * the Crashlytics log tag and message prefix.
     */
    private String appNAME = "CardMaker";

    //region Purchase Redesign Views Declaration
    private RecyclerView listAllPremium;
    private PremiumAdapter premiumAdapter, premiumAdapter1;

    private ImageView btnClose;

    /**
     * Only one purchase control group is visible at a time: btnInAppPurchase, plus btnConsume in
     * test mode, for the in-app type, or btnSubsPurchase with viewSubs for the subscription type.
     */
    private Button btnSubsPurchase, btnInAppPurchase, btnConsume;
    private RelativeLayout viewSubs;
    private LinearLayout layOneMonths, laySixMonths, layTwelveMonths, layadSocialPro;

    /**
     * Debug trigger: onClick uses it to query current subscriptions and to re-run the inventory
     * query when the result list is null.
     */
    private TextView tempButton;
    private TextView txtOneMonthLabel, txtPerMonthLabel, txtOneMonthPrice, txtOneMonthCurrency;
    private TextView txtSixMonthLabel, txtPerSixMonthLabel, txtSixMonthPrice, txtSixMonthFullPrice, txtSixMonthCurrency,
            txtTwelveMonthLabel, txtPerTwelveMonthLabel, txtTwelveMonthPrice, txtTwelveMonthFullPrice, txtTwelveMonthCurrency, keywordSixMonths, keywordTwelveMonths, txtVideoadkingPro, lableAfterSubPurchase;

    /**
     * Summary price lines, filled from store prices or resource defaults at the same time as the
     * plan cards.
     */
    private TextView txtMonthlyPrice, txtSixMonthlyPrice, txtYearlyPrice;

    /**
     * The shimmer keeps running while nothing owned is shown and is stopped once an owned product
     * is displayed; releaseResources sets it to null, which is why every use is null-checked.
     */
    private ShimmerFrameLayout shimmerEffect;
    //endregion

    //region Purchase keys
    private Purchase purchaseToConsume = null;
    /**
     * SKU ids come from string resources in onCreate and stay empty until then, so SKU matching
     * and getSkuIdForType must not run before onCreate.
     */
    private String PURCHASE_ID_AD_FREE = "";
    private String MONTHLY_PURCHASE_ID = "";
    private String SIX_MONTHLY_PURCHASE_ID = "";
    private String TWELVE_MONTHLY_PURCHASE_ID = "";


    /**
     * isInAppPurchaseType compares PURCHASE_TYPE with the INAPP value; any other value, including
     * the SUBS one, selects the subscription screen.
     */
    private String PURCHASE_TYPE = "";
    private String PURCHASE_TYPE_INAPP = "";
    private String PURCHASE_TYPE_SUB = "";

    //endregion

    private BillingManager mBillingManager;

    /**
     * Empty public constructor, which the framework needs in order to recreate the fragment.
     */
    public PremiumFragment()
    {

    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Gson both writes SkuDetails and Purchase objects to SessionManager as JSON and reads
        // them back, so it must exist before any price update or billing callback runs.
        gson = new Gson();
        decimalFormat = new DecimalFormat();
        decimalFormat.setMaximumFractionDigits(2);

        hideToolbar();
        setToolbarTitle(R.string.drawer_premium);

        appNAME = getString(R.string.app_name);

        // All SKU ids and the purchase type are read once here; every later comparison with store
        // data goes through these fields.
        PURCHASE_ID_AD_FREE = getString(R.string.PURCHASE_ID_AD_FREE);
        MONTHLY_PURCHASE_ID = getString(R.string.MONTHLY_PURCHASE_ID);
        SIX_MONTHLY_PURCHASE_ID = getString(R.string.SIX_MONTHLY_PURCHASE_ID);
        TWELVE_MONTHLY_PURCHASE_ID = getString(R.string.TWELVE_MONTHLY_PURCHASE_ID);

        PURCHASE_TYPE = getString(R.string.PURCHASE_TYPE);
        PURCHASE_TYPE_INAPP = getString(R.string.INAPP);
        PURCHASE_TYPE_SUB = getString(R.string.SUBS);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Views are only bound here; listeners, colours and visibility are set in onViewCreated,
        // which runs after this returns.
        View view = inflater.inflate(R.layout.fragment_premium_redesign, container, false);

        keywordSixMonths = view.findViewById(R.id.keywordSixMonths);
        keywordTwelveMonths = view.findViewById(R.id.keywordTwelveMonths);
        layOneMonths = view.findViewById(R.id.layOneMonths);
        txtOneMonthPrice = view.findViewById(R.id.txtOneMonthPrice);
        txtPerMonthLabel = view.findViewById(R.id.txtPerMonthLabel);
        txtOneMonthLabel = view.findViewById(R.id.txtOneMonthLabel);
        txtOneMonthLabel = view.findViewById(R.id.txtOneMonthLabel);
        txtOneMonthCurrency = view.findViewById(R.id.txtOneMonthCurrency);


        laySixMonths = view.findViewById(R.id.laySixMonths);
        txtSixMonthFullPrice = view.findViewById(R.id.txtSixMonthFullPrice);
        txtSixMonthPrice = view.findViewById(R.id.txtSixMonthPrice);
        txtPerSixMonthLabel = view.findViewById(R.id.txtPerSixMonthLabel);
        txtSixMonthLabel = view.findViewById(R.id.txtSixMonthLabel);
        txtSixMonthCurrency = view.findViewById(R.id.txtSixMonthCurrency);

        layTwelveMonths = view.findViewById(R.id.layTwelveMonths);
        txtTwelveMonthFullPrice = view.findViewById(R.id.txtTwelveMonthFullPrice);
        txtTwelveMonthPrice = view.findViewById(R.id.txtTwelveMonthPrice);
        txtPerTwelveMonthLabel = view.findViewById(R.id.txtPerTwelveMonthLabel);
        txtTwelveMonthLabel = view.findViewById(R.id.txtTwelveMonthLabel);
        txtTwelveMonthCurrency = view.findViewById(R.id.txtTwelveMonthCurrency);

        btnInAppPurchase = view.findViewById(R.id.btnInAppPurchase);
        btnConsume = view.findViewById(R.id.btnConsume);
        btnSubsPurchase = view.findViewById(R.id.btnSubsPurchase);
        viewSubs = view.findViewById(R.id.viewSubs);

        listAllPremium = view.findViewById(R.id.listAllPremium);
        btnClose = view.findViewById(R.id.btnClose);
        tempButton = view.findViewById(R.id.tempButton);

        layadSocialPro = view.findViewById(R.id.layadSocialPro);
        // Filled with a formatted message containing the app name by both price-label methods.
        txtVideoadkingPro = view.findViewById(R.id.txtVideoSocialPro);
        lableAfterSubPurchase = view.findViewById(R.id.lableAfterSubPurchase);

        // Must be bound here because onViewCreated starts the shimmer right away.
        shimmerEffect = view.findViewById(R.id.shimmer_view_container);

        txtMonthlyPrice = view.findViewById(R.id.txtMonthlyPrice);
        txtSixMonthlyPrice = view.findViewById(R.id.txtSixMonthlyPrice);
        txtYearlyPrice = view.findViewById(R.id.txtYearlyPrice);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);


        // The benefit grid does not depend on billing state, so it is built before any purchase
        // logic.
        setupPremiumList();

        //region Set button click listener
        btnClose.setOnClickListener(this);
        layOneMonths.setOnClickListener(this);
        laySixMonths.setOnClickListener(this);
        layTwelveMonths.setOnClickListener(this);

        // The shimmer starts on every view creation; later code stops it only when an owned,
        // active product is shown.
        shimmerEffect.showShimmer(true);
        // The first layout depends only on the configured purchase type, before any billing data
        // arrives. The in-app type shows the buy button with the last saved price. The
        // subscription type shows the plan cards with the selected plan highlighted, plus saved or
        // default prices.
        if (isInAppPurchaseType())
        {
            btnInAppPurchase.setVisibility(View.VISIBLE);
            btnConsume.setVisibility(View.GONE);
            btnSubsPurchase.setVisibility(View.GONE);
            viewSubs.setVisibility(View.GONE);

            updateInAppPriceText();
        }
        else
        {
            btnSubsPurchase.setVisibility(View.VISIBLE);
            viewSubs.setVisibility(View.VISIBLE);
            // SUBSCRIPTION_TYPE starts at 2, so on a first visit the six-month card is highlighted
            // until applyDefaultSelection finds an owned plan.
            highlightSelectedPlan();

            btnInAppPurchase.setVisibility(View.GONE);
            btnConsume.setVisibility(View.GONE);

            updatePriceLabels();
        }

        btnInAppPurchase.setOnClickListener(this);
        btnConsume.setOnClickListener(this);
        btnSubsPurchase.setOnClickListener(this);

        tempButton.setOnClickListener(this);
        //endregion

        //------------------------------------------------------------------------------------------
        applyDefaultSelection();
    }

    /**
     * Restores the selection from the purchase JSON saved in SessionManager. The ad-free SKU
     * refreshes the consume button, and a subscription SKU selects its plan and re-highlights it.
     * With no stored purchase, the session flags and buttons go back to the not-purchased state.
     * An owned SKU that matches none of the known ids leaves the screen as onViewCreated drew it.
     */
    private void applyDefaultSelection()
    {
        Log.i(logTag, "setDefaultSelectionIfPurchase: ");

        // Empty when the session is not marked as purchased, or when the stored JSON holds no SKU;
        // in the second case getActivePurchaseSku also starts a billing refresh.
        String existingPurchaseSku = getActivePurchaseSku();
        if (!existingPurchaseSku.isEmpty())
        {
            if (PURCHASE_ID_AD_FREE.equals(existingPurchaseSku))
            {
                // A null purchase keeps the consume button hidden; it only appears once a live
                // purchase comes back from billing.
                updateConsumeButton(null);
            }
            else if (getSkuIdForType(1).equals(existingPurchaseSku)
                    || getSkuIdForType(2).equals(existingPurchaseSku)
                    || getSkuIdForType(3).equals(existingPurchaseSku))
            {
                // Example: an owned twelve-month SKU sets SUBSCRIPTION_TYPE to 3. The twelve-month
                // card is then highlighted, and updateSubscriptionButton finds the selected SKU
                // equal to the owned one.
                if (getSkuIdForType(1).equals(existingPurchaseSku))
                    SUBSCRIPTION_TYPE = 1;
                else if (getSkuIdForType(2).equals(existingPurchaseSku))
                    SUBSCRIPTION_TYPE = 2;
                else if (getSkuIdForType(3).equals(existingPurchaseSku))
                    SUBSCRIPTION_TYPE = 3;

                highlightSelectedPlan();
            }
        }
        else
        {
            // Also clears the stored purchase and the ad-free flag, so this screen and any other
            // reader of SessionManager agree that nothing is owned until billing reports
            // otherwise.
            resetPurchaseState();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        hideToolbar();

        // Runs on every resume, so purchases made or cancelled while the screen was away are
        // picked up.
        refreshBillingState();
    }

    /**
     * If the manager exists and reports code 0, the billing library's OK value, only purchases are
     * queried again. Otherwise a new manager is built, and its readiness callback then queries
     * inventory.
     */
    private void refreshBillingState()
    {
        if ((mBillingManager != null) && mBillingManager.getResponseCode() == 0)
        {
            mBillingManager.queryPurchases2();
        }
        else
        {
            // initBillingManager shows a progress bar. It stays until a consume, purchase-update
            // or error callback hides it, or until onDestroy does.
            initBillingManager();
        }
    }

    /**
     * Plan cards only change SUBSCRIPTION_TYPE and redraw. Purchases start only from the purchase
     * buttons, which first check that billing is ready and otherwise rebuild the manager, so the
     * user has to tap again once billing is ready.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.laySixMonths:
                // After a plan is owned, changing the selection also changes the button text: the
                // owned plan shows manage or resubscribe, and any other plan shows continue.
                SUBSCRIPTION_TYPE = 2;
                highlightSelectedPlan();
                break;
            case R.id.layOneMonths:
                SUBSCRIPTION_TYPE = 1;
                highlightSelectedPlan();
                break;
            case R.id.layTwelveMonths:
                SUBSCRIPTION_TYPE = 3;
                highlightSelectedPlan();
                break;
            // When billing is not ready, the tap is spent reinitialising, and the purchase only
            // starts on a later tap.
            case R.id.btnInAppPurchase:
                Log.e(logTag, "Launch InApp purchase flow");
                if ((mBillingManager != null) && mBillingManager.getResponseCode() == 0)
                {
                    if (isInAppPurchaseType())
                        launchAdFreePurchase();
                }
                else
                {
                    initBillingManager();
                }
                break;
            case R.id.btnConsume:
                // Consuming lets an in-app item be bought again. Here it is limited to test mode,
                // and to the state where handleConsumablePurchase has already hidden the buy
                // button.
                if (ApiConfig.testMode)
                {
                    if ((btnInAppPurchase.getVisibility() == View.GONE) && isInAppPurchaseType())
                    {
                        if ((mBillingManager != null)
                                && (mBillingManager.getResponseCode() == 0)
                                && (purchaseToConsume != null))
                        {
                            showProgressBarWithoutHide();
                            // The progress bar stays until onConsumed, which hides it and resets
                            // the purchase state.
                            mBillingManager.consumeItem(purchaseToConsume.getPurchaseToken());
                        }
                        else
                        {
                            showSnackbar("Either purchase not initialized or purchaseToConsume is null,please try again");
                            initBillingManager();
                        }
                    }
                }
                break;
            case R.id.btnSubsPurchase:
                Log.e(logTag, "Launch Subs purchase flow");
                // The button's own text serves as state. updateSubscriptionButton sets the manage
                // label only when the selected plan is owned and auto-renewing. In that case the
                // tap opens the store's subscription page for the selected SKU and this package
                // instead of buying.
                if (btnSubsPurchase.getText().equals(getString(R.string.btnManageSubscriptions)))
                {
                    String subscriptionUrl = "https://play.google.com/store/account/subscriptions?sku=" + currentSubscriptionId() + "&package=" + baseActivity.getPackageName();
                    AppUtils2.openWebLink(baseActivity, subscriptionUrl);
                }
                else
                {
                    if ((mBillingManager != null)
                            && mBillingManager.getResponseCode() == 0)
                    {
                        // Uses the selected plan's SKU; if SUBSCRIPTION_TYPE were outside 1 to 3,
                        // the id passed would be empty.
                        if (!isInAppPurchaseType())
                            launchSubscriptionPurchase(currentSubscriptionId());
                    }
                    else
                    {
                        initBillingManager();
                    }
                }
                break;
            case R.id.tempButton:
                Log.i(logTag, "onClick: tempButton");
                if ((mBillingManager != null) && mBillingManager.getResponseCode() == 0)
                {
                    // Queries subscriptions through the manager and reads the result at once. Only
                    // a null list, not an empty one, triggers a fresh inventory query.
                    Purchase.PurchasesResult purchasesResult = mBillingManager.queryPurchaseResult("subs");
                    Log.i(logTag, "PurchasesResult : " + purchasesResult.getPurchasesList());
                    if (purchasesResult.getPurchasesList() == null)
                        queryInventory();
                }
                else
                {
                    showSnackbar("Either purchase not initialized or purchaseToConsume is null,please try again");
                    initBillingManager();
                }
                break;
            case R.id.btnClose:
                // Closing finishes the whole host activity rather than removing only this
                // fragment.
                baseActivity.finish();
                break;
            default:
                break;
        }
    }

    /**
     * First clears all three cards, then colours the selected one and shows its keyword badge; the
     * monthly card has no badge. It always ends by refreshing the subscription button, so any plan
     * change also updates the manage, resubscribe or continue label.
     */
    private void highlightSelectedPlan()
    {
        resetPlanColors();
        //Set current selected
        switch (SUBSCRIPTION_TYPE)
        {
            case 1:
                keywordSixMonths.setVisibility(View.GONE);
                keywordTwelveMonths.setVisibility(View.GONE);

                txtOneMonthLabel.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_blue));
                txtPerMonthLabel.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_price_gray));
                txtOneMonthPrice.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_blue));
                txtOneMonthCurrency.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_blue));
                layOneMonths.setBackground(ContextCompat.getDrawable(baseActivity, R.drawable.border_rect_blue));
                break;
            case 2:
                keywordSixMonths.setVisibility(View.VISIBLE);
                keywordTwelveMonths.setVisibility(View.GONE);

                txtSixMonthLabel.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_blue));
                txtPerSixMonthLabel.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_price_gray));
                // On the six- and twelve-month cards the full price is the emphasised text and the
                // per-month figure stays grey. On the monthly card the single price itself is
                // blue.
                txtSixMonthPrice.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_price_gray));
                txtSixMonthFullPrice.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_blue));
                txtSixMonthCurrency.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_price_gray));
                laySixMonths.setBackground(ContextCompat.getDrawable(baseActivity, R.drawable.border_rect_blue));
                break;
            case 3:
                keywordSixMonths.setVisibility(View.GONE);
                keywordTwelveMonths.setVisibility(View.VISIBLE);

                txtTwelveMonthLabel.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_blue));
                txtPerTwelveMonthLabel.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_price_gray));
                txtTwelveMonthPrice.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_price_gray));
                txtTwelveMonthFullPrice.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_blue));
                txtTwelveMonthCurrency.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_price_gray));
                layTwelveMonths.setBackground(ContextCompat.getDrawable(baseActivity, R.drawable.border_rect_blue));
                break;
        }

        //--------------------------------------------------------------------
        updateSubscriptionButton();
    }

    /**
     * Puts every card back to the unselected look. The keyword badges are hidden here too, so
     * highlightSelectedPlan only has to show one.
     */
    private void resetPlanColors()
    {
        keywordSixMonths.setVisibility(View.GONE);
        keywordTwelveMonths.setVisibility(View.GONE);

        //Reset other views
        txtOneMonthLabel.setTextColor(ContextCompat.getColor(baseActivity, R.color.black));
        txtPerMonthLabel.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_price_gray));
        txtOneMonthPrice.setTextColor(ContextCompat.getColor(baseActivity, R.color.black));
        txtOneMonthCurrency.setTextColor(ContextCompat.getColor(baseActivity, R.color.black));
        layOneMonths.setBackground(ContextCompat.getDrawable(baseActivity, R.drawable.border_rect_gray));

        txtSixMonthLabel.setTextColor(ContextCompat.getColor(baseActivity, R.color.black));
        txtPerSixMonthLabel.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_price_gray));
        txtSixMonthPrice.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_price_gray));
        txtSixMonthFullPrice.setTextColor(ContextCompat.getColor(baseActivity, R.color.black));
        txtSixMonthCurrency.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_price_gray));
        txtSixMonthFullPrice.setTextColor(ContextCompat.getColor(baseActivity, R.color.black));
        laySixMonths.setBackground(ContextCompat.getDrawable(baseActivity, R.drawable.border_rect_gray));

        txtTwelveMonthLabel.setTextColor(ContextCompat.getColor(baseActivity, R.color.black));
        txtPerTwelveMonthLabel.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_price_gray));
        txtTwelveMonthPrice.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_price_gray));
        txtTwelveMonthFullPrice.setTextColor(ContextCompat.getColor(baseActivity, R.color.black));
        txtTwelveMonthCurrency.setTextColor(ContextCompat.getColor(baseActivity, R.color.color_price_gray));
        txtTwelveMonthFullPrice.setTextColor(ContextCompat.getColor(baseActivity, R.color.black));
        layTwelveMonths.setBackground(ContextCompat.getDrawable(baseActivity, R.drawable.border_rect_gray));
    }

    //region Initialise Billing manager
    private void initBillingManager()
    {
        // Builds a new BillingManager with the key from resources. Results come back only through
        // the listener below, which runs the inventory query once billing is ready.
        showProgressBarWithoutHide();

        String base64Key = getString(R.string.PaymentKey);
        // This listener is the single point where billing results reach the screen: readiness,
        // consumption, purchase updates and errors.
        mBillingManager = new BillingManager(baseActivity, base64Key, new BillingManager.BillingListener()
        {
            //region Set Sku Details
            @Override
            public void onBillingReady()
            {
                Log.i(logTag, "onBillingClientSetupFinished()");
                // Prices are fetched only after setup has finished, because queryInventory does
                // nothing but log when the manager is not ready.
                queryInventory();
            }
            //endregion

            //region Consumed purchased items
            @Override
            public void onConsumed(String purchaseToken, int responseCode)
            {
                // callback for consume response
                Log.i(logTag, "onConsumeFinished()" + responseCode);
                hideProgressBar();
                showSnackbar("Item consume success");
                // After consumption nothing is owned, so the screen returns to its buy state and
                // the stored purchase is cleared.
                resetPurchaseState();
            }
            //endregion

            //region Response for if user purchased element
            @Override
            public void onPurchasesUpdated3(List<Purchase> purchases)
            {
                hideProgressBar();

                try
                {
                    // Each purchase is matched on its first SKU only. The ad-free id is handled as
                    // consumable, any of the three subscription ids as a subscription, and other
                    // SKUs are skipped. A null or empty list counts as owning nothing. Any
                    // throwable, such as a purchase with an empty SKU list, is printed and
                    // swallowed.
                    if ((purchases != null) && (purchases.size() > 0))
                    {
                        Log.i(logTag, "onPurchasesUpdated() => " + purchases.size());
                        for (Purchase purchase : purchases)
                        {
                            if (PURCHASE_ID_AD_FREE.equals(purchase.getSkus().get(0)))
                            {
                                //region // User has purchased consumable "pro" product.
                                Log.i(logTag, "onPurchasesUpdated: User has purchased consumable product.");
                                // When several purchases match, each is handled in turn, and the
                                // last one's JSON is the one left in SessionManager.
                                handlePurchaseResult(purchase, true);
                                //endregion
                            }
                            else if (getSkuIdForType(1).equals(purchase.getSkus().get(0)))
                            {
                                //region // User has purchased monthly subscription "pro" product.
                                Log.i(logTag, "onPurchasesUpdated: User has purchased monthly subs product.");
                                handlePurchaseResult(purchase, false);
                                //endregion
                            }
                            else if (getSkuIdForType(2).equals(purchase.getSkus().get(0)))
                            {
                                //region // User has purchased six monthly subscription "pro" product.
                                Log.i(logTag, "onPurchasesUpdated: User has purchased six monthly subs product.");
                                handlePurchaseResult(purchase, false);
                                //endregion
                            }
                            else if (getSkuIdForType(3).equals(purchase.getSkus().get(0)))
                            {
                                //region // User has purchased twelve monthly subscription "pro" product.
                                Log.i(logTag, "onPurchasesUpdated: User has purchased twelve monthly product.");
                                handlePurchaseResult(purchase, false);
                                //endregion
                            }
                        }
                    }
                    else
                    {
                        resetPurchaseState();
                    }
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
            //endregion

            @Override
            public void onError(int responseCode, String message)
            {
                hideProgressBar();
                // An already-owned error goes through handleAlreadyOwned, which marks the product
                // as purchased without a Purchase object. No consume token is kept, so the consume
                // button stays hidden.
                switch (responseCode)
                {
                    case 1:
                        // Handle an error caused by a user cancelling the purchase flow.
                        // We can ignore this.
                        break;
                    case 7:
                        // Handle an error caused by a user trying to purchase while they already own it.
                        handleAlreadyOwned();
                        break;
                    default:
                        // fallback
                        showSnackbar(message);
                        break;
                }
            }
        });
    }
    //endregion

    //region Query step to obtain the list of merchant's items
    private void queryInventory()
    {
        // Builds the SKU list for the configured purchase type, then asks for details of the
        // matching kind. That is one in-app id, or the three subscription ids in monthly,
        // six-month, twelve-month order. If billing is not ready it only logs, so callers should
        // run it after readiness.
        Log.e(logTag, "Setup successful. Querying inventory.");
        // We will get sku details for purchase item
        try
        {
            ArrayList<String> skuList = new ArrayList<>();

            if (isInAppPurchaseType())
            {
                skuList.add(PURCHASE_ID_AD_FREE);
            }
            else
            {
                skuList.add(getSkuIdForType(1));
                skuList.add(getSkuIdForType(2));
                skuList.add(getSkuIdForType(3));
            }

            if ((mBillingManager != null) && mBillingManager.getResponseCode() == 0)
            {
                if (isInAppPurchaseType())
                {
                    fetchInAppDetails(skuList);
                }
                else
                {
                    fetchSubscriptionDetails(skuList);
                }
            }
            else
            {
                Log.e(logTag, "initInAppPayment(): Either mBillingManager is null or billing client not setted up");
            }
        }
        catch (IllegalThreadStateException e)
        {
            // Only IllegalThreadStateException is caught around the query. It is reported to
            // Crashlytics, and any failure while reporting is printed.
            try
            {
                Crashlytics.log(android.util.Log.ERROR, appNAME, "Error querying inventory. Another async operation in progress.");
            }
            catch (Throwable ex)
            {
                ex.printStackTrace();
            }
        }
    }
    //endregion

    //region Fetched Details from Play Store
    private void fetchInAppDetails(ArrayList<String> skuList)
    {
        // Fetch In App details
        mBillingManager.querySkuDetails("inapp", skuList, new SkuDetailsListener()
        {
            // Results are ignored once the activity is gone or the fragment is detached, since the
            // handler touches views and resources. On success, the ad-free SKU's formatted price
            // is saved to SessionManager and redrawn on the buy button. Other SKUs are skipped,
            // and an empty list leaves the old price.
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList)
            {
                Log.i(logTag, "Fetched onSkuDetail with responseCode" + responseCode + "\tskuDetailsList; " + skuDetailsList);

                if (AppUtils2.isContextAlive(baseActivity) && isAdded())
                {
                    if (responseCode == 0)
                    {
                        if ((skuDetailsList != null) && (skuDetailsList.size() > 0))
                        {
                            for (SkuDetails skuDetails : skuDetailsList)
                            {
                                Log.e(logTag, "skuDetails : " + skuDetails);
                                String skuIds = skuDetails.getSku();
                                String skuPrice = skuDetails.getPrice();
                                String skuCurrency = skuDetails.getPriceCurrencyCode();
                                if (PURCHASE_ID_AD_FREE.equals(skuIds))
                                {
                                    Log.e(logTag, "Currant Price : " + skuPrice);
                                    Log.e(logTag, "Currant Currency : " + skuCurrency);
                                    SessionManager.getInstance().setPurchasePrice(skuPrice);
                                }

                            }

                            updateInAppPriceText();
                        }
                        else
                        {
                            Log.e(logTag, "skuDetailsList is null");
                        }
                    }
                    else
                    {
                        // Turns the non-zero response code into the message shown in the snackbar.
                        String errorMessage = mBillingManager.getResponseDesc2(responseCode);
                        showSnackbar(errorMessage);
                    }
                }
            }
        });
    }

    /**
     * Saves each subscription SKU's full details as JSON in SessionManager under its plan, then
     * redraws every price label from that storage. updatePriceLabels uses store prices only when
     * all three plans are stored, so a partial response falls back to default prices unless all
     * three are already stored.
     */
    private void fetchSubscriptionDetails(ArrayList<String> skuList)
    {
        // Fetch Subscription details
        mBillingManager.querySkuDetails("subs", skuList, new SkuDetailsListener()
        {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList)
            {
                Log.i(logTag, "Fetched onSkuDetail with responseCode" + responseCode + "\tskuDetailsList; " + skuDetailsList);

                if (AppUtils2.isContextAlive(baseActivity) && isAdded())
                {
                    if (responseCode == 0)
                    {
                        if ((skuDetailsList != null) && (skuDetailsList.size() > 0))
                        {
                            for (SkuDetails skuDetails : skuDetailsList)
                            {
                                Log.e(logTag, "skuDetails : " + skuDetails);
                                String skuIds = skuDetails.getSku();
                                String skuPrice = skuDetails.getPrice();
                                String skuCurrency = skuDetails.getPriceCurrencyCode();
                                // The per-month figures below only feed the log lines; the screen
                                // later reads the stored JSON instead.
                                long skuPriceMicros = skuDetails.getPriceAmountMicros();
                                if (getSkuIdForType(1).equals(skuIds))
                                {
                                    float price_amount_micros = skuPriceMicros / 1000000;
                                    float price_per_month = price_amount_micros;

                                    Log.e(logTag, "MONTHLY Currant Price : " + skuPrice);
                                    Log.e(logTag, "MONTHLY Currant price_amount_micros : " + skuPriceMicros);
                                    Log.e(logTag, "MONTHLY Currant price_per_month : " + price_per_month);
                                    Log.e(logTag, "MONTHLY Currant Currency : " + skuCurrency);

                                    SessionManager.getInstance().setMonthlyPriceDetails(gson.toJson(skuDetails));

                                    //---------------------------------------------------------------------------------

                                }
                                else if (getSkuIdForType(2).equals(skuIds))
                                {
                                    long price_amount_micros = skuPriceMicros / 1000000;
                                    float price_per_month = price_amount_micros / 6;

                                    Log.e(logTag, "SIX_MONTHLY Currant Price : " + skuPrice);
                                    Log.e(logTag, "SIX_MONTHLY Currant price_amount_micros : " + skuPriceMicros);
                                    Log.e(logTag, "SIX_MONTHLY Currant price_per_month : " + price_per_month);
                                    Log.e(logTag, "SIX_MONTHLY Currant Currency : " + skuCurrency);

                                    SessionManager.getInstance().setSixMonthlyPriceDetails(gson.toJson(skuDetails));

                                    //---------------------------------------------------------------------------------

                                }
                                else if (getSkuIdForType(3).equals(skuIds))
                                {
                                    long price_amount_micros = skuPriceMicros / 1000000;
                                    float price_per_month = price_amount_micros / 12;

                                    Log.e(logTag, "TWELVE_MONTHLY Currant Price : " + skuPrice);
                                    Log.e(logTag, "TWELVE_MONTHLY Currant price_amount_micros : " + skuPriceMicros);
                                    Log.e(logTag, "TWELVE_MONTHLY Currant price_per_month : " + price_per_month);
                                    Log.e(logTag, "TWELVE_MONTHLY Currant Currency : " + skuCurrency);

                                    SessionManager.getInstance().setTwelveMonthlyPriceDetails(gson.toJson(skuDetails));

                                    //---------------------------------------------------------------------------------

                                }

                            }

                            // Called once after the loop, so the labels are redrawn a single time
                            // per response.
                            updatePriceLabels();
                        }
                        else
                        {
                            Log.e(logTag, "skuDetailsList is null");
                        }
                    }
                    else
                    {
                        String errorMessage = mBillingManager.getResponseDesc2(responseCode);
                        showSnackbar(errorMessage);
                    }
                }
            }
        });
    }
    //endregion

    //region Launch Purchase flow
    private void launchAdFreePurchase()
    {
        // Starts the in-app purchase flow for the ad-free SKU. Any throwable from launching is
        // logged to Crashlytics when an instance exists, and is then shown in an error dialog.
        Log.i(logTag, "Launching purchase flow for Ad free version.");
        try
        {
            mBillingManager.launchPurchaseFlow(PURCHASE_ID_AD_FREE, "inapp");
        }
        catch (Throwable e)
        {
            try
            {
                if (Crashlytics.getInstance() != null)
                {
                    Crashlytics.logException(e);
                    Crashlytics.log(android.util.Log.ERROR, appNAME + ": purchaseSubscription", "Error querying inventory. Another async operation in progress.");
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            complain("Error launching purchase flow. Another async operation in progress.");
        }
    }

    /**
     * Starts a subscription purchase for the given SKU after checking that the device supports
     * subscriptions. If the session already holds an owned SKU, that SKU is passed to
     * launchPurchaseFlowWithOldSku together with the new one. Example: owning the six-month plan
     * and choosing the twelve-month one passes the twelve-month id with the six-month id as the
     * old one.
     */
    private void launchSubscriptionPurchase(String skuId)
    {
        // Check for subscription support
        if (!mBillingManager.isSubscriptionSupported())
        {
            // Unsupported devices get a dialog, and no flow is started.
            complain("Subscriptions not supported on your device yet. Sorry!");
            return;
        }

        Log.i(logTag, "Launching purchase flow for Ad free version.");
        try
        {
            String oldSkuId = getActivePurchaseSku();
            if (!oldSkuId.isEmpty())
            {
                mBillingManager.launchPurchaseFlowWithOldSku(skuId, oldSkuId, 1, "subs");
            }
            else
            {
                mBillingManager.launchPurchaseFlow(skuId, "subs");
            }

        }
        catch (Throwable e)
        {
            try
            {
                if (Crashlytics.getInstance() != null)
                {
                    Crashlytics.logException(e);
                    Crashlytics.log(android.util.Log.ERROR, appNAME + ": purchaseSubscription", "Error querying inventory. Another async operation in progress.");
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            complain("Error launching purchase flow. Another async operation in progress.");
        }
    }
    //endregion

    //region Update price
    private void updateInAppPriceText()
    {
        // Fills the buy label with the price fetchInAppDetails saved last; before any fetch it
        // shows whatever SessionManager returns.
        btnInAppPurchase.setText(String.format(getString(R.string.btn_buy), SessionManager.getInstance().getPurchasePrice()));
    }

    /**
     * Draws the three plan cards from SkuDetails JSON saved in SessionManager. It falls back to
     * resource defaults unless all three are stored and parse. Per-month values are rounded up to
     * whole units: 59,990,000 micros is 59.99, which divided by 6 is 9.998, shown as 10;
     * 99,990,000 micros over 12 is 8.3325, shown as 9. The monthly card shows the store's
     * formatted price string instead.
     */
    private void updatePriceLabels()
    {
        try
        {
            if (!SessionManager.getInstance().getMonthlyPriceDetails().isEmpty() &&
                    !SessionManager.getInstance().getSixMonthlyPriceDetails().isEmpty() &&
                    !SessionManager.getInstance().getTwelveMonthlyPriceDetails().isEmpty())
            {
                SkuDetails skuDetailsMonth = gson.fromJson(SessionManager.getInstance().getMonthlyPriceDetails(), SkuDetails.class);
                SkuDetails skuDetailsSixMonth = gson.fromJson(SessionManager.getInstance().getSixMonthlyPriceDetails(), SkuDetails.class);
                SkuDetails skuDetailsTwelveMonth = gson.fromJson(SessionManager.getInstance().getTwelveMonthlyPriceDetails(), SkuDetails.class);

                if ((skuDetailsMonth != null) && (skuDetailsSixMonth != null) && (skuDetailsTwelveMonth != null))
                {
                    //-----------------------------------------------------------------------------------------------------------
                    float skuPriceMonthMicros = skuDetailsMonth.getPriceAmountMicros();
                    float skuPriceSixMonthMicros = skuDetailsSixMonth.getPriceAmountMicros();
                    float skuPriceTwelveMonthMicros = skuDetailsTwelveMonth.getPriceAmountMicros();

                    float price_amount_micros_month = skuPriceMonthMicros / 1000000;
                    float price_per_month = price_amount_micros_month;

                    float price_amount_micros_six_month = skuPriceSixMonthMicros / 1000000;
                    float price_per_six_month = price_amount_micros_six_month / 6;

                    float price_amount_micros_twelve_month = skuPriceTwelveMonthMicros / 1000000;
                    float price_per_twelve_month = price_amount_micros_twelve_month / 12;
                    //-----------------------------------------------------------------------------------------------------------

                    txtOneMonthCurrency.setText(skuDetailsMonth.getPriceCurrencyCode());
                    txtSixMonthCurrency.setText(skuDetailsSixMonth.getPriceCurrencyCode());
                    txtTwelveMonthCurrency.setText(skuDetailsTwelveMonth.getPriceCurrencyCode());

                    txtOneMonthPrice.setText(String.valueOf(skuDetailsMonth.getPrice()));
                    txtSixMonthPrice.setText(String.valueOf((int) Math.ceil(price_per_six_month)));
                    txtTwelveMonthPrice.setText(String.valueOf((int) Math.ceil(price_per_twelve_month)));
                    txtSixMonthFullPrice.setText(skuDetailsSixMonth.getPrice());
                    txtTwelveMonthFullPrice.setText(skuDetailsTwelveMonth.getPrice());

                    txtMonthlyPrice.setText(String.format(getString(R.string.monthly_price), skuDetailsMonth.getPriceCurrencyCode() + " " + skuDetailsMonth.getPrice()));
                    txtSixMonthlyPrice.setText(String.format(getString(R.string.six_monthly_price), skuDetailsSixMonth.getPriceCurrencyCode() + " " + skuDetailsSixMonth.getPrice()));
                    txtYearlyPrice.setText(String.format(getString(R.string.yearly_price), skuDetailsTwelveMonth.getPriceCurrencyCode() + " " + skuDetailsTwelveMonth.getPrice()));

                    // These two app-name messages are identical in both branches, so they are set
                    // whichever price source is used.
                    lableAfterSubPurchase.setText(String.format(getString(R.string.video_social_pro_msg), getString(R.string.app_name)));
                    txtVideoadkingPro.setText(String.format(getString(R.string.video_social_pro), getString(R.string.app_name)));
                }
                else
                {
                    showDefaultPrices();
                }
            }
            else
            {
                showDefaultPrices();
            }
        }
        catch (JsonSyntaxException e)
        {
            // Only malformed JSON is caught; it is printed and reported, and the labels keep
            // whatever text they had before.
            e.printStackTrace();
            AppUtils2.logException(e);
        }
    }

    /**
     * Uses resource-defined prices when store details are missing. The per-month card values come
     * from their own resources rather than being computed from the full prices. Any failure is
     * printed and ignored.
     */
    private void showDefaultPrices()
    {
        try
        {
            txtOneMonthCurrency.setText(getString(R.string.PRICE_CURRENCY));
            txtSixMonthCurrency.setText(getString(R.string.PRICE_CURRENCY));
            txtTwelveMonthCurrency.setText(getString(R.string.PRICE_CURRENCY));

            txtOneMonthPrice.setText(getString(R.string.MONTHLY_PURCHASE_AMOUNT));
            txtSixMonthPrice.setText(getString(R.string.PER_MONTH_OF_SIX_MONTHLY));
            txtTwelveMonthPrice.setText(getString(R.string.PER_MONTH_OF_TWELVE_MONTHLY));

            txtSixMonthFullPrice.setText(getString(R.string.SIX_MONTHLY_PURCHASE_AMOUNT));
            txtTwelveMonthFullPrice.setText(getString(R.string.TWELVE_MONTHLY_PURCHASE_AMOUNT));

            txtMonthlyPrice.setText(String.format(getString(R.string.monthly_price), getString(R.string.MONTHLY_PURCHASE_AMOUNT)));
            txtSixMonthlyPrice.setText(String.format(getString(R.string.six_monthly_price), getString(R.string.SIX_MONTHLY_PURCHASE_AMOUNT)));
            txtYearlyPrice.setText(String.format(getString(R.string.yearly_price), getString(R.string.TWELVE_MONTHLY_PURCHASE_AMOUNT)));

            lableAfterSubPurchase.setText(String.format(getString(R.string.video_social_pro_msg), getString(R.string.app_name)));
            txtVideoadkingPro.setText(String.format(getString(R.string.video_social_pro), getString(R.string.app_name)));
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
    //endregion

    //region Handle Purchase
    private void handleConsumablePurchase(Purchase purchase)
    {
        // Marks the product as owned and passes the ad-free flag to the font and shape config
        // managers. They read the flag just set, so they always receive true here.
        SessionManager.getInstance().setAdFreePurchased(true);
        FontConfigManager.getInstance().setFontCacheEnabled(SessionManager.getInstance().isAdFreePurchased());
        ShapeConfigManager.getInstance().setEnabled(SessionManager.getInstance().isAdFreePurchased());

        // Hiding the buy button first matters, because updateConsumeButton only shows the consume
        // button when the buy button is already gone.
        btnInAppPurchase.setVisibility(View.GONE);
        updateConsumeButton(purchase);
    }

    /**
     * Makes the same flag updates as the consumable case, then re-highlights the current plan.
     * updateSubscriptionButton then compares the selected SKU with the purchase just stored.
     */
    private void handleSubscriptionPurchase()
    {
        SessionManager.getInstance().setAdFreePurchased(true);
        FontConfigManager.getInstance().setFontCacheEnabled(SessionManager.getInstance().isAdFreePurchased());
        ShapeConfigManager.getInstance().setEnabled(SessionManager.getInstance().isAdFreePurchased());

        highlightSelectedPlan();
    }

    /**
     * Serves the already-owned error, where no Purchase object is available. The consumable path
     * passes null, so the consume button stays hidden. The subscription path relies on whatever
     * purchase JSON is already stored.
     */
    private void handleAlreadyOwned()
    {
        if (isInAppPurchaseType())
            handleConsumablePurchase(null);
        else
            handleSubscriptionPurchase();
    }
    //endregion

    //region alert dialog
    void complain(String message)
    {
        // Shows the error dialog only while the activity is alive; any failure creating or showing
        // it is printed and ignored.
        try
        {
            Log.e(logTag, "Showing alert dialog: " + message);
            ConfirmDialog4 confirmDialog4 = ConfirmDialog4.newInstance("Error", message, "OK", "");
            if (AppUtils2.isContextAlive(baseActivity))
                ConfirmDialog4.showDialog(confirmDialog4, baseActivity);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
    //endregion

    //region Activity Events
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only logs and passes the call to the superclass; no purchase result is read here.
        Log.e(logTag, "**onActivityResult() of Fragment**");
        super.onActivityResult(requestCode, resultCode, data);
    }

    //endregion

    private void showSnackbar(String message)
    {
        // The snackbar is anchored on btnConsume, so this needs the view still bound, that is,
        // before releaseViews clears it.
        if (AppUtils2.isContextAlive(baseActivity))
            Snackbar.make(btnConsume, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Logs the purchase and stores it as JSON, where updateSubscriptionButton and
     * getActivePurchaseSku read it back. It then branches on the consumable flag chosen by the SKU
     * match in onPurchasesUpdated3. The JSON is written before the branch because the subscription
     * branch reads it.
     */
    private void handlePurchaseResult(Purchase purchase, boolean isConsumable)
    {
        Log.e(logTag, purchase.getSkus().get(0) + " Purchase successful.");
        Log.e(logTag, "Original JSON:" + purchase.getOriginalJson());
        Log.e(logTag, "*************** User Purchase successful  *****************");

        SessionManager.getInstance().setPurchasedDetail(gson.toJson(purchase));

        if (isConsumable)
            handleConsumablePurchase(purchase);
        else
            handleSubscriptionPurchase();
    }

    /**
     * Clears the stored purchase and ad-free flag and shows the buy controls for the configured
     * type. In the subscription case the highlight runs before the buttons are shown.
     * updateSubscriptionButton then sets the continue label, because the flag is now false.
     */
    private void resetPurchaseState()
    {
        Log.e(logTag, "*************** User has not Purchase version *****************");
        SessionManager.getInstance().setPurchasedDetail("");
        SessionManager.getInstance().setAdFreePurchased(false);

        if (isInAppPurchaseType())
        {
            btnInAppPurchase.setVisibility(View.VISIBLE);
            btnConsume.setVisibility(View.GONE);
            btnSubsPurchase.setVisibility(View.GONE);
            viewSubs.setVisibility(View.GONE);
            // shimmerEffect is null after releaseResources, hence the check.
            if (shimmerEffect != null)
                shimmerEffect.showShimmer(true);
        }
        else
        {
            highlightSelectedPlan();

            btnSubsPurchase.setVisibility(View.VISIBLE);
            viewSubs.setVisibility(View.VISIBLE);

            btnInAppPurchase.setVisibility(View.GONE);
            btnConsume.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the consume button only in test mode, only for the in-app type, only when the buy
     * button is already hidden and only when a purchase is given. That purchase is kept as
     * purchaseToConsume for the consume click. Any other combination hides the button and keeps
     * the shimmer running. If the IS_PAYMENT_UPGRADED resource parses as true, the subscription
     * controls are hidden too.
     */
    private void updateConsumeButton(Purchase purchase)
    {
        Log.e(logTag, "updateInAppPurchaseButton: ");

        if (ApiConfig.testMode)
        {
            if ((btnInAppPurchase.getVisibility() == View.GONE) && isInAppPurchaseType())
            {
                if (purchase != null)
                {
                    btnConsume.setText(getString(R.string.btnConsume));
                    btnConsume.setVisibility(View.VISIBLE);
                    purchaseToConsume = purchase;
                    if (shimmerEffect != null)
                        shimmerEffect.hideShimmer();
                }
                else
                {
                    if (shimmerEffect != null)
                        shimmerEffect.showShimmer(true);
                    btnConsume.setVisibility(View.GONE);
                }
            }
            else
            {
                if (shimmerEffect != null)
                    shimmerEffect.showShimmer(true);
                btnConsume.setVisibility(View.GONE);
            }
        }
        else
        {
            if (shimmerEffect != null)
                shimmerEffect.showShimmer(true);
            btnConsume.setVisibility(View.GONE);
        }

        // Boolean.parseBoolean returns true only for the text true in any letter case; any other
        // resource value leaves the controls unchanged.
        if (Boolean.parseBoolean(getString(R.string.IS_PAYMENT_UPGRADED)))
        {
            viewSubs.setVisibility(View.GONE);
            btnSubsPurchase.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the subscription button label from the stored purchase and the selected plan. Example:
     * the six-month plan is owned with auto-renew on. Selecting it gives the manage label, which
     * onClick treats as a request to open the store page. Selecting the twelve-month card gives
     * continue, and tapping it launches a purchase with the six-month SKU as the old one.
     */
    private void updateSubscriptionButton()
    {
        String currSubsId = currentSubscriptionId();
        // Check if user has purchased the pro version
        if (SessionManager.getInstance().isAdFreePurchased())
        {
            // The ad-free flag can be true with no stored JSON, for example after
            // resetPurchaseState followed by handleAlreadyOwned. Then only a log line is written,
            // and the label is left unchanged.
            Purchase purchase = gson.fromJson(SessionManager.getInstance().getPurchasedDetail(), Purchase.class);
            if (purchase != null)
            {
                String purchaseSkuId = purchase.getSkus().get(0);
                if ((purchaseSkuId != null) && (!purchaseSkuId.isEmpty()) && (currSubsId.equals(purchaseSkuId)))
                {
                    if (purchase.isAutoRenewing())
                    {
                        if (shimmerEffect != null)
                            shimmerEffect.hideShimmer();
                        // onClick compares the button text with this exact label to decide between
                        // opening the subscription page and buying.
                        btnSubsPurchase.setText(getString(R.string.btnManageSubscriptions));

                        if (layadSocialPro != null)
                            layadSocialPro.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        if (shimmerEffect != null)
                            shimmerEffect.showShimmer(true);
                        // An owned plan that does not auto-renew gets the resubscribe label.
                        // Tapping it takes the normal purchase path, with the owned SKU passed as
                        // the old one.
                        btnSubsPurchase.setText(getString(R.string.btnResubscribe));

                        if (layadSocialPro != null)
                            layadSocialPro.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shimmerEffect != null)
                        shimmerEffect.showShimmer(true);
                    btnSubsPurchase.setText(getString(R.string.btnContinue));
                }
            }
            else
            {
                Log.e(logTag, "USER HAS PURCHASE PRO but Purchase Detail NOT FOUND!");
            }
        }
        else
        {
            if ((btnSubsPurchase != null) && (layadSocialPro != null))
            {
                if (shimmerEffect != null)
                    shimmerEffect.showShimmer(true);
                btnSubsPurchase.setText(getString(R.string.btnContinue));
                layadSocialPro.setVisibility(View.VISIBLE);
            }
        }

        // Mirrors updateConsumeButton: with the upgraded-payment flag on, the in-app buttons are
        // hidden after every plan redraw.
        if (Boolean.parseBoolean(getString(R.string.IS_PAYMENT_UPGRADED)))
        {
            btnInAppPurchase.setVisibility(View.GONE);
            btnConsume.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the PURCHASE_TYPE resource exactly equals the INAPP resource. This one check
     * decides between in-app and subscription behaviour across the whole screen.
     */
    private boolean isInAppPurchaseType()
    {
        return PURCHASE_TYPE.equals(PURCHASE_TYPE_INAPP);
    }

    /**
     * Maps SUBSCRIPTION_TYPE to its SKU id; a value outside 1 to 3 gives an empty string.
     */
    private String currentSubscriptionId()
    {
        String currSubsId = "";
        switch (SUBSCRIPTION_TYPE)
        {
            case 1:
                currSubsId = getSkuIdForType(1);
                break;
            case 2:
                currSubsId = getSkuIdForType(2);
                break;
            case 3:
                currSubsId = getSkuIdForType(3);
                break;
        }
        return currSubsId;
    }

    /**
     * Returns the stored purchase's first SKU when the ad-free flag is set, and an empty string
     * otherwise. If the flag is set but the stored JSON gives no usable SKU, it starts a billing
     * refresh as a side effect and still returns empty for this call.
     */
    private String getActivePurchaseSku()
    {
        if (!SessionManager.getInstance().isAdFreePurchased())
        {
            return "";
        }

        Purchase purchase = gson.fromJson(SessionManager.getInstance().getPurchasedDetail(), Purchase.class);
        if (purchase != null && purchase.getSkus().get(0) != null && !purchase.getSkus().get(0).isEmpty())
            return purchase.getSkus().get(0);

        refreshBillingState();
        return "";
    }

    /**
     * 1, 2 and 3 stand for monthly, six-month and twelve-month, matching the values of
     * SUBSCRIPTION_TYPE; any other value gives an empty id.
     */
    private String getSkuIdForType(int subscriptionType)
    {
        switch (subscriptionType)
        {
            case 1:
                return MONTHLY_PURCHASE_ID;
            case 2:
                return SIX_MONTHLY_PURCHASE_ID;
            case 3:
                return TWELVE_MONTHLY_PURCHASE_ID;
            default:
                return "";
        }
    }

    /**
     * Passes three bundled asset images to a new PremiumAdapter and shows them in a three-column
     * grid, so they sit in a single row.
     */
    private void setupPremiumList()
    {
        ArrayList<String> premiumCardsList = new ArrayList<>();
        premiumCardsList.add("file:///android_asset/premium_card/img_remove_ads.png");
        premiumCardsList.add("file:///android_asset/premium_card/img_premium_templates.png");
        premiumCardsList.add("file:///android_asset/premium_card/img_remove_watermark.png");

        PremiumAdapter adapter = new PremiumAdapter(new GlideImageLoader(baseActivity.getApplicationContext()), premiumCardsList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(baseActivity, 3);
        listAllPremium.setLayoutManager(gridLayoutManager);
        listAllPremium.setAdapter(adapter);
    }

    @Override
    public void onDestroyView()
    {
        // releaseViews drops view references and listeners once the view hierarchy is gone;
        // billing stays alive until onDestroy.
        super.onDestroyView();
        Log.e(logTag, "onDestroyView: ");
        releaseViews();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Hides any progress bar left by initBillingManager or a pending consume, then tears down
        // the billing manager before clearing helper objects.
        hideProgressBar();

        Log.e(logTag, "Destroying helper.");
        if (mBillingManager != null)
        {
            mBillingManager.destroy();
        }

        releaseResources();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        Log.e(logTag, "onDetach: ");
        // releaseResources may already have run in onDestroy; its null checks make this second
        // call do nothing.
        releaseResources();
    }

    /**
     * Detaches the adapter and click listeners and sets view fields to null, so the destroyed
     * hierarchy is not held. Code that touches these views must not run again until onCreateView
     * binds them anew.
     */
    private void releaseViews()
    {
        //------------------------------------------------------------------------------------------

        if (listAllPremium != null)
        {
            // Setting the adapter to null lets the RecyclerView let go of its item views and the
            // adapter.
            listAllPremium.setAdapter(null);
            listAllPremium = null;
        }

        if (btnClose != null)
        {
            btnClose.setOnClickListener(null);
            btnClose = null;
        }

        if (premiumAdapter != null)
        {
            premiumAdapter = null;
        }

        if (tempButton != null)
        {
            tempButton.setOnClickListener(null);
            tempButton = null;
        }

        if (layTwelveMonths != null)
        {
            layTwelveMonths.setOnClickListener(null);
            layTwelveMonths = null;
        }

        if (laySixMonths != null)
        {
            laySixMonths.setOnClickListener(null);
            laySixMonths = null;
        }

        if (layOneMonths != null)
        {
            layOneMonths.setOnClickListener(null);
            layOneMonths = null;
        }

        if (txtTwelveMonthLabel != null)
        {
            txtTwelveMonthLabel = null;
        }

        if (txtPerTwelveMonthLabel != null)
        {
            txtPerTwelveMonthLabel = null;
        }

        if (txtTwelveMonthPrice != null)
        {
            txtTwelveMonthPrice = null;
        }

        if (txtTwelveMonthFullPrice != null)
        {
            txtTwelveMonthFullPrice = null;
        }

        if (txtSixMonthLabel != null)
        {
            txtSixMonthLabel = null;
        }

        if (txtPerSixMonthLabel != null)
        {
            txtPerSixMonthLabel = null;
        }

        if (txtSixMonthPrice != null)
        {
            txtSixMonthPrice = null;
        }

        if (txtSixMonthFullPrice != null)
        {
            txtSixMonthFullPrice = null;
        }

        if (txtOneMonthLabel != null)
        {
            txtOneMonthLabel = null;
        }

        if (txtPerMonthLabel != null)
        {
            txtPerMonthLabel = null;
        }

        if (txtOneMonthPrice != null)
        {
            txtOneMonthPrice = null;
        }

        if (txtOneMonthCurrency != null)
        {
            txtOneMonthCurrency = null;
        }

        if (txtSixMonthCurrency != null)
        {
            txtSixMonthCurrency = null;
        }

        if (txtTwelveMonthCurrency != null)
        {
            txtTwelveMonthCurrency = null;
        }

        if (keywordTwelveMonths != null)
        {
            keywordTwelveMonths = null;
        }

        if (keywordSixMonths != null)
        {
            keywordSixMonths = null;
        }

        if (btnSubsPurchase != null)
        {
            btnSubsPurchase.setOnClickListener(null);
            btnSubsPurchase = null;
        }

        if (btnInAppPurchase != null)
            btnInAppPurchase.setOnClickListener(null);
        btnInAppPurchase = null;

        if (btnConsume != null)
        {
            btnConsume.setOnClickListener(null);
            btnConsume = null;
        }

        if (viewSubs != null)
        {
            viewSubs = null;
        }
        //------------------------------------------------------------------------------------------
    }

    /**
     * Clears the helper objects, and calls the shimmer's detach hook directly before dropping the
     * reference.
     */
    private void releaseResources()
    {
        if (gson != null)
            gson = null;

        if (decimalFormat != null)
            decimalFormat = null;

        if (purchaseToConsume != null)
            purchaseToConsume = null;

        if (appNAME != null)
            appNAME = null;

        if (shimmerEffect != null)
        {
            shimmerEffect.onDetachedFromWindow();
            shimmerEffect = null;
        }
    }

    /**
     * Binds each image path to a card layout and loads it through the given ImageLoader. The list
     * is kept as passed in, not copied.
     */
    class PremiumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private ArrayList<String> imageUrls = new ArrayList<>();
        private ImageLoader imageLoader;

        public PremiumAdapter(ImageLoader imageLoader, ArrayList<String> imageList)
        {
            this.imageLoader = imageLoader;
            this.imageUrls = imageList;

            Log.i("bgImageAdapter", "Premium Card List : " + imageUrls.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_premium, viewGroup, false);
            return new PremiumViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos)
        {
            // onCreateViewHolder only ever returns PremiumViewHolder, so this check always passes.
            if (viewHolder instanceof PremiumViewHolder)
            {
                PremiumViewHolder holder = (PremiumViewHolder) viewHolder;
                String tempURL;
                tempURL = imageUrls.get(pos);
                // Null or empty paths become null, and no load is started for that card.
                if (tempURL == null || tempURL.length() <= 0)
                {
                    tempURL = null;
                }

                Log.i("bgImageAdapter", "tempURL: " + tempURL);
                if (tempURL != null)
                {
                    // Both listener methods return false, which lets Glide go on to set the loaded
                    // image or its error drawable on the target as usual.
                    imageLoader.loadInto(holder.imageView, tempURL, new RequestListener<Drawable>()
                    {
                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> imageTarget, DataSource dataSource, boolean b)
                        {
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> imageTarget, boolean b)
                        {
                            return false;
                        }
                    });
                }
            }
        }

        @Override
        public int getItemCount()
        {
            // Item count is the list size, which is three for the list built in setupPremiumList.
            return imageUrls.size();
        }

        /**
         * Holds the card's image view, looked up once when the holder is created.
         */
        class PremiumViewHolder extends RecyclerView.ViewHolder
        {
            private AppCompatImageView imageView;

            public PremiumViewHolder(View v)
            {
                super(v);
                imageView = v.findViewById(R.id.premiumCard);
            }
        }
    }


}
