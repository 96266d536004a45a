// Stand-in: Facebook's Open Graph share model was dropped from the SDK before the served
// facebook-common 16; app.measurement.AppUtils.toJsonValue still reads one. Called members only.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.Set;

public abstract class ShareOpenGraphValueContainer {
    /**
     * Never filled here, so get gives null. The SDK's class holds its builder's values.
     */
    private final Bundle bundle = new Bundle();

    public Object get(String key) {
        return bundle.get(key);
    }

    public Set<String> keySet() {
        return bundle.keySet();
    }
}
