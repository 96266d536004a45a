/*
 * Static helpers that build form POST requests to the billing server and pass them to
 * NetworkClient.sendPlain. Each request gets a callback that reports the parsed reply to the given
 * Handler. Every request carries the fixed fields kotiki=2 and kbv=433, and there is also an MD5
 * hex helper.
 */
package billing;

import android.os.Handler;

import okhttp3.FormBody;
import okhttp3.Request;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.network.NetworkClient;

public final class BillingUtils {
  /**
   * Posts productId and userId to the googlePlayCan endpoint, and CanCallback turns the reply into
   * a message.
   */
  public static void requestCancel(NetworkClient networkClient, String productId, String userId, Handler handler) {
    FormBody.Builder formBuilder = new FormBody.Builder();
    formBuilder.add("productId", productId);
    formBuilder.add("userId", userId);
    formBuilder.add("kotiki", "2");
    formBuilder.add("kbv", String.valueOf(433));
    Request.Builder builder = new Request.Builder();
    builder.url("https://service.example/sms_services/google/googlePlayCan.php");
    builder.post(formBuilder.build());
    networkClient.sendPlain(builder.build(), new CanCallback(handler), null);
  }

  /**
   * Returns the MD5 digest of the string's bytes, in the platform default charset, as 32 lowercase
   * hex characters. Returns null if MD5 is unavailable.
   */
  public static final String md5(String str) {
    try {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(str.getBytes());
      byte[] bytes = digest.digest();
      StringBuffer hex = new StringBuffer();
      for (int i = 0; i < bytes.length; i++) {
        // Masking with 0xFF treats the byte as unsigned. For example, byte -1 gives "ff" rather
        // than "ffffffff", and byte 10 gives "a", which the loop pads to "0a".
        String current = Integer.toHexString(bytes[i] & 0xFF);
        while (current.length() < 2) {
          current = "0" + current;
        }
        hex.append(current);
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Uses the same endpoint as the status check in handlePurchase but without the status_check
   * field. The SKU is not sent and only tags the result message.
   */
  public static void requestVerification(NetworkClient networkClient, String sku, String json, String signature, String userId, Handler handler) {
    FormBody.Builder formBuilder = new FormBody.Builder();
    formBuilder.add("json", json);
    formBuilder.add("sec", signature);
    formBuilder.add("userId", userId);
    formBuilder.add("kotiki", "2");
    formBuilder.add("kbv", String.valueOf(433));
    Request.Builder builder = new Request.Builder();
    builder.url("https://service.example/sms_services/google/googlePlayV3Proxy.php");
    builder.post(formBuilder.build());
    networkClient.sendPlain(builder.build(), new ProxyVerifyCallback(handler, sku), null);
  }
}
