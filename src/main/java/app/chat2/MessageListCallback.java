/*
 * Kind 0 appends the returned messages to the target ChatClient's message list, gives the whole
 * list to the adapter and notifies a data change; other kinds only cast the result to AppUser.
 */
package app.chat2;

import subscriptions.AsyncCallback;

import java.util.ArrayList;

import app.data.AppUser;

final class MessageListCallback extends AsyncCallback {

    public final int kind;

    /**
     * Cast to ChatClient only for kind 0, so other kinds may pass any object.
     */
    final Object target;

    public MessageListCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onError(Throwable error) {
    }

    @Override
    public final void onSuccess(Object result) {
        switch (kind) {
            case 0:
                ArrayList messages = (ArrayList) result;
                ((ChatClient) target).messageList.addAll(messages);
                // A failing setItems is printed, and notifyDataSetChanged still runs.
                try {
                    ((ChatClient) target).messageAdapter.setItems(((ChatClient) target).messageList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((ChatClient) target).messageAdapter.notifyDataSetChanged();
                break;
            default:
                AppUser user = (AppUser) result;
                break;
        }
    }
}
