/*
 * One unit of work run against an opened AppDatabase, returning a result.
 */
package app.data;

public interface DbTask {
    Object execute(AppDatabase db);
}
