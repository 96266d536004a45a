/*
 * Deletes the stored user with this numeric id, converted to a string, and always returns true.
 */
package app.data;

public final class DeleteUserTask implements DbTask {
    private final int userId;

    public DeleteUserTask(int userId) {
        this.userId = userId;
    }

    @Override
    public Object execute(AppDatabase db) {
        db.deleteUser(String.valueOf(this.userId));
        return true;
    }
}
