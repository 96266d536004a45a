package chat;

/** A screen that can log the user out and leave (the browser's "quit" page action). */
public interface QuitListener {
    void onExit();
}
