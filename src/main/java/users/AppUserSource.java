package users;

import app.data.AppDatabase;
import app.data.AppUser;
import app.data.DbTask;

/**
 * Database task that saves the account it was given (as the last used one), with its picture
 * when it has one, and hands it on. app.requests.UserRequest is the same task.
 */
public final class AppUserSource implements DbTask {
    private final AppUser user;

    public AppUserSource(AppUser user) {
        this.user = user;
    }

    @Override
    public Object execute(AppDatabase db) {
        db.saveUser(user.name, user.id, user.password);
        // Without a picture, updateUserPicture is skipped and no picture is written.
        if (user.pic != null) {
            db.updateUserPicture(user.id, user.pic);
        }
        // Returns the same user object it was given.
        return user;
    }
}
