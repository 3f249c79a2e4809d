// Stand-in for the billing client library's BillingClient, which no registry here serves. It talks
// to BillingStore, an in-memory stand-in for the billing service, and answers at once. Nobody pays:
// a launched purchase flow always ends cancelled.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient
{
    public static final class BillingResponseCode
    {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        /**
         * These codes differ from the library's values: there, ITEM_UNAVAILABLE is 4,
         * BILLING_UNAVAILABLE is 3 and ITEM_NOT_OWNED is 8.
         */
        public static final int ITEM_UNAVAILABLE = 2;
        public static final int ITEM_NOT_OWNED = 3;
        public static final int BILLING_UNAVAILABLE = 4;
    }

    public static final class SkuType
    {
        public static final String INAPP = "inapp";
    }

    public static final class Builder
    {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases()
        {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener)
        {
            this.listener = listener;
            return this;
        }

        public BillingClient build()
        {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesListener;

    private BillingClient(PurchasesUpdatedListener purchasesListener)
    {
        this.purchasesListener = purchasesListener;
    }

    /**
     * The context is ignored here, while the library uses it to reach the billing service.
     */
    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }

    /**
     * The listener is called before this method returns, on the caller's thread, whereas the
     * library reports setup later and asynchronously.
     */
    public void startConnection(BillingClientStateListener listener)
    {
        int code = BillingStore.isServiceAvailable() ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE;
        listener.onBillingSetupFinished(new BillingResult(code));
    }

    // The stand-in binds no service, so ending a connection has nothing to release.
    public void endConnection()
    {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener)
    {
        List<SkuDetails> found = new ArrayList<>();
        if (SkuType.INAPP.equals(params.getType()))
        {
            for (String sku : params.getSkusList())
            {
                if (BillingStore.hasSku(sku))
                {
                    found.add(new SkuDetails(sku));
                }
            }
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        if (!BillingStore.hasSku(params.getSkuDetails().getSku()))
        {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE);
        }
        purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener)
    {
        String token = params.getPurchaseToken();
        int code = BillingStore.removePurchase(token) ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        listener.onConsumeResponse(new BillingResult(code), token);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType)
    {
        List<Purchase> purchases = SkuType.INAPP.equals(skuType) ? BillingStore.purchases() : new ArrayList<>();
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), purchases);
    }
}
