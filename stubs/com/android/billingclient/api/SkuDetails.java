// Stand-in for the billing client library's SkuDetails: a SKU that BillingStore's catalogue holds.
package com.android.billingclient.api;

public class SkuDetails
{
    private final String sku;

    SkuDetails(String sku)
    {
        this.sku = sku;
    }

    public String getSku()
    {
        return sku;
    }
}
