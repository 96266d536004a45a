/*
 * Resolves a (Group2, PlanetConfig) pair for kind 0, either completing the group in
 * chat.repository and releasing the planet configs that were waiting for it, or sending a
 * definition command for the config; other kinds only cast the result to Boolean, and only kind 0
 * prints errors.
 */
package app.chat2;

import android.util.Pair;

import java.util.List;

import app.config.Group2;
import app.config.PlanetConfig;
import me.zennovex.galaxy.GalaxyApplication;
import subscriptions.AsyncCallback;

final class PairCallback extends AsyncCallback {

    public final int kind;

    final ChatClient chat;

    public PairCallback(ChatClient chat, int kind) {
        this.kind = kind;
        this.chat = chat;
    }

    @Override
    public final void onError(Throwable error) {
        switch (kind) {
            case 0:
                error.printStackTrace();
                break;
            case 1:
                break;
        }
    }

    @Override
    public final void onSuccess(Object result) {
        switch (kind) {
            case 0:
                Pair<Group2, PlanetConfig> pair = (Pair<Group2, PlanetConfig>) result;
                Group2 group = pair.first;
                PlanetConfig planetConfig = pair.second;
                // A group in the app's language with a matching tag is stored and its planets bound; otherwise a
                // definition request is sent.
                if (chat.repository != null && group != null && group.groupTag.equals(planetConfig.tag)) {
                    // The owner is compared with the language from the application's app info; a
                    // null owner fails and falls through to the command.
                    if (group.owner != null && group.owner.equals(((GalaxyApplication) chat.context.getApplicationContext()).getAppInfo().language())) {
                        chat.repository.putGroup(group);
                        // Saved, the group is no longer pending.
                        chat.repository.removePending(group.groupId);
                        // Configs returned by removeTasksForGroup are each bound to this group in
                        // list order.
                        final List<PlanetConfig> planets = chat.repository.removeTasksForGroup(group.groupId);
                        for (PlanetConfig config : planets) {
                            chat.bindPlanet(config, group);
                        }
                        // This break skips the command below, which is sent only when the group
                        // was not stored.
                        break;
                    }
                }
                // For config id 42 this sends "OBJ_CMD 42 OBJ_DEF 42".
                String command = "OBJ_CMD " + planetConfig.id + " OBJ_DEF " + planetConfig.id;
                chat.sendCommand(command);
                break;
            default:
                Boolean aBoolean = (Boolean) result;
                break;
        }
    }
}
