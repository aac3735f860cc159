/*
 * Drives a one-product in-app purchase through Google Play Billing and a backend. configure stores
 * the ids and connects; once setup succeeds, the product whose id equals appId is queried, an
 * order is created on the server through PayCreateRequest, and only then is the Play purchase
 * screen launched. Finished purchases arrive at onPurchasesUpdated, or through queryPurchases for
 * ones left over, and are consumed. Only after a successful consume are they reported to the
 * server, together with the paymentCode from the order step. Results and failures go to the
 * LoginSuccessListener captured at construction, and a null listener silences them.
 */
package app.billing;

import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import api.PayCreateRequest;
import api.PaySuccessRequest;

import callback.PayCreateCallback;
import callback.PaySuccessCallback;

import util.DeviceInfo;
import app.sdk.LoginSuccessListener;

import java.util.HashSet;
import java.util.List;

public class BillingManager{
    /**
     * appId is also the Play product id queried after setup, and all four ids are passed to both
     * server requests.
     */
    private String appId;
    /**
     * Set by initPayment's order step and read by sendPurchaseToServer; it stays 0 until the first
     * successful order.
     */
    private int paymentCode;
    private String payload;
    private String channelId;

    private final Context context;
    private BillingClient billingClient;
    /**
     * Read once in the constructor, so a listener set on the holder afterwards is not seen by this
     * instance.
     */
    private final LoginSuccessListener listener;

    private String userId;
    private final String logTag = getClass().getSimpleName();

    public BillingManager(Context context) {
        this.context = context;
        this.listener = PaymentListenerHolder.getInstance().getListener();
        // Building the client does not connect it; configure must be called to connect and start a
        // purchase.
        initBillingClient();
    }

    private void handlePurchase(Purchase purchase) {
        Log.d(logTag+"Purchase",purchase.toString());
        acknowledgePurchase(purchase);
    }

