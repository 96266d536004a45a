/*
 * Wraps the Play Billing client for one-time (INAPP) products. It connects on construction and
 * retries a failed setup or a lost connection with one shared backoff delay. After a successful
 * setup it loads product details and the purchases the user already owns. Every purchase the
 * client reports, new or queried, goes through handlePurchase. That method records the purchase
 * per product in purchasesBySku and posts it to the server for a status check, and the result
 * arrives as a message on the caller's handler. consume() later consumes a recorded purchase, and
 * onConsumeResponse sends a second verification and clears the record.
 */
package billing;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.Purchase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.FormBody;
import okhttp3.Request;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import app.network.NetworkClient;

import me.zennovex.galaxy.activities.AcGalaxyPlanet;
import me.zennovex.galaxy.activities.PlanetRequestMapper;

public final class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener, PurchasesResponseListener, ConsumeResponseListener, ProductDetailsResponseListener {
  private BillingClient billingClient;
  /**
   * Delay before the next reconnect attempt, in milliseconds. It starts at 1,000, doubles after
   * each scheduled retry up to 900,000, and goes back to 1,000 after a successful setup.
   */
  private long retryDelayMs;
  /**
   * Product entries sent with every details query. The constructor fills it from the SKU list, and
   * purchase() appends SKUs whose details are missing.
   */
  private ArrayList skuRequests;
  /**
   * Maps product id to ProductDetails and is filled by onProductDetailsResponse. purchase() needs
   * an entry here before it can launch a flow.
   */
  private HashMap productDetails;
  private String userId;
  private PlanetRequestMapper listener;
  /**
   * Maps a purchase's first product id to the Purchase being handled. An entry blocks repeat
   * status checks, and consume() and buildRequest() read from it.
   */
  private HashMap purchasesBySku;
  /**
   * Maps a purchase token to the PurchaseRequest built in consume(), so onConsumeResponse can read
   * it back.
   */
  private HashMap requestsBySku;
  /**
   * Maps a purchase token to its product id, so onConsumeResponse can clear the matching
   * purchasesBySku entry.
   */
  private HashMap skuByProductId;
  /**
   * Set by destroy(). Once true, onBillingServiceDisconnected schedules no more reconnects.
   */
  private boolean destroyed;
  private NetworkClient httpClient;
  /**
   * Receives the result messages from the server-request callbacks.
   */
  private Handler callbackHandler;
  /**
   * Static handler on the main looper that runs the delayed reconnect attempts.
   */
  private static final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * Each string in the list becomes an INAPP product entry for later details queries. The client
   * is built with this object as its purchases listener and with pending purchases enabled. The
   * connection is started last, after every field is set.
   */
  public BillingManager(Context context, Handler handler, NetworkClient networkClient, ArrayList arrayList, String string, PlanetRequestMapper planetRequestMapper) {
    this.retryDelayMs = 1_000L;
    this.skuRequests = new ArrayList();
    this.productDetails = new HashMap();
    new HashSet();
    this.purchasesBySku = new HashMap();
    this.requestsBySku = new HashMap();
    this.skuByProductId = new HashMap();
    this.destroyed = false;
    for (String sku : (ArrayList<String>) arrayList) {
      QueryProductDetailsParams.Product.Builder productParamsBuilder = QueryProductDetailsParams.Product.newBuilder();
      productParamsBuilder.setProductId(sku);
      productParamsBuilder.setProductType(BillingClient.ProductType.INAPP);
      this.skuRequests.add(productParamsBuilder.build());
    }
    this.callbackHandler = handler;
    this.httpClient = networkClient;
    this.userId = string;
    this.listener = planetRequestMapper;
    BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(context);
    billingClientBuilder.setListener(this);
    billingClientBuilder.enablePendingPurchases();
    this.billingClient = billingClientBuilder.build();
    this.billingClient.startConnection(this);
  }

  @Override
  public final void onPurchasesUpdated(BillingResult billingResult, List purchases) {
    // Response code 0 is OK in the billing library; any other code is ignored here.
    if (billingResult.getResponseCode() != 0) return;
    if (purchases == null) return;
    for (Purchase purchase : (List<Purchase>) purchases) {
      handlePurchase(purchase);
    }
  }

