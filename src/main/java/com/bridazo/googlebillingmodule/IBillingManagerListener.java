/*
 * Callbacks the billing managers use to report init, purchase launch and consume results by SKU or
 * token.
 */
package com.bridazo.googlebillingmodule;

public interface IBillingManagerListener
{
    void OnBillingServiceInitSucceeded();

    void OnBillingServiceInitFailed();

    void StartBillingFlowSucceeded(String skuName);

    void StartBillingFlowFailed(String skuName);

    void OnConsumeSucceeded(String token);

    void OnConsumeFailed(String token);
}