    private void connectToPlayBillingService() {
        Log.d(logTag, "connectToPlayBillingService");
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int code = billingResult.getResponseCode();
                // Any code other than 0, the library's OK, is only logged; the listener is not
                // told that setup failed.
                if(code != 0){
                    Log.d(logTag,"onBillingSetupFinished"+billingResult.getDebugMessage());
                }else{
                    Log.d(logTag,"onBillingSetupFinished successfully");
                    // Every successful setup, including one after a reconnect, starts the product
                    // query and so the whole purchase flow again.
                    querySkuDetails(appId);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(logTag,"onBillingServiceDisconnected");
                // Reconnects at once, with no delay or retry limit.
                connectToPlayBillingService();
            }
        });
    }

    private void sendPurchaseToServer(Purchase purchase) {
        // If no order step ran in this instance, for example for a purchase found by
        // queryPurchases, the default or previous paymentCode is sent.
        PaySuccessRequest paySuccessRequest =  new PaySuccessRequest(context,paymentCode,appId,purchase
                ,payload,channelId,userId);
        paySuccessRequest.setCallback(new PaySuccessCallback() {
            @Override
            public void onSuccess(String data) {
                if (listener == null){
                    return;
                }
                listener.onPaymentCompleted(data);
            }

            @Override
            public void onError(String message) {
                notifyPaymentFailed(message);
            }
        });
        paySuccessRequest.execute();
    }

    private void querySkuDetails(String skuId) {
        // Type "inapp" is a one-time product; the list holds a single id, so only one
        // ProductDetails is expected back.
        ImmutableList<QueryProductDetailsParams.Product> skuList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(skuId)
                        .setProductType("inapp")
                        .build());
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(skuList)
                .build();
        billingClient.queryProductDetailsAsync(params, (billingResult, skuDetailsList) ->
                onSkuDetailsResponse(billingResult, skuDetailsList));
    }

    private void acknowledgePurchase(Purchase purchase){
        // The purchase is consumed, not merely acknowledged; consuming also acknowledges it and
        // lets the same product be bought again.
        ConsumeParams params = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        billingClient.consumeAsync(params,(billingResult, s) -> onAcknowledgeResponse(purchase,billingResult,s));
    }

    private void notifyPaymentFailed(String reason){
        LoginSuccessListener currentListener = listener;
        if (currentListener == null) return;
        currentListener.onPaymentFail(reason);
    }

    private PurchasesUpdatedListener createPurchasesListener(){
        return (billingResult, list) -> onPurchasesUpdated(billingResult, list);
    }

    private void onSkuDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        Log.d(logTag,"querySkuDetailsAsync ResponseCode "+billingResult.getResponseCode());
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case 0:{
                // Only the first entry is used, matching the single id requested in
                // querySkuDetails.
                Log.d(logTag,"Sku"+skuDetailsList.get(0));
                initPayment(skuDetailsList.get(0));
                break;
            }
            // These cases differ from the others only in log level; every non-zero code ends in
            // notifyPaymentFailed with the code and debug message.
            case -1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:{
                Log.e(logTag, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                notifyPaymentFailed("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            }
            case 1: {
                Log.i(logTag, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                notifyPaymentFailed("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            }
            default: {
                Log.wtf(logTag, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                notifyPaymentFailed("onSkuDetailsResponse: " + responseCode + " " + debugMessage);
            }
        }
    }

    private void onAcknowledgeResponse(
            Purchase purchase,
            BillingResult billingResult,
            String purchaseToken
    ) {
        // A failed consume is only logged: neither the server nor the listener hears of it, and
        // the purchase stays unconsumed for a later queryPurchases.
        if (billingResult.getResponseCode() != 0) {
            Log.w(logTag, "Payment Fail: "+billingResult.getDebugMessage());
            return;
        }
        sendPurchaseToServer(purchase);
    }

    private void onPurchasesUpdated(
            BillingResult billingResult,
            List<Purchase> purchases
    ) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        String reason;
        Log.d(logTag, String.format("onPurchasesUpdated: %s %s", responseCode, debugMessage));
        switch (responseCode) {
            case 0: {
                if (purchases != null) {
                    // Copying into a HashSet drops entries equal under Purchase.equals, so a
                    // duplicate is not consumed twice; the handling order becomes unspecified.
                    for (Purchase purchase : new HashSet<>(purchases)){
                        // Pending purchases, possible because the client enables them, and already
                        // acknowledged ones are skipped with no callback.
                        if ((purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                                && !purchase.isAcknowledged()){
                            handlePurchase(purchase);
                        }
                    }
                }else {
                    // A success code with no list still counts as a failure.
                    Log.d(logTag, "onPurchasesUpdated: null purchase list");
                    reason = "Purchase list is null";
                    notifyPaymentFailed(reason);
                }
                return;
            }

            case -1:{
                // Disconnection triggers a reconnect instead of a failure callback.
                connectToPlayBillingService();
                return;
            }
            case 1: {
                Log.i(logTag, "onPurchasesUpdated: User canceled the purchase");
                reason = "User canceled the purchase";
                break;
            }
            case 7: {
                Log.i(logTag, "onPurchasesUpdated: The user already owns this item");
                reason = "The user already owns this item";
                break;
            }

            default: {
                reason = "Unknown error! An error occurred. Please try again later.";
            }
        }
        // Only the cancel, already-owned and default cases reach this call; 0 and -1 return
        // earlier.
        notifyPaymentFailed(reason);
    }

    private void onQueryPurchasesResponse(
            BillingResult billingResult,
            List<Purchase> purchases
    ) {
        // The list is processed whatever response code billingResult carries.
        Log.d(logTag, "queryPurchasesAsync InAPP results: " + purchases.size());
        for (Purchase purchase: new HashSet<>(purchases)){
            if ((purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                    && !purchase.isAcknowledged()){
                handlePurchase(purchase);
            }
        }
    }


    /**
     * The launch result is ignored; the outcome arrives later through onPurchasesUpdated.
     */
    private void launchBillingFlow(ProductDetails skuDetails){
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(skuDetails)
                                .build());

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // Launch the billing flow
        billingClient.launchBillingFlow(DeviceInfo.getActivity(context), billingFlowParams);
    }

    /**
     * 发送预处理
     */
    private void initPayment(ProductDetails skuDetails){
        // The Play flow starts only from this request's success callback, so the server order
        // always exists before the purchase screen appears.
        PayCreateRequest request = new PayCreateRequest(context,appId,channelId,userId,payload);
        request.setCallback(new PayCreateCallback() {

            @Override
            public void onSuccess(int paymentCode,String data) {
                // With no listener, the success is dropped and the purchase screen is never shown.
                if(listener == null){
                    return;
                }
                // Stored before launching so that the later report of this purchase carries this
                // code.
                BillingManager.this.paymentCode = paymentCode;
                listener.onPaymentInit(data);
                launchBillingFlow(skuDetails);
            }

            @Override
            public void onError(String message) {
                notifyPaymentFailed(message);
            }
        });
        request.execute();
    }


    /**
     * Calling this again replaces the client and its purchase listener; the new client is not
     * connected until configure runs.
     */
    public void initBillingClient(){
        Log.d(logTag,"startDataSourceConnections");
        PurchasesUpdatedListener purchasesListener = createPurchasesListener();
        billingClient = BillingClient.newBuilder(context).setListener(purchasesListener).enablePendingPurchases().build();
    }

    public void queryPurchases() {
        // Does not connect by itself, so it needs the client to have finished setup through
        // configure.
        if (billingClient == null) {
            return;
        }

        // Query purchases for in-app products.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType("inapp")
                        .build(),
                (billingResult,list) -> onQueryPurchasesResponse(billingResult, list)
        );

    }

    /**
     *
     * @param appId GooglePlay的产品Id
     */
    public void configure(String appId, String userId, String channelId, String payload){
        this.appId = appId;
        this.userId = userId;
        this.channelId = channelId;
        this.payload = payload;
        // The fields are set first because the setup callback reads appId as soon as the
        // connection succeeds.
        connectToPlayBillingService();
    }

}
