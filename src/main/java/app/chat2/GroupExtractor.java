/*
 * Database task that returns the addon list from the given AppDatabase.
 */
package app.chat2;

import app.data.AppDatabase;
import app.data.DbTask;

final class GroupExtractor implements DbTask {
    @Override
    public final Object execute(AppDatabase dbAdapter) {
        return dbAdapter.getAddons();
    }
}
