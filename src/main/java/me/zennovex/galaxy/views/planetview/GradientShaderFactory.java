/*
 * Builds a vertical linear gradient from y 0 to the given height, ignoring the width, using the
 * stored colours and stops with REPEAT tiling. The arrays are kept by reference.
 */
package me.zennovex.galaxy.views.planetview;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

public final class GradientShaderFactory extends ShapeDrawable.ShaderFactory {
    final int[] colors;
    final float[] positions;

    public GradientShaderFactory(int[] gradColors, float[] gradRatios) {
        colors = gradColors;
        positions = gradRatios;
    }

    public final Shader resize(int w, int h) {
        return new LinearGradient(0, 0, 0, h, colors, positions, Shader.TileMode.REPEAT);
    }
}
