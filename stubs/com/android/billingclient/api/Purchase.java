// Stand-in for the billing client library's Purchase: one owned item of BillingStore.
package com.android.billingclient.api;

import java.util.List;

public class Purchase
{
    public static final class PurchaseState
    {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult
    {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases)
        {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode()
        {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList()
        {
            return purchases;
        }
    }

    private final String sku;
    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;

    /**
     * This constructor takes the fields directly, unlike the library's, which parses a JSON string
     * and a signature.
     */
    Purchase(String sku, String purchaseToken, int purchaseState, boolean acknowledged)
    {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public String getSku()
    {
        return sku;
    }

    public String getPurchaseToken()
    {
        return purchaseToken;
    }

    public int getPurchaseState()
    {
        return purchaseState;
    }

    public boolean isAcknowledged()
    {
        return acknowledged;
    }
}
