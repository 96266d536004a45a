/*
 * Posts the result of handlePurchase's status check as a message with what 98768 and the SKU as
 * obj. arg2 is 0 for status "ok" and 1 for any other or missing status. A null, unsuccessful or
 * unreadable response gives arg2 2 with arg1 0. Otherwise arg1 is the verify field, or -1 when it
 * is absent. A network failure posts nothing.
 */
package billing;

import android.os.Handler;

import okhttp3.Response;

import java.io.IOException;

import app.network.ResponseCallback;

import org.json.JSONObject;

final class VerifyCallback implements ResponseCallback {
  final String sku;
  final Handler handler;

  VerifyCallback(Handler handler, String sku) {
    this.handler = handler;
    this.sku = sku;
  }

  @Override
  public final void onFailure(IOException exception) {
  }

  @Override
  public final void onResponse(Response response) {
    String currentSku = this.sku;
    Handler handler = this.handler;
    try {
      if (response == null || !response.isSuccessful()) {
        handler.sendMessage(handler.obtainMessage(98768, 0, 2, currentSku));
        return;
      }
      String responseStr = response.body().string();
      JSONObject json = new JSONObject(responseStr);
      String status = "error";
      if (json.has("status")) {
        status = json.getString("status");
      }
      // -1 marks a reply without a verify field, distinct from the 0 sent for transport or parse
      // errors.
      int verifyResult = -1;
      if (json.has("verify")) {
        verifyResult = json.getInt("verify");
      }
      if ("ok".equals(status)) {
        handler.sendMessage(handler.obtainMessage(98768, verifyResult, 0, currentSku));
      } else {
        handler.sendMessage(handler.obtainMessage(98768, verifyResult, 1, currentSku));
      }
    } catch (Exception exception) {
      handler.sendMessage(handler.obtainMessage(98768, 0, 2, currentSku));
    }
  }
}
