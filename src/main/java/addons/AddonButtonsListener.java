package addons;

/**
 * Clicks on the planet's three addon buttons (addon items 10, 11 and 12).
 */
public interface AddonButtonsListener {
    /**
     * The first, second and third calls stand for addon items 10, 11 and 12.
     */
    void onFirstAddonClick();

    void onSecondAddonClick();

    void onThirdAddonClick();
}
