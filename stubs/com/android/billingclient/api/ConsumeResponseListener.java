// Stand-in for the billing client library's ConsumeResponseListener.
package com.android.billingclient.api;

public interface ConsumeResponseListener
{
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
