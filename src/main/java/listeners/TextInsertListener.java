package listeners;

/** Told whether the smiley panel or the keyboard is showing, to swap the smile button icon. */
public interface TextInsertListener {
    /**
     * true while the smiley panel covers the keyboard, so the button shows the keyboard icon.
     */
    void updateSmileIcon(boolean showingKeyboard);
}
