/*
 * Kind 0 only casts the result to AppUser; other kinds pass each returned item to
 * chat.addMenuItem, then substitute "#key#" placeholders in the actions of chat.groupItems and
 * chat.planetItems with values from chat.urlReplacements. Items of type 3 and actions not starting
 * with "#" are left as they are.
 */
package app.chat2;

import java.util.ArrayList;

import app.data.AppUser;
import subscriptions.AsyncCallback;
import me.zennovex.galaxy.planet.MenuAddonItem;

final class MenuReplaceCallback extends AsyncCallback {

    public final int kind;

    final ChatClient chat;

    public MenuReplaceCallback(ChatClient chat, int kind) {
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
                AppUser user = (AppUser) result;
                break;
            default:
                for (Object item : (ArrayList) result) {
                    MenuAddonItem addon = (MenuAddonItem) item;
                    chat.addMenuItem(addon);
                }
                for (MenuAddonItem item : chat.groupItems) {
                    if (item.type != 3) {
                        if (item.action.startsWith("#")) {
                            String[] actionTokens = item.action.split("#");
                            // For action "#home#/x" the tokens are ["", "home", "/x"], so the
                            // regex matches "#home#" or its URL-encoded form "%23home%23", and the
                            // value stored for "home" replaces it.
                            String actionReplaceRegex = "(#|\\%23)" + actionTokens[1] + "(#|\\%23)";
                            String actionReplacement = chat.urlReplacements.get(actionTokens[1]);
                            // A key with no replacement leaves the action unchanged; replaceFirst
                            // swaps only the first occurrence.
                            if (actionTokens[1] != null && actionReplacement != null) {
                                item.action = item.action.replaceFirst(actionReplaceRegex, actionReplacement);
                                // types 6 and 7 carry the placeholder a second time
                                if (item.type == 6 || item.type == 7) {
                                    item.action = item.action.replaceFirst(actionReplaceRegex, actionReplacement);
                                }
                            }
                        }
                    }
                }
                // Planet items get a single replacement whatever their type, unlike group items of
                // type 6 or 7.
                for (MenuAddonItem item : chat.planetItems) {
                    if (item.type != 3) {
                        if (item.action.startsWith("#")) {
                            String[] actionTokens = item.action.split("#");
                            String actionReplaceRegex = "(#|\\%23)" + actionTokens[1] + "(#|\\%23)";
                            String actionReplacement = chat.urlReplacements.get(actionTokens[1]);
                            if (actionTokens[1] != null && actionReplacement != null) {
                                item.action = item.action.replaceFirst(actionReplaceRegex, actionReplacement);
                            }
                        }
                    }
                }
                break;
        }
    }
}
