/*
 * Loads the stored object definition for id and returns it paired with tag; the first element is
 * null when nothing loads.
 */
package app.data;

import android.util.Pair;

import app.config.PlanetConfig;

public final class LoadObjectTask implements DbTask {
    private final int id;
    private final PlanetConfig tag;

    public LoadObjectTask(int id, PlanetConfig tag) {
        this.id = id;
        this.tag = tag;
    }

    @Override
    public Object execute(AppDatabase db) {
        return new Pair<>(db.getObjectDefinition(id), tag);
    }
}