  @Override
  public final void onBillingSetupFinished(BillingResult billingResult) {
    if (billingResult.getResponseCode() != 0) {
      // Retry the connection with exponential backoff, capped at 15 minutes.
      mainHandler.postDelayed(() -> {
        if (BillingManager.this.billingClient != null) {
          BillingManager.this.billingClient.startConnection(BillingManager.this);
        }
      }, this.retryDelayMs);
      // Doubling comes after the post, so successive retries wait 1 s, 2 s, 4 s and so on until
      // the cap.
      this.retryDelayMs = Math.min(this.retryDelayMs * 2L, 900_000L);
      return;
    }
    // After a successful setup the backoff resets. The manager then queries details for all known
    // SKUs and the owned purchases, and both answers come back to this object's callbacks.
    this.retryDelayMs = 1_000L;
    QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
    builder.setProductList(this.skuRequests);
    this.billingClient.queryProductDetailsAsync(builder.build(), this);
    QueryPurchasesParams.Builder purchasesBuilder = QueryPurchasesParams.newBuilder();
    purchasesBuilder.setProductType(BillingClient.ProductType.INAPP);
    this.billingClient.queryPurchasesAsync(purchasesBuilder.build(), this);
    // The listener is notified as soon as the queries are issued, before their answers arrive.
    if (this.listener != null) {
      this.listener.loadPurchases();
    }
  }

