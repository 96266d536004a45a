/*
 * Supplies a ShapeDrawable with a horizontal LinearGradient spanning its current width, built
 * again on each resize from fixed colours and stop positions and repeated beyond the ends.
 */
package app.widget;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

final class GradientShaderFactory extends ShapeDrawable.ShaderFactory {
    final int[] colors;
    final float[] positions;

    GradientShaderFactory(int[] colors, float[] positions) {
        this.colors = colors;
        this.positions = positions;
    }

    @Override
    public final Shader resize(int width, int height) {
        return new LinearGradient(0.0f, 0.0f, width, 0.0f, this.colors, this.positions, Shader.TileMode.REPEAT);
    }
}
