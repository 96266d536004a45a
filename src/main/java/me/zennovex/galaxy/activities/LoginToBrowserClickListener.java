/*
 * Click listener that leaves the login activity for the browser start screen and finishes login,
 * so Back does not return to it.
 */
package me.zennovex.galaxy.activities;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

final class LoginToBrowserClickListener implements View.OnClickListener {
    final AppCompatActivity activity;

    public LoginToBrowserClickListener(AppCompatActivity compatActivity) {
        this.activity = compatActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        AcGalaxyLogin loginActivity = (AcGalaxyLogin) activity;
        // setClassName with a Context resolves the class name string within that context's package
        // at run time.
        loginActivity.startActivity(new Intent().setClassName(loginActivity, "me.zennovex.galaxy.activities.AcGalaxyBrowserStart"));
        loginActivity.finish();
    }
}
