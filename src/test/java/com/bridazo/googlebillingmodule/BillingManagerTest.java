/*
 * Runs each test twice through a parameterized Robolectric runner, once with isStatic false and
 * once with it true. Each test body calls the private helpers, which send the call to either a
 * BillingManager instance or BillingManagerStatic, so the body is written only once. The listener
 * is a dynamic proxy that records every callback as a string in heard, and the tests compare heard
 * with the exact expected sequence. setUp gives each test a fresh Activity and a catalogue of gems
 * and gems_unrequested, which tests may then change before or after init.
 */
package com.bridazo.googlebillingmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Drives every public call through BillingManager and through BillingManagerStatic, as a host joins them.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class BillingManagerTest
{
    @ParameterizedRobolectricTestRunner.Parameters(name = "static={0}")
    public static Collection<Object[]> forms()
    {
        // Each row holds one boolean, which goes to the constructor; the name pattern labels the
        // runs static=false and static=true.
        return Arrays.asList(new Object[][] {{false}, {true}});
    }

    private final boolean isStatic;
    private final List<String> heard = new ArrayList<>();
    /**
     * The handler records the method name alone when args is null, as for a no-argument callback.
     * Otherwise it appends a space and the first argument, so StartBillingFlowFailed("x") becomes
     * "StartBillingFlowFailed x". Returning null fits the void callbacks.
     */
    private final IBillingManagerListener listener = (IBillingManagerListener) Proxy.newProxyInstance(
            IBillingManagerListener.class.getClassLoader(), new Class<?>[] {IBillingManagerListener.class},
            (proxy, method, args) ->
            {
                heard.add(method.getName() + (args == null ? "" : " " + args[0]));
                return null;
            });
    private Activity activity;
    /**
     * This field is set only by init in the instance form, so the instance-form helpers need init
     * to run first.
     */
    private BillingManager manager;

    public BillingManagerTest(boolean isStatic)
    {
        this.isStatic = isStatic;
    }

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingStore.clear();
        BillingStore.addSku("gems");
        BillingStore.addSku("gems_unrequested");
    }

    /**
     * In the instance form, each call builds a new BillingManager and replaces the previous one.
     */
    private void init(String... skus)
    {
        if (isStatic)
        {
            BillingManagerStatic.Init(activity, listener, skus);
        }
        else
        {
            manager = new BillingManager(activity, listener);
            manager.Init(skus);
        }
    }

    private void startBillingFlow(String sku)
    {
        if (isStatic)
        {
            BillingManagerStatic.StartBillingFlow(sku);
        }
        else
        {
            manager.StartBillingFlow(sku);
        }
    }

    private void consumePurchase(String token)
    {
        if (isStatic)
        {
            BillingManagerStatic.ConsumePurchase(token);
        }
        else
        {
            manager.ConsumePurchase(token);
        }
    }

    private List<PurchaseInfo> getPurchasesInfo()
    {
        return isStatic ? BillingManagerStatic.GetPurchasesInfo() : manager.GetPurchasesInfo();
    }

    @Test
    public void init_succeedsOnceWhenOneRequestedSkuIsKnown()
    {
        init("gems", "no_such_sku");

        assertEquals(Arrays.asList("OnBillingServiceInitSucceeded"), heard);
    }

    @Test
    public void init_failsOnceWhenNoRequestedSkuIsKnown()
    {
        // This empties the catalogue that setUp filled, so no requested SKU can match.
        BillingStore.clear();

        init("no_such_sku");

        assertEquals(Arrays.asList("OnBillingServiceInitFailed"), heard);
    }

    @Test
    public void init_failsOnceWhenTheServiceIsUnavailable()
    {
        BillingStore.setServiceAvailable(false);

        init("gems");

        assertEquals(Arrays.asList("OnBillingServiceInitFailed"), heard);
    }

    @Test
    public void startBillingFlow_launchesOnlySkusOfTheDetails()
    {
        init("gems");
        // Clearing here drops the init callback, so the assertion lists only the StartBillingFlow
        // results.
        heard.clear();

        startBillingFlow("gems");
        // Known to the store but not to the details: launching it would succeed.
        startBillingFlow("gems_unrequested");

        assertEquals(Arrays.asList("StartBillingFlowSucceeded gems", "StartBillingFlowFailed gems_unrequested"), heard);
    }

    @Test
    public void startBillingFlow_failsWhenTheClientRefusesTheLaunch()
    {
        init("gems");
        heard.clear();
        // Clearing after init leaves what the module stored during init untouched, but the
        // catalogue no longer holds gems. The expected failure therefore comes at launch time.
        BillingStore.clear();

        startBillingFlow("gems");

        assertEquals(Arrays.asList("StartBillingFlowFailed gems"), heard);
    }

    @Test
    public void consumePurchase_removesAnOwnedPurchaseAndFailsForATokenNotOwned()
    {
        // The purchase is seeded before init, so it is already owned when the module starts.
        BillingStore.addPurchase("gems", "token-1", Purchase.PurchaseState.PURCHASED, false);
        init("gems");
        heard.clear();

        consumePurchase("token-1");
        // This snapshot is taken between the two consumes, so it reflects the state just after the
        // first successful one.
        List<PurchaseInfo> left = getPurchasesInfo();
        // The same token is consumed again after it was removed, and the listener is expected to
        // report OnConsumeFailed.
        consumePurchase("token-1");

        assertEquals(Arrays.asList("OnConsumeSucceeded token-1", "OnConsumeFailed token-1"), heard);
        assertEquals(0, left.size());
    }

    @Test
    public void getPurchasesInfo_copiesPurchasedItemsAndLeavesPendingOut()
    {
        BillingStore.addPurchase("gems", "token-1", Purchase.PurchaseState.PURCHASED, true);
        // A pending purchase is seeded beside a purchased, acknowledged one; the assertions expect
        // only the token-1 entry to come back.
        BillingStore.addPurchase("gems_unrequested", "token-2", Purchase.PurchaseState.PENDING, false);
        init("gems");

        List<PurchaseInfo> purchases = getPurchasesInfo();

        assertEquals(1, purchases.size());
        assertEquals("gems", purchases.get(0).Sku);
        assertEquals("token-1", purchases.get(0).Token);
        assertTrue(purchases.get(0).IsAcknowledged);
    }
}
