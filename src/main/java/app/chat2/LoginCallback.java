/*
 * Completes a login request: on success it casts the result to a LoginResponse, clears the chat
 * client's login state, then passes the response to the application object's applyLogin; on
 * failure it only prints the stack trace.
 */
package app.chat2;

import app.network.LoginResponse;
import subscriptions.AsyncCallback;
import me.zennovex.galaxy.GalaxyApplication;

final class LoginCallback extends AsyncCallback {

    final ChatClient owner;

    LoginCallback(ChatClient owner) {
        this.owner = owner;
    }

    @Override
    public final void onError(Throwable error) {
        error.printStackTrace();
    }

    @Override
    public final void onSuccess(Object result) {
        LoginResponse response = (LoginResponse) result;
        ChatClient.clearLoginState(owner);
        GalaxyApplication app = (GalaxyApplication) owner.context.getApplicationContext();
        app.applyLogin(response);
    }
}
