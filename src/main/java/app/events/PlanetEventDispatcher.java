/*
 * Routes planet events from a Bundle to the GalaxyPlanetListener held in a public field, choosing
 * the target method by the "galachatEvent" string. Each branch reads its own keys and casts the
 * listener to AcGalaxyPlanet before calling it, so the listener must be that activity type.
 * Numeric ids default to -1 when their key is absent, and arrays and strings come through as null.
 * Events that match no branch, and the ignored menu event, do nothing, and a null listener makes
 * the whole call a no-op.
 */
package app.events;

import android.os.Bundle;

import listeners.GalaxyPlanetListener;

import me.zennovex.galaxy.activities.AcGalaxyPlanet;

public final class PlanetEventDispatcher {
    /**
     * The field is public and non-final, so it can be replaced or cleared after construction, and
     * dispatch checks it for null on each call.
     */
    public GalaxyPlanetListener listener;
    public PlanetEventDispatcher(GalaxyPlanetListener listener) {
        this.listener = listener;
    }

    public final void dispatch(Bundle b) {
        // The key is read before the null-listener check, and with a listener set it must be
        // non-null, or the first equals throws.
        var galachatEvent = b.getString("galachatEvent");
        if(listener==null){
            // Returning here drops the event entirely; nothing is queued for a listener set later.
            return;
        }
        // Both join_user and join_me call joinUser with the same userId, defaulting to -1, so the
        // listener cannot tell them apart. Every branch casts to AcGalaxyPlanet, and any other
        // implementation throws ClassCastException.
        if(galachatEvent.equals("me.zennovex.galaxy.join_user")) {
            ((AcGalaxyPlanet) listener).joinUser(b.getInt("userId", -1));
        }else if(galachatEvent.equals("me.zennovex.galaxy.join_me")) {
            ((AcGalaxyPlanet) listener).joinUser(b.getInt("userId", -1));
        }else if(galachatEvent.equals("me.zennovex.galaxy.part_user")) {
            // part_user is the only event that collects many fields; each is passed to partUser as
            // read, with no validation.
            int userId = b.getInt("userId", -1);
            String userName = b.getString("userName");
            String action = b.getString("action");
            // getIntArray returns null for an absent key, so partUser must accept null colors and
            // positions.
            int[] colors = b.getIntArray("colors");
            int[] positions = b.getIntArray("positions");
            String portalImage = b.getString("portalImage");
            // The arrow defaults to -1 when absent, while the portal image and textbox default to
            // null.
            int portalArrow = b.getInt("portalArrow",-1);
            String textbox = b.getString("textbox");
            ((AcGalaxyPlanet) listener).partUser(userId, userName, action, colors, positions, portalImage, portalArrow, textbox);
        }else if(galachatEvent.equals("me.zennovex.galaxy.award_user" )) {
            ((AcGalaxyPlanet) listener).awardUser(b.getInt("userId", -1), b.getInt("awardCode", -1));
        }else if(galachatEvent.equals("me.zennovex.galaxy.user_rating" )) {
            ((AcGalaxyPlanet) listener).setUserRating(b.getString("aura"), b.getInt("userId", -1), b.getInt("rating", 0));
        }else if(galachatEvent.equals("me.zennovex.galaxy.user_role" )) {
            ((AcGalaxyPlanet) listener).setUserRole(b.getString("extra"), b.getInt("userId", -1), b.getInt("role", 0));
        }else if(galachatEvent.equals("me.zennovex.galaxy.move_user" )) {
            ((AcGalaxyPlanet) listener).moveUser(b.getInt("userId", -1), b.getFloat("position", 0));
        }else if(galachatEvent.equals("me.zennovex.galaxy.rename_user" )) {
            ((AcGalaxyPlanet) listener).renameUser(b.getInt("userId", -1), b.getString("nickname"));
        }else if(galachatEvent.equals("me.zennovex.galaxy.emotion_user" )) {
            ((AcGalaxyPlanet) listener).emotionUser(b.getString("emoText"), b.getInt("userId", -1), b.getInt("emoId", 0));
        }else if(galachatEvent.equals("me.zennovex.galaxy.user_new_view"   )) {
            ((AcGalaxyPlanet) listener).userNewView(b.getInt("userId", -1));
        }else if(galachatEvent.equals("me.zennovex.galaxy.obj_add"         )) {
            ((AcGalaxyPlanet) listener).objAdd(b.getInt("objectId", -1));
        }else if(galachatEvent.equals("me.zennovex.galaxy.obj_del"         )) {
            ((AcGalaxyPlanet) listener).objDel(b.getInt("objectId", -1));
        }else if(galachatEvent.equals("me.zennovex.galaxy.obj_pos_set"     )) {
            ((AcGalaxyPlanet) listener).objPosSet(b.getInt("objectId", -1), b.getInt("newposx", -1), b.getInt("newposy", -1));
        }else if(galachatEvent.equals("me.zennovex.galaxy.obj_move"        )) {
            ((AcGalaxyPlanet) listener).objMove(b.getFloat("newposx", -1), b.getFloat("newposy", -1)
                    , b.getInt("objectId", -1)
                    , b.getInt("jump_height", -1)
                    , b.getInt("jump_time", -1));
        }else if(galachatEvent.equals("me.zennovex.galaxy.obj_state_set"   )) {
            ((AcGalaxyPlanet) listener).objStateSet(b.getInt("objectId", -1), b.getString("status"));
        }else if(galachatEvent.equals("me.zennovex.galaxy.obj_speed_set"   )) {
            ((AcGalaxyPlanet) listener).objSpeedSet(b.getInt("objectId", -1), 
                    b.getFloat("oldposx", -1)
                            , b.getFloat("oldposy", -1)
                            , b.getFloat("newposx", -1)
                            , b.getFloat("newposy", -1)
                            , b.getInt("move_time", -1));
        }else if(galachatEvent.equals("me.zennovex.galaxy.set_gradient"    )) {
            ((AcGalaxyPlanet) listener).setGradient();
        }
        else if(galachatEvent.equals("me.zennovex.galaxy.new_interier"    )) {
            ((AcGalaxyPlanet) listener).newInterier();
        }
        else if(galachatEvent.equals("me.zennovex.galaxy.obj_type_del"     )) {
            ((AcGalaxyPlanet) listener).objTypeDel(b.getInt("objectType", -1));
        }else if(galachatEvent.equals("me.zennovex.galaxy.obj_menu_add"    )) {
            // Menu additions are ignored.
        }else if(galachatEvent.equals("me.zennovex.galaxy.obj_change_user_view")) {
            ((AcGalaxyPlanet) listener).objChangeUserView(b.getInt("userId", -1));
        }
        else if(galachatEvent.equals("me.zennovex.galaxy.view_script"     )) {
            // The script id defaults to -1, and the users array may be null when the key is
            // missing.
            int scriptId = b.getInt("scriptId", -1);
            int[] users = b.getIntArray("users");
            ((AcGalaxyPlanet) listener).viewScript(users, scriptId);
        }else if(galachatEvent.equals("me.zennovex.galaxy.add_view"    )) {
            ((AcGalaxyPlanet) listener).addView(b.getInt("kind", -1), b.getInt("id", -1), b.getIntArray("viewIds"));
        }else if(galachatEvent.equals("me.zennovex.galaxy.remove_view" )) {
            ((AcGalaxyPlanet) listener).removeView(b.getInt("kind", -1), b.getInt("id", -1), b.getIntArray("viewIds"));
        }else if(galachatEvent.equals("me.zennovex.galaxy.weather"     )) {
            ((AcGalaxyPlanet) listener).setWeather(b.getInt("weatherType", 0));
        }else if(galachatEvent.equals("me.zennovex.galaxy.planet_params")) {
            var p_name = b.getString("planetName"); 
            var p_limit = b.getInt("planetLimit", 50); 
            var p_mode = b.getInt("planetMode", 0);
            // When the key is absent, jumpLimit defaults to true rather than false.
            var p_jumpLimit = b.getBoolean("jumpLimit", true);
            ((AcGalaxyPlanet) listener).planetParams(p_jumpLimit);
        }else if(galachatEvent.equals("me.zennovex.galaxy.focus")) {
            ((AcGalaxyPlanet) listener).focus(b.getInt("focusId"));
        }
    }
}
