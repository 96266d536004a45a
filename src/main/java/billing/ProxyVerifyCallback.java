/*
 * Posts one message with what 98770 and the SKU as obj, parsed from the reply to the post-consume
 * verification. arg1 is the integer verify field or -1, and arg2 is 0 only when status is "ok". A
 * null or unsuccessful response posts arg1 -1 and arg2 1. Nothing is posted when the handler is
 * null or on a network failure.
 */
package billing;

import android.os.Handler;

import okhttp3.Response;

import java.io.IOException;

import app.network.ResponseCallback;

import org.json.JSONObject;

final class ProxyVerifyCallback implements ResponseCallback {
  final String sku;
  final Handler handler;

  ProxyVerifyCallback(Handler handler, String sku) {
    this.handler = handler;
    this.sku = sku;
  }

  @Override
  public final void onFailure(IOException exception) {
  }

  @Override
  public final void onResponse(Response response) throws IOException {
    String currentSku = this.sku;
    Handler handler = this.handler;
    if (response == null || !response.isSuccessful()) {
      if (handler != null) {
        handler.sendMessage(handler.obtainMessage(98770, -1, 1, currentSku));
      }
      return;
    }
    int verifyResult = -1;
    String status = "error";
    // Reading the body sits outside the try, so an IOException here propagates through the
    // declared throws. Only JSON errors fall back to the defaults.
    String responseStr = response.body().string();
    try {
      JSONObject json = new JSONObject(responseStr);
      if (json.has("status")) {
        status = json.getString("status");
      }
      if (json.has("verify")) {
        verifyResult = json.getInt("verify");
      }
    } catch (Exception ignored) {
    }
    if (handler != null) {
      handler.sendMessage(handler.obtainMessage(98770, verifyResult,
          !"ok".equals(status) ? 1 : 0, currentSku));
    }
  }
}
