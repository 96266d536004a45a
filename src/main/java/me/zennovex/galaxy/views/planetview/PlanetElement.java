/*
 * Holds a list of sprite children, keeps the union of their bounds, and shifts them horizontally
 * by offsetX. addChild replaces any child with the same id and keeps a separate list of animated
 * children for cancelAnimations. startAnimation fits quadratic coefficients for moving offsetX to
 * a target and sets state to 1. rescale converts positions, bounds and children to a new scale
 * factor. Subclasses supply four draw passes, a type code and layout invalidation.
 */
package me.zennovex.galaxy.views.planetview;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;

import app.callback.BitmapCallback;

import sprites.AnimatedPlanetObject;
import sprites.PlanetRect;
import sprites.Sprite;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public abstract class PlanetElement implements BitmapCallback {
    /**
     * addChild keeps at most one sprite per id here.
     */
    public ArrayList children = null;
    /**
     * The AnimatedPlanetObject subset of children, which addChild keeps in step.
     */
    public ArrayList animatedChildren = null;
    public String name;
    /**
     * Horizontal position: each edge is offsetX plus bounds.left or bounds.right.
     */
    public float offsetX;
    /**
     * startAnimation reads this as the starting velocity, and rescale scales it along with
     * offsetX.
     */
    public float maxOffsetX;
    /**
     * Union of the children's bounds. addChild grows it but never shrinks it, even when a child is
     * replaced.
     */
    public RectF bounds;
    public int index;
    /**
     * 0 after construction and 1 once startAnimation has run.
     */
    public int state;
    public long animStartTime;
    public float animStartX;
    public float animStartVelocity;
    public float animTargetX;
    public float animTargetVelocity;
    public float animDuration;
    /**
     * Quadratic and linear coefficients chosen by startAnimation.
     */
    protected double animCoeffA;
    protected double animCoeffB;
    protected double animDistance;
    protected PlanetRect scratchRect;
    /**
     * rescale divides by this value, so it must stay nonzero.
     */
    public float scale = 1f;
    public int mode = 1;
    // Children are drawn in the order of their density.
    protected final Comparator childComparator = new Comparator() {
        @Override
        public int compare(Object a, Object b) {
            return Float.compare(((Sprite) a).density, ((Sprite) b).density);
        }
    };

    public PlanetElement() {
        state = 0;
        children = new ArrayList();
        animatedChildren = new ArrayList();
        new HashMap();
        scratchRect = new PlanetRect();
        bounds = new RectF();
    }

    public final void addChild(Sprite sprite) {
        // The sprite is scaled first so its bounds match the element's scale before they join the
        // union.
        sprite.rescale(scale);
        // Only the first child with the same id is removed. If it is animated, it is also reset
        // and dropped from animatedChildren.
        for (int i = 0; i < children.size(); i++) {
            Sprite child = (Sprite) children.get(i);
            if (child.id == sprite.id) {
                if (child instanceof AnimatedPlanetObject) {
                    ((AnimatedPlanetObject) child).reset();
                    animatedChildren.remove(child);
                }
                children.remove(child);
                break;
            }
        }

        children.add(sprite);

        if (sprite instanceof AnimatedPlanetObject) {
            animatedChildren.add((AnimatedPlanetObject) sprite);
        }

        // RectF.isEmpty is true for the fresh zero rect, so the first child sets bounds rather
        // than forming a union that would pull in the origin.
        if (bounds.isEmpty()) {
            bounds.set(sprite.bounds);
        } else {
            bounds.union(sprite.bounds);
        }

        invalidateLayout();
    }

    public final float getLeftEdge() {
        return offsetX + bounds.left;
    }

    public final float getRightEdge() {
        return offsetX + bounds.right;
    }

    // Fits parabola coefficients that carry the offset from its current value to targetX.
    public final void startAnimation(float targetX, float targetVelocity, float initialVelocity, long duration) {
        animTargetX = targetX;
        animStartX = offsetX;
        animTargetVelocity = targetVelocity;
        // The start velocity comes from maxOffsetX, not from a parameter.
        animStartVelocity = maxOffsetX;

        animDuration = duration;
        // A negative duration falls back to 600.
        if (duration < 0) {
            animDuration = 600;
        }

        animDistance = animTargetX - animStartX;
        double as = initialVelocity;
        // A negative initialVelocity means one is derived: 40·scale when the distance is larger
        // than that, otherwise half the distance. With scale 1, a distance of 100 gives 40 and a
        // distance of 30 gives 15.
        if (as < 0) {
            if (Math.abs(animDistance) > scale * 40) {
                as = scale * 40;
            } else {
                as = Math.abs(animDistance) / 2;
            }
        }

        // The 0.1 floor keeps vf/as and 4·as from dividing by zero.
        if (as < 0.1) {
            as = 0.1;
        }

        double distance = animTargetX - (double) animStartX;

        // vf is the start velocity minus the target velocity. A positive vf is added to as, so
        // vf/as stays below 1 and the square root below stays real.
        double vf = -((double) animTargetVelocity - animStartVelocity);
        if (vf > 0) {
            as += vf;
        }

        // With distance 100, as 40 and vf 0, q is 1, a is 1.6 and b is 0.
        double q = Math.sqrt(1 - vf / as);
        double a = (1 + q) * as * 2 / distance;
        double b = (1 - q) * as * 2 / distance;

        // a1 = -a²/(4as), so a1·x²+a·x peaks at the value as at x = -a/(2a1). In the example a1 is
        // -0.016 and the peak is 40 at x = 50.
        double a1 = -a * a / (4 * as);
        double a2 = -b * b / (4 * as);
        double t0 = -a / (2 * a1) + animStartX;

        // For a nonzero distance, t0 equals animStartX + distance/(1+q), which lies in range
        // because q ≥ 0. A zero distance makes a infinite and t0 NaN, so the b root is used
        // instead, with NaN values set to 0.
        if (!(t0 >= Math.min(animStartX, animStartX + distance) && t0 <= Math.max(animStartX, animStartX + distance))) {
            if(Double.isNaN(b)) b = 0;
            if(Double.isNaN(a2)) a2 = 0;

            a1 = a2;
            a = b;
        }

        animCoeffA = a1;
        animCoeffB = a;

        state = 1;
        animStartTime = System.currentTimeMillis();
    }

    /**
     * Positions scale proportionally: an offsetX of 100 at scale 1 becomes 200 at scale 2. Each
     * child is given the new scale directly.
     */
    public void rescale(float newScale) {
        float oldScale = scale;
        scale = newScale;
        offsetX = offsetX / oldScale * newScale;
        maxOffsetX = maxOffsetX / oldScale * newScale;
        bounds.set(newScale * bounds.left / oldScale,
                newScale * bounds.top / oldScale,
                newScale * bounds.right / oldScale,
                newScale * bounds.bottom / oldScale);

        for (int i = 0; i < children.size(); i++) {
            ((Sprite) children.get(i)).rescale(newScale);
        }
    }

    public abstract void setHandler(Handler handler);

    /**
     * Cancels each animated child but keeps the list.
     */
    public void cancelAnimations() {
        for (int i = 0; i < animatedChildren.size(); i++) {
            ((AnimatedPlanetObject) animatedChildren.get(i)).cancel();
        }
    }

    public abstract void drawContent(Canvas canvas);

    public abstract void drawBackground(Canvas canvas);

    public abstract void drawForeground(Canvas canvas);

    public abstract void drawOverlay(Canvas canvas);

    /**
     * PlanetGestureListener passes this code to onItemSelected, and EmptyPlanetElement returns 0.
     */
    public abstract int getType();

    public abstract void invalidateLayout();

    @Override
    public final String toString() {
        // Formats the element as name[offsetX].
        return name + "[" + offsetX + "]";
    }

}
