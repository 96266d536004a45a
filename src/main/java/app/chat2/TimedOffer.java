package app.chat2;

/** A pending event or offer kept in ChatClient.pendingEvents. */
public final class TimedOffer {

    /**
     * Fields start null or zero; nothing here checks them.
     */
    public String title;

    /** The page it opens, and the picture of its badge (none: the badge shows the events icon). */
    public String url;
    public String icon;

    /** Epoch milliseconds. */
    public long expiresAt;
}
