// Stand-in for the billing client library's BillingClientStateListener.
package com.android.billingclient.api;

public interface BillingClientStateListener
{
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
