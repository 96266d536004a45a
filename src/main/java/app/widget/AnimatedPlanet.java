/*
 * Shows the sprites of a named scene from an AnimationSet and swaps them in only when all are
 * loaded. For a non-empty scene name, setHandler posts a message carrying this element. setScene
 * selects activeChildren and phase. onBitmapReady promotes the active sprites once each has state
 * 2 and calls play, which sets mode 4 and starts the animated ones. The children are drawn in the
 * one pass that phase selects, and only while mode is 4.
 */
package app.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import app.config.PlanetConfig;
import sprites.AnimatedPlanetObject;
import sprites.Sprite;
import me.zennovex.galaxy.views.planetview.PlanetElement;

public final class AnimatedPlanet extends PlanetElement {
    /**
     * Source of named scenes for setScene; while this is null, setScene only records the name.
     */
    public AnimationSet animations;
    /**
     * Sprites of the selected scene, or null if no scene matched; they replace children only after
     * each one reports state 2 in onBitmapReady.
     */
    public ArrayList activeChildren;
    /**
     * Selects the draw pass for the children: -1 content, 0 foreground, 1 overlay. setScene copies
     * it from the scene.
     */
    public int phase = 0;
    public String sceneName;

    public AnimatedPlanet(PlanetConfig config) {
        this.index = config.index;
        this.name = config.name;
        this.offsetX = config.offsetX;
        // maxOffsetX receives the config's offsetY, and drawChildren uses it as the vertical
        // translation.
        this.maxOffsetX = config.offsetY;
        this.sceneName = config.sceneName;
        new Paint(6);
    }

    private void drawChildren(Canvas canvas) {
        // save and restore keep the offset translation from affecting later drawing on the same
        // canvas.
        canvas.save();
        canvas.translate(this.offsetX, this.maxOffsetX);
        if (this.mode == 4) {
            for (int i = 0; i < this.children.size(); i++) {
                ((Sprite) this.children.get(i)).draw(canvas);
            }
        }
        canvas.restore();
    }

    @Override
    public final void drawBackground(Canvas canvas) {
    }

    @Override
    public final void drawContent(Canvas canvas) {
        if (this.phase == -1) {
            drawChildren(canvas);
        }
    }

    @Override
    public final void drawForeground(Canvas canvas) {
        if (this.phase == 0) {
            drawChildren(canvas);
        }
    }

    @Override
    public final void drawOverlay(Canvas canvas) {
        if (this.phase == 1) {
            drawChildren(canvas);
        }
    }

    @Override
    public final int getType() {
        return 2;
    }

    @Override
    public final void onBitmapReady() {
        // Counts sprites not yet at state 2. For example, three active sprites with two ready
        // leave size 1, so nothing is swapped and the swap waits for a later call.
        int size = this.activeChildren.size();
        for (int i = 0; i < this.activeChildren.size(); i++) {
            if (((Sprite) this.activeChildren.get(i)).state == 2) {
                size--;
            }
        }
        if (size == 0) {
            this.children = this.activeChildren;
            // Rebuilt from the new children so that play starts only this scene's animated
            // sprites.
            this.animatedChildren.clear();
            for (int i = 0; i < this.children.size(); i++) {
                Sprite sprite = (Sprite) this.children.get(i);
                if (sprite instanceof AnimatedPlanetObject) {
                    this.animatedChildren.add((AnimatedPlanetObject) sprite);
                }
            }
            play();
        }
        // Runs on every call, ready or not, and measures whatever children currently holds.
        invalidateLayout();
    }

    @Override
    public final void setHandler(Handler handler) {
        if (this.sceneName != null && this.sceneName.length() > 0) {
            this.mode = 3;
            // The message carries index as arg1 and this element as obj.
            Message.obtain(handler, 20101987, this.index, 0, this).sendToTarget();
        }
    }

    @Override
    public final void invalidateLayout() {
        // Bounds end as the union of every child's measured bounds, or empty when there are no
        // children.
        this.bounds.setEmpty();
        for (int i = 0; i < this.children.size(); i++) {
            Sprite sprite = (Sprite) this.children.get(i);
            sprite.measure();
            this.bounds.union(sprite.bounds);
        }
    }

    @Override
    public final void rescale(float f) {
        super.rescale(f);
        // While a scene loads, activeChildren can differ from children, so it is rescaled
        // separately; it is null when no scene matched.
        if (this.activeChildren == null) {
            return;
        }
        for (int i = 0; i < this.activeChildren.size(); i++) {
            ((Sprite) this.activeChildren.get(i)).rescale(f);
        }
    }

    public final void play() {
        this.mode = 4;
        for (int i = 0; i < this.animatedChildren.size(); i++) {
            ((AnimatedPlanetObject) this.animatedChildren.get(i)).start();
        }
        // Resolving the scene again rescales and reattaches its sprites and refreshes phase and
        // layout.
        setScene(this.sceneName);
    }

    public final void setScene(String name) {
        if (this.sceneName != null) {
            this.sceneName.equals(name);
        }
        this.sceneName = name;
        if (this.animations != null) {
            ArrayList list;
            // A missing scene leaves activeChildren null and returns before phase and layout are
            // updated.
            Scene scene = (Scene) this.animations.scenes.get(name);
            if (scene == null) {
                list = null;
            } else {
                list = scene.children;
            }
            this.activeChildren = list;
            if (this.activeChildren == null) {
                return;
            }
            for (int i = 0; i < this.activeChildren.size(); i++) {
                Sprite sprite = (Sprite) this.activeChildren.get(i);
                if (sprite != null) {
                    sprite.rescale(this.scale);
                    sprite.attach(this);
                }
            }
            Scene current = (Scene) this.animations.scenes.get(name);
            this.phase = current != null ? current.phase : 0;
            invalidateLayout();
        }
    }
}
