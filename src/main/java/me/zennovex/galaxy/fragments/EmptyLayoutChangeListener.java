/*
 * A layout change listener whose callback does nothing with any change it receives.
 */
package me.zennovex.galaxy.fragments;

import android.view.View;

final class EmptyLayoutChangeListener implements View.OnLayoutChangeListener {
    @Override
    public final void onLayoutChange(View view, int a, int b, int c, int d, int e, int f, int g, int h) {
    }
}
