package unnamed;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Result of BillingManager.querySkuDetails: the Play Billing response code and the details found
 * (null or empty on failure).
 */
public interface SkuDetailsListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
