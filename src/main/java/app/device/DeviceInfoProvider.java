/*
 * Implements DynamicPartSource by reading every value from the shared DeviceState singleton.
 * Results reflect whatever DeviceState's setters have stored by the time each method is called.
 */
package app.device;

import app.network.DynamicPartSource;

public final class DeviceInfoProvider implements DynamicPartSource {
    /**
     * getInstance creates the singleton lazily, so values stay at DeviceState defaults until its
     * setters run.
     */
    DeviceState deviceState = DeviceState.getInstance();

    @Override // app.network.DynamicPartSource
    public final int actionBarHeight() {
        // Returns DeviceState's carrier code, which is 0 until setCarrier is called.
        return this.deviceState.getCarrierCode();
    }

    @Override // app.network.DynamicPartSource
    public final int deviceWidth() {
        return this.deviceState.getWidthDp();
    }

    @Override // app.network.DynamicPartSource
    public final int deviceHeight() {
        return this.deviceState.getHeightDp();
    }

    @Override // app.network.DynamicPartSource
    public final String orientation() {
        return this.deviceState.getCarrierName();
    }

    @Override // app.network.DynamicPartSource
    public final float screenDpi() {
        return this.deviceState.getDensity();
    }

    @Override // app.network.DynamicPartSource
    public final int keyboardHeight() {
        return this.deviceState.getMaxDimension();
    }

    @Override // app.network.DynamicPartSource
    public final String userAgent() {
        return this.deviceState.getUserAgent();
    }
}
