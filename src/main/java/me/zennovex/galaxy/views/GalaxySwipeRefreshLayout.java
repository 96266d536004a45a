/*
 * A SwipeRefreshLayout that places its spinner by the theme's action bar height and lets a
 * ScrollStateProvider decide whether the child can scroll up. It stops intercepting a drag once
 * the drag moves sideways past the touch slop. That sideways state lasts from one down event until
 * the next.
 */
package me.zennovex.galaxy.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callbacks.ScrollStateProvider;

import me.zennovex.galachat.R;
import me.zennovex.galaxy.fragments.BrowserFragment;

public class GalaxySwipeRefreshLayout extends SwipeRefreshLayout {
    private int touchSlop;
    private float downX;
    private boolean interceptingScroll;
    private ScrollStateProvider scrollCallback;

    public GalaxySwipeRefreshLayout(Context context, AttributeSet attributes) {
        super(context, attributes);
        TypedValue tv = new TypedValue();
        // Fallback of 56, used directly as pixels, when the theme has no actionBarSize.
        int actionBarHeight = 56;
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // complexToDimensionPixelOffset returns pixels, whatever the variable name says.
            int actionBarHeightDp = TypedValue.complexToDimensionPixelOffset(tv.data, metrics);
            actionBarHeight = actionBarHeightDp;
        }
        // The spinner starts at the bar height and ends at twice that height, for example 56 to
        // 112.
        setProgressViewOffset(false, actionBarHeight, actionBarHeight * 2);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean canChildScrollUp() {
        // The provider is cast to BrowserFragment, so any other implementation set here throws
        // ClassCastException.
        if (scrollCallback != null) {
            return ((BrowserFragment) scrollCallback).isWebScrolled();
        }
        return super.canChildScrollUp();
    }

    // Once a drag moves sideways past the touch slop, it is left to the children.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Each new down event resets the sideways state.
                interceptingScroll = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float xDiff = Math.abs(x - downX);
                // With a slop of 24 and a down at x 100, a move to x 130 (a difference of 30)
                // stops interception until the next down event.
                if (interceptingScroll || xDiff > touchSlop) {
                    interceptingScroll = true;
                    return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    public void setScrollCallback(ScrollStateProvider scrollCallback) {
        this.scrollCallback = scrollCallback;
    }
}
