package app.chat2;

/** A pending event or offer kept in ChatClient.pendingEvents. */
public final class TimedOffer {

    public String title;

    /** Epoch milliseconds. */
    public long expiresAt;
}
