/*
 * Plain holder for one owned purchase's SKU, token and acknowledgement flag, built by
 * GetPurchasesInfo.
 */
package com.bridazo.googlebillingmodule;

public class PurchaseInfo
{
    public String Sku;
    public String Token;
    public boolean IsAcknowledged;

    public PurchaseInfo(String sku, String token, boolean isAcknowledged)
    {
        Sku = sku;
        Token = token;
        IsAcknowledged = isAcknowledged;
    }
}
