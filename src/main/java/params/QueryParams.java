package params;

import app.data.AppDatabase;
import app.data.DbTask;

/** Reads the consumed purchases still waiting for their final verification (PurchaseRequests). */
public final class QueryParams implements DbTask {
    @Override
    public Object execute(AppDatabase db) {
        // Hands back whatever getConsumed returns, as an Object for the caller to cast.
        return db.getConsumed();
    }
}
