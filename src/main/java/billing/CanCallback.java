/*
 * Turns the googlePlayCan reply into one handler message with what 98769. arg1 is 1 or 0 from the
 * boolean can field, or -1 on an error or missing status, an absent can field or unparsable JSON.
 * obj carries the optional description. An unsuccessful or null response gives arg1 0, and a
 * network failure posts nothing.
 */
package billing;

import android.os.Handler;

import okhttp3.Response;

import java.io.IOException;

import app.network.ResponseCallback;

import org.json.JSONObject;

final class CanCallback implements ResponseCallback {
  final Handler handler;

  CanCallback(Handler handler) {
    this.handler = handler;
  }

  @Override
  public final void onFailure(IOException exception) {
  }

  @Override
  public final void onResponse(Response response) {
    Handler handler = this.handler;
    String description = null;
    if (response == null || !response.isSuccessful()) {
      handler.sendMessage(handler.obtainMessage(98769, 0, 0, null));
      return;
    }
    int resultCode = -1;
    try {
      String responseStr = response.body().string();
      JSONObject json = new JSONObject(responseStr);
      String status = "error";
      // A missing status counts as "error", which keeps arg1 at -1 even when can is present.
      if (json.has("status")) {
        status = json.getString("status");
      }
      int can = -1;
      if (json.has("can")) {
        can = json.getBoolean("can") ? 1 : 0;
      }
      try {
        if (json.has("description")) {
          description = json.getString("description");
        }
        if (!"error".equals(status)) {
          resultCode = can;
        }
      } catch (Exception tmp) {
        // If reading description fails, the can value is still reported, whatever the status.
        resultCode = can;
      }
      handler.sendMessage(handler.obtainMessage(98769, resultCode, 0, description));
    } catch (Exception exception) {
      handler.sendMessage(handler.obtainMessage(98769, resultCode, 0, null));
    }
  }
}
