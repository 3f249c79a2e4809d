/*
 * Wraps the Play Billing client for in-app products: Init builds a client, connects it and fetches
 * product details into a map, after which the object can start purchase flows, consume purchases
 * and list owned purchases. Initialization is three independent step reports (client built,
 * service connected, details received) that each set a flag and advance a shared counter, and the
 * third report decides whether the listener hears success or failure. Every outcome, immediate or
 * asynchronous, goes back to the IBillingManagerListener given to the constructor. Init must run
 * before the other public methods, because they all use the billingClient that Init creates.
 */
package com.bridazo.googlebillingmodule;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BillingManager
{
    private final String tag = "BillingModule";

    private Activity activity;

    private BillingClient billingClient;

    /**
     * Keyed by the SKU string each SkuDetails reports; it is filled only by a successful details
     * query and read by StartBillingFlow, so a flow can start only for a SKU the store returned.
     */
    private HashMap<String, SkuDetails> skuDetailsDictionary = new HashMap<>();
    /**
     * Init appends to this list rather than replacing it, and GetSkuDetails sends the whole list
     * in its query.
     */
    private List<String> skuListInApp = new ArrayList<>();

    private IBillingManagerListener listener;

    // Initialization completes after three steps report: client created, service connected, SKUs received
    private int initCounter;
    private boolean clientCreated;
    private boolean serviceConnected;
    private boolean skuReceived;

    public BillingManager(Activity activity, IBillingManagerListener listener)
    {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Resets the flags and the counter first, so this run is judged only by its own reports.
     * CreateBillingClient reports step one at once; Connect reports the remaining steps later from
     * service callbacks.
     */
    public void Init(String[] skuList)
    {
        initCounter = 0;
        clientCreated = false;
        serviceConnected = false;
        skuReceived = false;

        Collections.addAll(skuListInApp, skuList);
        CreateBillingClient();
        Connect();
    }

    /**
     * The counter is incremented on every report, and the check runs when it reaches 3. For
     * example, the client is built (1), then setup fails, so ServiceConnected(false) makes 2 and
     * SkuReceived(false) makes 3, which gives OnBillingServiceInitFailed.
     */
    private void InitFlowCounter()
    {
        initCounter++;
        if (initCounter == 3)
        {
            if (clientCreated && serviceConnected && skuReceived)
            {
                listener.OnBillingServiceInitSucceeded();
            }
            else
            {
                listener.OnBillingServiceInitFailed();
            }
        }
    }

    private void ClientCreated(boolean success)
    {
        clientCreated = success;
        InitFlowCounter();
    }

    private void ServiceConnected(boolean success)
    {
        serviceConnected = success;
        InitFlowCounter();
    }

    private void SkuReceived(boolean success)
    {
        skuReceived = success;
        InitFlowCounter();
    }

    /**
     * The client calls this listener with purchase results after a billing flow; the list may be
     * null, so the OK branch checks for null before it iterates.
     */
    private PurchasesUpdatedListener CreatePurchasesListener()
    {
        return new PurchasesUpdatedListener()
        {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
                {
                    for (Purchase purchase : purchases)
                    {

                    }
                }
                else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
                {

                }
            }
        };
    }

    private void CreateBillingClient()
    {
        // A client from an earlier Init is ended before it is replaced.
        if (billingClient != null)
        {
            billingClient.endConnection();
        }
        // Any exception from the builder is reported as a failed client step, so the counter still
        // advances and init can still finish.
        try
        {
            PurchasesUpdatedListener purchasesUpdatedListener = CreatePurchasesListener();
            billingClient = BillingClient.newBuilder(activity)
                    .enablePendingPurchases()
                    .setListener(purchasesUpdatedListener)
                    .build();
            ClientCreated(true);
        }
        catch (Exception ex)
        {
            ClientCreated(false);
        }
    }

    /**
     * Relies on CreateBillingClient having assigned billingClient. On OK setup the details query
     * follows and makes the third report; on failure both remaining steps report false, so init
     * finishes without a query.
     */
    private void Connect()
    {
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    ServiceConnected(true);
                    GetSkuDetails();
                }
                else
                {
                    ServiceConnected(false);
                    // The SKU query is skipped, so it reports as failed and init completes.
                    SkuReceived(false);
                }
            }

            // A disconnect reports the service step as failed and advances the counter like any
            // other report.
            @Override
            public void onBillingServiceDisconnected()
            {
                ServiceConnected(false);
            }
        });
    }

    /**
     * Only in-app SKUs are queried. The map is cleared and refilled only when the response is OK
     * with a non-empty list, so a failed query leaves earlier entries in place.
     */
    private void GetSkuDetails()
    {
        SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
        paramsBuilder.setSkusList(skuListInApp).setType(BillingClient.SkuType.INAPP);
        SkuDetailsParams params = paramsBuilder.build();

        SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener()
        {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && !skuDetailsList.isEmpty())
                {
                    skuDetailsDictionary.clear();
                    for (SkuDetails skuDetails : skuDetailsList)
                    {
                        skuDetailsDictionary.put(skuDetails.getSku(), skuDetails);
                    }
                    SkuReceived(true);
                }
                else
                {
                    SkuReceived(false);
                }
            }
        };

        billingClient.querySkuDetailsAsync(params, skuDetailsResponseListener);
    }

    /**
     * An unknown or unfetched SKU fails at once without calling the client. launchBillingFlow only
     * reports whether the flow could start; the purchase outcome arrives later through the
     * PurchasesUpdatedListener.
     */
    public void StartBillingFlow(String skuName)
    {
        SkuDetails skuDetails = skuDetailsDictionary.get(skuName);
        if (skuDetails == null)
        {
            listener.StartBillingFlowFailed(skuName);
        }
        else
        {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            {
                listener.StartBillingFlowSucceeded(skuName);
            }
            else
            {
                listener.StartBillingFlowFailed(skuName);
            }
        }
    }

    /**
     * Runs asynchronously; the listener receives the token the service passes back and reports
     * success only on an OK response.
     */
    public void ConsumePurchase(String token)
    {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();

        ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    listener.OnConsumeSucceeded(purchaseToken);
                }
                else
                {
                    listener.OnConsumeFailed(purchaseToken);
                }
            }
        };

        billingClient.consumeAsync(consumeParams, consumeListener);
    }

    /**
     * Reads in-app purchases synchronously from the client, without a listener.
     */
    private Purchase.PurchasesResult GetPurchases()
    {
        return billingClient.queryPurchases(BillingClient.SkuType.INAPP);
    }

    /**
     * Returns an empty list, never null, when the query is not OK or gives no list. Only PURCHASED
     * entries are kept, so states such as pending are skipped, and each entry carries its
     * acknowledged flag.
     */
    public List<PurchaseInfo> GetPurchasesInfo()
    {
        List<PurchaseInfo> purchasesInfo = new ArrayList<>();
        Purchase.PurchasesResult result = GetPurchases();
        List<Purchase> purchases = result.getPurchasesList();
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
        {
            for (Purchase purchase : purchases)
            {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                {
                    PurchaseInfo info = new PurchaseInfo(purchase.getSku(), purchase.getPurchaseToken(), purchase.isAcknowledged());
                    purchasesInfo.add(info);
                }
            }
        }

        return purchasesInfo;
    }
}
