/*
 * Handles the HTTP response to a userpic lookup. The body is parsed as a JSON object keyed by
 * element id; under chat.cacheLock each pending element whose id has an entry gets the entry's "2"
 * field as its caption, messages waiting on that id receive it as userpic and are refreshed, and
 * the element leaves the pending map. When the element belongs to the chat's own user, the caption
 * is also saved to shared preferences, written with the user's credentials through a task on the
 * io scheduler, and applied with updateUserpic.
 */
package app.chat2;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.config.ChatMessage;
import app.config.Element;
import app.data.AppUser;
import app.network.ResponseCallback;
import app.requests.UserRequest;
import app.chat3.PlayServicesChecker;
import app.data.AppDatabase;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Response;
import me.zennovex.galachat.R;

import org.json.JSONException;
import org.json.JSONObject;

final class UserpicCallback implements ResponseCallback {

    final ChatClient chat;

    UserpicCallback(ChatClient chat) {
        this.chat = chat;
    }

    @Override
    public void onFailure(IOException e) {

    }

    @Override
    public void onResponse(Response response) throws IOException {
        // Failed or null responses are ignored, leaving every element pending for a later
        // response.
        if (response != null && response.isSuccessful()) {
            String responseData = response.body().string();
            try {
                JSONObject obj = new JSONObject(responseData);
                synchronized (chat.cacheLock) {
                    // Keys are collected and removed after the loop, because removing from
                    // pendingElements while indexing it by position would shift later entries.
                    final List<Integer> keysToRemove = new ArrayList<>();
                    for (int i = 0; i < chat.pendingElements.size(); i++) {
                        final int key = chat.pendingElements.keyAt(i);
                        // For key 15 the object must hold a field named "15"; an element without
                        // one stays pending.
                        JSONObject picsObj = obj.optJSONObject(String.valueOf(key));
                        if (picsObj != null) {
                            Element val = chat.pendingElements.valueAt(i);
                            if (val != null) {
                                val.caption = picsObj.optString("2");
                                if (val.userId == chat.userId) {
                                    SharedPreferences.Editor editor = chat.context.getSharedPreferences(chat.context.getString(R.string.sp_main_cache), Context.MODE_PRIVATE).edit();
                                    editor.putString(chat.context.getString(R.string.sp_main_cache_userpic), val.caption);
                                    // commit writes synchronously, so the userpic is stored before
                                    // the database task below is started.
                                    editor.commit();
                                    try {
                                        PlayServicesChecker checker =
                                                new PlayServicesChecker(new AppDatabase(chat.context),
                                                        new UserRequest(
                                                                new AppUser(String.valueOf(chat.userId), chat.name, chat.password, val.caption)
                                                        ));
                                        // The database write runs on an io thread; its result goes
                                        // to a MessageListCallback of kind 1, which only casts it
                                        // to AppUser.
                                        new SingleCreate<Object>(checker)
                                                .subscribeOn(Schedulers.io())
                                                .subscribe(new MessageListCallback(1, this));
                                        ChatClient.updateUserpic(chat, val.caption);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Each message waiting on this key takes the caption; its refresh
                                // listener fires once and is cleared so a later update won't call
                                // it again.
                                if (chat.pendingMessages.indexOfKey(key) >= 0) {
                                    for (ChatMessage message : chat.pendingMessages.get(key)) {
                                        message.userpic = val.caption;
                                        if (message.refreshListener != null) {
                                            message.refreshListener.onRefresh();
                                            message.refreshListener = null;
                                        }
                                    }
                                    chat.pendingMessages.remove(key);
                                }
                                // Only keys with a non-null element are marked; a null element
                                // keeps its key in pendingElements.
                                keysToRemove.add(key);
                            }
                        }
                    }
                    for (int key : keysToRemove) {
                        chat.pendingElements.remove(key);
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON is printed and the pending maps are left unchanged.
                e.printStackTrace();
            }
        }
    }
}
