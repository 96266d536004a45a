/*
 * Database task that returns the tips read from the supplied AppDatabase.
 */
package app.chat2;

import app.data.AppDatabase;
import app.data.DbTask;

final class NickExtractor implements DbTask {

    @Override
    public final Object execute(AppDatabase dbAdapter) {
        return dbAdapter.getTips();
    }
}
