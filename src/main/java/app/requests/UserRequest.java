package app.requests;

import app.data.AppDatabase;
import app.data.AppUser;
import app.data.DbTask;

/** Stores a saved account's new userpic (APP_USERS); the result is the account (MessageListCallback kind 1 takes an AppUser). */
public final class UserRequest implements DbTask {
    private final AppUser user;

    public UserRequest(AppUser user) {
        this.user = user;
    }

    @Override
    public Object execute(AppDatabase db) {
        // Only the picture is updated, by id; the same user object is returned.
        db.updateUserPicture(user.id, user.pic);
        return user;
    }
}
