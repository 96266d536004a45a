/*
 * Click handler that sends the user from login to help.
 */
package me.zennovex.galaxy.activities;

import android.content.Intent;
import android.view.View;

final class LoginHelpClickListener implements View.OnClickListener {
    final AcGalaxyLogin login;

    LoginHelpClickListener(AcGalaxyLogin login) {
        this.login = login;
    }

    @Override
    public final void onClick(View view) {
        AcGalaxyLogin activity = this.login;

        // The browser-start activity is opened by class name with action "help", and the login
        // activity then finishes, so it does not stay behind it.
        Intent intent = new Intent().setClassName(activity, "me.zennovex.galaxy.activities.AcGalaxyBrowserStart");
        intent.putExtra("action", "help");
        activity.startActivity(intent);
        activity.finish();
    }
}
