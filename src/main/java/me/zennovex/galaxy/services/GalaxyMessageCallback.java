/*
 * Runs the service's chat work on a Handler by switching on message.what. Most codes act on the
 * current session and skip the work when it is null. Others load a shortcut bitmap, reconnect or
 * write a preference flag. Each known code returns true so the message counts as handled, and any
 * other code returns false.
 */
package me.zennovex.galaxy.services;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import app.chat2.ChatClient;

import com.bumptech.glide.Glide;

final class GalaxyMessageCallback implements Handler.Callback {
    final SvGalaxy galaxy;

    GalaxyMessageCallback(SvGalaxy svgalaxy) {
        this.galaxy = svgalaxy;
    }

    @Override
    public final boolean handleMessage(Message message) {
        SvGalaxy galaxy = this.galaxy;
        switch (message.what) {
            default:
                return false;
            case 20150604:
                if (galaxy.session != null) {
                    galaxy.session.refreshChat();
                }
                return true;
            // obj must be the String command, or the cast throws ClassCastException.
            case 20150608:
                if (galaxy.session != null) {
                    galaxy.session.sendCommand((String) message.obj);
                }
                return true;
            // arg1 and the String in obj go to setPresence unchanged.
            case 20150612:
                if (galaxy.session != null) {
                    ChatClient chatsession = galaxy.session;
                    String s = (String) message.obj;
                    chatsession.setPresence(message.arg1, s);
                }
                return true;
            // Reapplies the presence mode, status and level already stored on the session.
            case 20150613:
                if (galaxy.session != null) {
                    ChatClient chatsession = galaxy.session;
                    chatsession.applyPresence(chatsession.presenceMode, chatsession.presenceStatus, chatsession.presenceLevel);
                }
                return true;
            // Only an open session is told. obj must be a Boolean: true sends CLI_BACKGROUND and
            // false sends CLI_FOREGROUND.
            case 20200525:
                if (galaxy.session != null && galaxy.session.isOpen()) {
                    galaxy.session.sendCommand(((Boolean) message.obj).booleanValue() ? "CLI_BACKGROUND" : "CLI_FOREGROUND");
                }
                return true;
            // Below API level 25 the message is consumed without loading. Otherwise Glide loads
            // the String in obj as a bitmap into shortcutTarget.
            case 20161209:
                if (Build.VERSION.SDK_INT >= 25) {
                    Glide.with(galaxy).asBitmap().load((String) message.obj).into(galaxy.shortcutTarget);
                }
                return true;
            case 20191106:
                galaxy.reconnect();
                return true;
            // True is written under the key only when it is absent, so repeats leave it alone.
            // commit writes synchronously.
            case 20170306:
                SharedPreferences sharedpreferences = galaxy.getSharedPreferences("me.zennovex.galaxy.adjust_specific", 0);
                if (!sharedpreferences.contains("k1dees")) {
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putBoolean("k1dees", true);
                    editor.commit();
                }
                return true;
        }
    }
}
