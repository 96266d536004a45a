package purchases;

import app.data.AppDatabase;
import app.data.DbTask;
import billing.PurchaseRequest;

/** Records a purchase that passed the status check in CONSUMED until its final verification. */
public final class PurchaseAction implements DbTask {
    private final PurchaseRequest request;

    public PurchaseAction(PurchaseRequest request) {
        this.request = request;
    }

    @Override
    public Object execute(AppDatabase db) {
        // Stores the request's fields as they are. MessageAction in mode 1 deletes the row again
        // through deleteConsumed(sku).
        db.saveConsumed(request.productId, request.sku, request.json, request.sec, request.userId);
        return true;
    }
}
