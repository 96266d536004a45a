/*
 * Supplies the device hash for DeviceIdProvider. It takes the MD5 of Build.MODEL followed by the
 * Android ID and returns it as 32 lowercase hex characters.
 */
package me.zennovex.galaxy;

import android.os.Build;
import android.provider.Settings;

import app.network.DeviceIdProvider;
import okio.ByteString;

final class AppInfoProvider implements DeviceIdProvider {

    final GalaxyApplication app;

    AppInfoProvider(GalaxyApplication app) {
        this.app = app;
    }

    public final String getDeviceHash() {
        // String concatenation turns a null Android ID into the text "null", so the hash is
        // computed even then.
        return ByteString.encodeUtf8(Build.MODEL + Settings.Secure.getString(this.app.getContentResolver(), "android_id")).md5().hex();
    }
}
