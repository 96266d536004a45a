/*
 * Appends the returned grid items to chat.items, reads columns, rows and title from the context's
 * settings, and builds chat.layout from them through the layout builder.
 */
package app.chat2;

import java.util.ArrayList;

import subscriptions.AsyncCallback;

final class ServerSettingsCallback extends AsyncCallback {

    final ChatClient chat;

    ServerSettingsCallback(ChatClient chat) {
        this.chat = chat;
    }
    @Override
    public final void onError(Throwable error) {

    }

    @Override
    public final void onSuccess(Object result) {
        final ArrayList grItems = (ArrayList) result;
        chat.items.addAll(grItems);
        // Columns and rows come as strings; Integer.parseInt throws for a non-numeric value,
        // leaving the layout unbuilt.
        chat.columns = Integer.parseInt(chat.context.getSettings().getColumns());
        chat.rows = Integer.parseInt(chat.context.getSettings().getRows());
        chat.layoutBuilder.setItems(chat.items);
        chat.layoutBuilder.setColumns(chat.columns);
        chat.layoutBuilder.setRows(chat.rows);
        chat.layout = chat.layoutBuilder.build();
        chat.layout.setTitle(chat.context.getSettings().getTitle());
    }
}
