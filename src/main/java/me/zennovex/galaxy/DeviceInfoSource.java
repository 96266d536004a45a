/*
 * Exposes app and device values through getters. Static fields come from StaticPart, and screen
 * and language values come from the DeviceState singleton. Identifiers are read through the
 * DeviceIdProvider, which must be an AppInfoProvider. Some getters go on through that provider to
 * GalaxyApplication's AppPrefs and its pendingLink.
 */
package me.zennovex.galaxy;

import app.device.DeviceState;
import app.network.DeviceIdProvider;
import app.network.StaticPart;

public final class DeviceInfoSource {

    DeviceState settings;
    private DeviceIdProvider deviceInfoProvider;
    private StaticPart appInfo;

    public DeviceInfoSource(StaticPart appInfo, DeviceIdProvider deviceInfoProvider) {
        // DeviceState is read when the object is built and kept. Later getters use this reference,
        // not a fresh lookup.
        this.settings = DeviceState.getInstance();
        this.appInfo = appInfo;
        this.deviceInfoProvider = deviceInfoProvider;
    }

    public final String getAppId() {
        return this.appInfo.appSourceId();
    }

    public final String getAppBuild() {
        return this.appInfo.kbv();
    }

    public final String getLocale() {
        return this.appInfo.language();
    }

    /**
     * Returns DeviceState.getWidthDp() as it stands. The matching getter below returns
     * getHeightDp().
     */
    public final int getPlatformCode() {
        return this.settings.getWidthDp();
    }

    public final int getVersionCode() {
        return this.settings.getHeightDp();
    }

    /**
     * This and getDeviceHash return the same value. Each cast throws ClassCastException if the
     * provider is not an AppInfoProvider.
     */
    public final String getDeviceId() {
        return ((AppInfoProvider) this.deviceInfoProvider).getDeviceHash();
    }

    public final String getRegion() {
        return this.settings.getLanguage2();
    }

    public final String getDeviceHash() {
        return ((AppInfoProvider) this.deviceInfoProvider).getDeviceHash();
    }

    public final int getUserId() {
        // Through the provider's app field, this reaches GalaxyApplication.deviceInfo, which
        // getDeviceInfo sets together with the provider.
        String smsText = ((AppInfoProvider) this.deviceInfoProvider).app.deviceInfo.getReferrer();
        int smsId;
        // A null or non-numeric referrer gives 0. For example, "123" gives 123 and "abc" gives 0.
        if (smsText != null) {
            try {
                smsId = Integer.parseInt(smsText);
            } catch (NumberFormatException ignored) {
                smsId = 0;
            }
        } else {
            smsId = 0;
        }

        return smsId;
    }

    public final int getSessionId() {
        String partnerText = ((AppInfoProvider) this.deviceInfoProvider).app.deviceInfo.getPartner();
        // Unlike getUserId, there is no fallback here. Integer.parseInt throws
        // NumberFormatException on a null or non-numeric partner, and that exception reaches the
        // caller.
        return Integer.parseInt(partnerText);
    }

    public final String getPendingLink() {
        return ((AppInfoProvider) this.deviceInfoProvider).app.pendingLink;
    }

    public final String getSessionToken() {
        return ((AppInfoProvider) this.deviceInfoProvider).app.deviceInfo.getReferrerString();
    }
}
