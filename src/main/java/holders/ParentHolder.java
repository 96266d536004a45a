package holders;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Holds the planet screen for the action line and its arrow buttons (also named
 * holder.ParentHolder).
 */
public final class ParentHolder {
    public final AppCompatActivity activity;
    public final AppCompatActivity parent;

    public ParentHolder(AppCompatActivity activity) {
        this.activity = activity;
        // parent is the same object as activity; both fields hold one screen.
        this.parent = activity;
    }
}
