// Stand-in for the billing client library's BillingFlowParams: the SKU that a purchase flow is for.
package com.android.billingclient.api;

public class BillingFlowParams
{
    public static final class Builder
    {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails)
        {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build()
        {
            return new BillingFlowParams(skuDetails);
        }
    }

    private final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails)
    {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder()
    {
        return new Builder();
    }

    SkuDetails getSkuDetails()
    {
        return skuDetails;
    }
}
