/*
 * Holds what the post-consume verification needs: productId is the purchase token that keys
 * BillingManager's token maps, sku the first product id, and json and sec the purchase's original
 * JSON and signature.
 */
package billing;

public final class PurchaseRequest {
  public String productId;
  public String sku;
  public String json;
  public String sec;
  public String userId;

  public PurchaseRequest(String productId, String sku, String json, String sec, String userId) {
    this.productId = productId;
    this.sku = sku;
    this.json = json;
    this.sec = sec;
    this.userId = userId;
  }
}
