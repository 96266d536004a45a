package listeners;

/** A text field that smileys and tags are inserted into (the chat input). */
public interface InputDialogListener {
    /**
     * Implementations insert text into their own field; the default setFullScreen does nothing.
     */
    void insertText(String text);

    /** Only the input dialog grows to full screen. */
    default void setFullScreen(boolean full) {
    }
}