  @Override
  public final void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
    // Owned purchases take the same path as new ones, so a product already recorded in
    // purchasesBySku is skipped.
    if (billingResult.getResponseCode() != 0) return;
    for (Purchase purchase : (List<Purchase>) purchases) {
      handlePurchase(purchase);
    }
  }

  @Override
  public final void onBillingServiceDisconnected() {
    // After destroy() nothing is scheduled. Otherwise the same backoff as a failed setup applies,
    // sharing retryDelayMs.
    if (this.destroyed) return;
    mainHandler.postDelayed(() -> {
      if (BillingManager.this.billingClient != null) {
        BillingManager.this.billingClient.startConnection(BillingManager.this);
      }
    }, this.retryDelayMs);
    this.retryDelayMs = Math.min(this.retryDelayMs * 2L, 900_000L);
  }

  /**
   * Does nothing unless handlePurchase has recorded a purchase for this product id. The consume
   * result comes back to onConsumeResponse carrying only the purchase token.
   */
  public final void consume(String productId) {
    Purchase purchase = (Purchase) this.purchasesBySku.get(productId);
    if (purchase == null) return;
    // PurchaseRequest.productId holds the purchase token, because buildRequest passes
    // getPurchaseToken() as the first constructor argument.
    PurchaseRequest request = this.buildRequest(productId);
    // Both maps are keyed by the purchase token so onConsumeResponse, which gets only the token, can find
    // the request and product id.
    this.requestsBySku.put(request.productId, request);
    this.skuByProductId.put(request.productId, productId);
    ConsumeParams.Builder consumeParamsBuilder = ConsumeParams.newBuilder();
    consumeParamsBuilder.setPurchaseToken(request.productId);
    ConsumeParams consumeParams = consumeParamsBuilder.build();
    this.billingClient.consumeAsync(consumeParams, this);
  }

  public final PurchaseRequest buildRequest(String sku) {
    Purchase purchase = (Purchase) this.purchasesBySku.get(sku);
    if (purchase == null) return null;
    String userId = this.userId;
    AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
    if (accountIdentifiers != null) {
      String accountId = accountIdentifiers.getObfuscatedAccountId();
      if (accountId == null) accountId = this.userId;
      userId = accountId;
    }
    return new PurchaseRequest(purchase.getPurchaseToken(), purchase.getProducts().get(0), purchase.getOriginalJson(), purchase.getSignature(), userId);
  }

  final void handlePurchase(Purchase purchase) {
    // State 2 is PENDING in the billing library, so unfinished payments are skipped until a later
    // callback reports another state.
    if (purchase.getPurchaseState() == 2) return;
    AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
    String accountId = this.userId;
    if (accountIdentifiers != null) {
      accountId = accountIdentifiers.getObfuscatedAccountId();
      if (accountId == null || accountId.isEmpty()) accountId = this.userId;
    }
    // Only the first product id of a purchase serves as its key.
    String sku = (String) purchase.getProducts().get(0);
    // Each product's purchase is sent for a status check only once.
    if (this.purchasesBySku.containsKey(sku)) return;
    // Recording happens before the request is sent, so a failed check does not cause a resend
    // until the entry is removed in onConsumeResponse.
    this.purchasesBySku.put(sku, purchase);
    FormBody.Builder formBuilder = new FormBody.Builder();
    formBuilder.add("status_check", "1");
    formBuilder.add("json", purchase.getOriginalJson());
    formBuilder.add("sec", purchase.getSignature());
    formBuilder.add("userId", accountId);
    formBuilder.add("kotiki", "2");
    formBuilder.add("kbv", String.valueOf(433));
    Request.Builder requestBuilder = new Request.Builder();
    requestBuilder.url("https://service.example/sms_services/google/googlePlayV3Proxy.php");
    requestBuilder.post(formBuilder.build());
    // VerifyCallback parses the server reply and posts it to callbackHandler, tagged with this
    // SKU.
    this.httpClient.sendPlain(requestBuilder.build(), new VerifyCallback(this.callbackHandler, sku), null);
  }

  public final boolean isReady() {
    // Reports the client's current connection state.
    return this.billingClient.isReady();
  }

  /**
   * If details for the SKU have not arrived, this call only appends the SKU to skuRequests and
   * re-queries details for every entry. No flow starts, so the caller must call again once
   * onProductDetailsResponse has stored the details.
   */
  public final void purchase(AcGalaxyPlanet activity, String sku) {
    ProductDetails productDetails = (ProductDetails) this.productDetails.get(sku);
    if (productDetails == null) {
      QueryProductDetailsParams.Product.Builder productParamsBuilder = QueryProductDetailsParams.Product.newBuilder();
      productParamsBuilder.setProductType(BillingClient.ProductType.INAPP);
      productParamsBuilder.setProductId(sku);
      this.skuRequests.add(productParamsBuilder.build());
      QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
      builder.setProductList(this.skuRequests);
      this.billingClient.queryProductDetailsAsync(builder.build(), this);
      return;
    }
    ArrayList paramsList = new ArrayList();
    BillingFlowParams.ProductDetailsParams.Builder paramsItemBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
    paramsItemBuilder.setProductDetails(productDetails);
    paramsList.add(paramsItemBuilder.build());
    BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
    flowBuilder.setProductDetailsParamsList(paramsList);
    flowBuilder.setObfuscatedAccountId(this.userId);
    BillingFlowParams billingFlowParams = flowBuilder.build();
    this.billingClient.launchBillingFlow(activity, billingFlowParams);
  }

  @Override
  public final void onConsumeResponse(BillingResult consumeRequestBuilder, String purchaseToken) {
    // A failed consume returns here, leaving purchasesBySku untouched, so the product stays
    // excluded from new status checks.
    if (consumeRequestBuilder.getResponseCode() != 0) return;
    PurchaseRequest purchaseRequest = (PurchaseRequest) this.requestsBySku.get(purchaseToken);
    String sku = (String) this.skuByProductId.get(purchaseToken);
    if (purchaseRequest != null) {
      // The second request's result is posted by ProxyVerifyCallback, tagged with the SKU from the
      // stored request.
      BillingUtils.requestVerification(this.httpClient, purchaseRequest.sku, purchaseRequest.json, purchaseRequest.sec, purchaseRequest.userId, this.callbackHandler);
    }
    // Removing the entry lets a later purchase of the same product pass the duplicate check in
    // handlePurchase.
    this.purchasesBySku.remove(sku);
  }

  public final void destroy() {
    // The flag is set before the connection ends, so a disconnect callback during shutdown
    // schedules nothing.
    this.destroyed = true;
    if (this.billingClient == null) return;
    mainHandler.removeCallbacksAndMessages(null);
    this.billingClient.endConnection();
    // The delayed reconnect lambdas check for null, so any that still run after this step do
    // nothing.
    this.billingClient = null;
  }

  public final void storeProductDetails(ArrayList productDetailsResult) {
    for (ProductDetails productDetails : (ArrayList<ProductDetails>) productDetailsResult) {
      // A later entry with the same product id replaces the earlier one.
      this.productDetails.put(productDetails.getProductId(), productDetails);
    }
  }

  @Override
  public final void onProductDetailsResponse(BillingResult billingResult, List productDetailsList) {
    // Whatever list the query returns is copied and stored by product id.
    storeProductDetails(new ArrayList(productDetailsList));
  }

  public final void setUserId(String newUserId) {
    this.userId = newUserId;
  }
}
