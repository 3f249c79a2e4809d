// Stand-in for the billing service behind the billing client: a catalogue of in-app SKUs and the
// owned purchases, kept in memory, and whether the service can be reached. It answers unpaid: only
// a test's own addPurchase records one.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BillingStore
{
    private static final Set<String> catalogue = new HashSet<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean serviceAvailable = true;

    private BillingStore()
    {
    }

    public static void addSku(String sku)
    {
        catalogue.add(sku);
    }

    public static void addPurchase(String sku, String token, int purchaseState, boolean acknowledged)
    {
        owned.add(new Purchase(sku, token, purchaseState, acknowledged));
    }

    public static void setServiceAvailable(boolean available)
    {
        serviceAvailable = available;
    }

    public static void clear()
    {
        catalogue.clear();
        owned.clear();
        serviceAvailable = true;
    }

    static boolean isServiceAvailable()
    {
        return serviceAvailable;
    }

    static boolean hasSku(String sku)
    {
        return catalogue.contains(sku);
    }

    static boolean removePurchase(String token)
    {
        return owned.removeIf(purchase -> purchase.getPurchaseToken().equals(token));
    }

    static List<Purchase> purchases()
    {
        return new ArrayList<>(owned);
    }
}
