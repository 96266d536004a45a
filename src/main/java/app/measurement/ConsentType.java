/*
 * An enum of two consent categories, each holding the lowercase string used to name it.
 */
package app.measurement;

/** Describes valid consent types. */
public enum ConsentType {
    AD_STORAGE("ad_storage"),
    ANALYTICS_STORAGE("analytics_storage");

    public final String typeName;
    public static final ConsentType[] ALL_TYPES = {AD_STORAGE, ANALYTICS_STORAGE};

    ConsentType(String typeName) {
        this.typeName = typeName;
    }
}
