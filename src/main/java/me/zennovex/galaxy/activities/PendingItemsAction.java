/*
 * Database task that writes each user's current picture through updateUserPicture, one call per
 * item, and returns true when the loop ends. An empty list makes no calls and still returns true.
 */
package me.zennovex.galaxy.activities;

import java.util.ArrayList;

import app.data.AppDatabase;
import app.data.AppUser;
import app.data.DbTask;

final class PendingItemsAction implements DbTask {

    private ArrayList items;

    /**
     * @param items set of users to update
     */
    public PendingItemsAction(ArrayList items) {
        this.items = items;
    }

    @Override
    public final Object execute(AppDatabase database) {
        for (AppUser user : (ArrayList<AppUser>) items) {
            database.updateUserPicture(user.id, user.pic);
        }
        return true;
    }
}
