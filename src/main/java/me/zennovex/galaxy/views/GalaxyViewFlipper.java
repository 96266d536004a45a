/*
 * A ViewFlipper that catches an IllegalArgumentException thrown by the superclass while detaching
 * from the window and only stops flipping instead.
 */
package me.zennovex.galaxy.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class GalaxyViewFlipper extends ViewFlipper {
    public GalaxyViewFlipper(Context context, AttributeSet attr) {
        super(context, attr);
    }


    @Override
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            stopFlipping();
        }
    }
}
