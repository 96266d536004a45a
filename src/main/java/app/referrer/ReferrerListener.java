package app.referrer;

/** Told the install referrer when GalaxyApplication.setReferrer receives it. */
public interface ReferrerListener {
    void onReferrer(String referrer);
}
