package lookup;

/** What to look up in the local database: kind 2 is a saved account by its id. */
public final class LookupRequest {

    public final int kind;
    /**
     * UserLookup reads only value, whatever kind says.
     */
    public final String value;

    public LookupRequest(int kind, String value) {
        this.kind = kind;
        this.value = value;
    }
}
