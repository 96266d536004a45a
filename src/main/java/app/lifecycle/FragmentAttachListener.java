package app.lifecycle;

import android.app.Activity;

/**
 * Notified when a Fragment is attached to an Activity.
 */

public interface FragmentAttachListener {

    /**
     * Called with the Activity the Fragment was attached to.
     */
    void fragmentAttached(Activity activity);
}
