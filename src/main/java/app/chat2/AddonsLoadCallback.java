/*
 * For kind 0, passes each returned MenuAddonItem to chat.registerAddon, then prepares chat.addons
 * and chat.myAddons: actions beginning with "#" are resolved through chat.urlResolver, per-item
 * flags saved in shared preferences are restored, and items with id or parent id 217 are gathered
 * into hiddenItems. The addon list is then copied into a lock-guarded snapshot and an update
 * action is broadcast; other kinds only cast the result to Boolean.
 */
package app.chat2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.ArrayList;

import subscriptions.AsyncCallback;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.planet.MenuAddonItem;

final class AddonsLoadCallback extends AsyncCallback {

    public final int kind;

    final ChatClient chat;

    public AddonsLoadCallback(ChatClient chat, int kind) {
        this.kind = kind;
        this.chat = chat;
    }

    @Override
    public final void onError(Throwable error) {
    }

    @Override
    public final void onSuccess(Object result) {
        switch (kind) {
            case 0:
                final ArrayList items = (ArrayList) result;
                for (Object item : items) {
                    chat.registerAddon((MenuAddonItem) item);
                }
                SharedPreferences prefs = chat.context.getSharedPreferences(chat.context.getString(R.string.sp_hidden_clicks), Context.MODE_PRIVATE);
                for (MenuAddonItem item : chat.addons) {
                    if (item.type != 3) {
                        // "#abc" splits to ["", "abc"] and is resolved, while "#" or "##" split to
                        // an empty array and stay as they are.
                        if (item.action.startsWith("#") && item.action.split("#").length > 1) {
                            item.action = chat.urlResolver.resolve(item.action);
                            try {
                                // A missing "ms" parameter sets the subtitle to null; an exception
                                // leaves it unchanged.
                                item.subtitle = Uri.parse(item.action).getQueryParameter("ms");
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Runs for type 3 items too; an id never stored yields 0.
                    item.extraFlags = prefs.getInt(String.valueOf(item.id), 0);
                }
                for (MenuAddonItem item : chat.myAddons) {
                    if (item.type != 3) {
                        if (item.action.startsWith("#")) {
                            item.action = chat.urlResolver.resolve(item.action);
                        }
                    }
                    if (item.id == 217 || item.parentId == 217) {
                        chat.hiddenItems.add(item);
                    }
                }
                synchronized (chat.addonsLock) {
                    chat.addonsSnapshot.clear();
                    chat.addonsSnapshot.addAll(chat.addons);
                }
                chat.sendAction("me.zennovex.galaxy.addons_update");
                break;
            default:
                Boolean aBoolean = (Boolean) result;
                break;
        }
    }
}
