/*
 * Runs one Robolectric test that fills the BillingStore catalogue with three SKUs. It then makes
 * the same series of calls twice, first on a BillingManager instance and then on the static
 * BillingManagerStatic: Init, two StartBillingFlow calls, GetPurchasesInfo and ConsumePurchase. A
 * label is printed before each call, and the listener prints each callback it receives. The
 * console output therefore interleaves each call with the callbacks it triggered. Nothing is
 * asserted; the output is meant to be read.
 */
package com.bridazo.googlebillingmodule;

import android.app.Activity;

import com.android.billingclient.api.BillingStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Does a host program's part: hands the module an Activity and a listener, then makes each call,
 * once on BillingManager and once on BillingManagerStatic. The catalogue lives in the billing
 * stand-in (stubs/), which records no purchase. Run: mvn test -Dtest=BillingExample
 */
@RunWith(RobolectricTestRunner.class)
public class BillingExample
{
    /**
     * Two of these are added to the catalogue in run and one is not, while gems_huge is in the
     * catalogue but never requested, so Init sees a mixed list.
     */
    private final String[] skus = {"gems_small", "gems_large", "no_such_sku"};

    private final IBillingManagerListener listener = new IBillingManagerListener()
    {
        @Override
        public void OnBillingServiceInitSucceeded()
        {
            System.out.println("  -> OnBillingServiceInitSucceeded");
        }

        @Override
        public void OnBillingServiceInitFailed()
        {
            System.out.println("  -> OnBillingServiceInitFailed");
        }

        @Override
        public void StartBillingFlowSucceeded(String skuName)
        {
            System.out.println("  -> StartBillingFlowSucceeded(" + skuName + ")");
        }

        @Override
        public void StartBillingFlowFailed(String skuName)
        {
            System.out.println("  -> StartBillingFlowFailed(" + skuName + ")");
        }

        @Override
        public void OnConsumeSucceeded(String token)
        {
            System.out.println("  -> OnConsumeSucceeded(" + token + ")");
        }

        @Override
        public void OnConsumeFailed(String token)
        {
            System.out.println("  -> OnConsumeFailed(" + token + ")");
        }
    };

    @Test
    public void run()
    {
        // Robolectric's setup drives the Activity through create, start and resume, so the module
        // receives a fully started Activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // BillingStore is reached through static calls, so its contents are class-level; clearing
        // first keeps items from earlier tests in the same run out of this catalogue.
        BillingStore.clear();
        BillingStore.addSku("gems_small");
        BillingStore.addSku("gems_large");
        BillingStore.addSku("gems_huge");

        System.out.println("== BillingManager ==");
        BillingManager manager = new BillingManager(activity, listener);
        System.out.println("Init(gems_small, gems_large, no_such_sku)");
        manager.Init(skus);
        System.out.println("StartBillingFlow(gems_small)");
        manager.StartBillingFlow("gems_small");
        System.out.println("StartBillingFlow(no_such_sku)");
        manager.StartBillingFlow("no_such_sku");
        System.out.println("GetPurchasesInfo()");
        print(manager.GetPurchasesInfo());
        System.out.println("ConsumePurchase(not_owned_token)");
        manager.ConsumePurchase("not_owned_token");

        // The static form takes the Activity and listener as Init arguments instead of through a
        // constructor, and it runs against the catalogue exactly as the first half left it.
        System.out.println("== BillingManagerStatic ==");
        System.out.println("Init(gems_small, gems_large, no_such_sku)");
        BillingManagerStatic.Init(activity, listener, skus);
        System.out.println("StartBillingFlow(gems_large)");
        BillingManagerStatic.StartBillingFlow("gems_large");
        System.out.println("StartBillingFlow(no_such_sku)");
        BillingManagerStatic.StartBillingFlow("no_such_sku");
        System.out.println("GetPurchasesInfo()");
        print(BillingManagerStatic.GetPurchasesInfo());
        System.out.println("ConsumePurchase(not_owned_token)");
        BillingManagerStatic.ConsumePurchase("not_owned_token");
    }

    /**
     * An empty list prints a single marker line and the loop then runs zero times; otherwise each
     * entry prints its Sku, Token and IsAcknowledged.
     */
    private static void print(List<PurchaseInfo> purchases)
    {
        if (purchases.isEmpty())
        {
            System.out.println("  no purchases");
        }
        for (PurchaseInfo info : purchases)
        {
            System.out.println("  " + info.Sku + " token=" + info.Token + " acknowledged=" + info.IsAcknowledged);
        }
    }
}
