package messages;

import app.data.AppDatabase;
import app.data.DbTask;

/** Mode 1: a verified purchase (by its product id) leaves CONSUMED. */
public final class MessageAction implements DbTask {
    private final String sku;
    private final int mode;

    public MessageAction(String sku, int mode) {
        this.sku = sku;
        this.mode = mode;
    }

    @Override
    public Object execute(AppDatabase db) {
        // Any other mode does nothing and still returns true.
        if (mode == 1) {
            db.deleteConsumed(sku);
        }
        return true;
    }
}
