/*
 * Serves as the body of an RxJava Single. It opens the database, reads the account whose id is
 * request.value, closes the database, and then emits either the account or an error.
 */
package helpers;

import java.util.NoSuchElementException;

import app.data.AppDatabase;
import app.data.AppUser;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import lookup.LookupRequest;

/** Finds the saved account a request names; an unknown account is an error. */
public final class UserLookup implements SingleOnSubscribe<Object> {

    private final AppDatabase database;
    private final LookupRequest request;

    public UserLookup(AppDatabase database, LookupRequest request) {
        this.database = database;
        this.request = request;
    }

    @Override
    public void subscribe(SingleEmitter<Object> emitter) {
        database.open();
        AppUser user = database.getUser(request.value);
        // Closed before emitting, so observers run with the database already closed; request.kind
        // is never consulted.
        database.close();
        if (user != null) {
            emitter.onSuccess(user);
        } else {
            // A missing account becomes a NoSuchElementException with the looked-up value as its
            // message, so subscribers get onError rather than a null success.
            emitter.onError(new NoSuchElementException(request.value));
        }
    }
}
