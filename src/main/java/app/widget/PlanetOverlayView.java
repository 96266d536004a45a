/*
 * Builds and draws a planet overlay from an Element configuration. It combines a level-dependent
 * background, an optional crown or star, an optional smile badge, a blinking glow group, an
 * optional top sprite and a shared sparkle effect. The constructor copies the configuration,
 * builds the glow sprites, then calls setLevelSprite, setCrown and setSmile in that order.
 * Replacement children wait in pendingSprites until onBitmapReady finds every one in state 2,
 * after which mode moves from 3 to 4 and invalidateLayout recomputes the bounds that the draw
 * passes rely on. The static baseGroup must be assigned before any instance is constructed,
 * because the constructor reads its bounds, and createSparkleEffect must run before an overlay
 * with sparkles is drawn.
 */
package app.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import app.config.Element;
import me.zennovex.galaxy.views.planetview.LoadRequest;
import me.zennovex.galaxy.views.planetview.PlanetElement;
import me.zennovex.galaxy.views.planetview.PlanetViewState;
import sprites.AnimatedPlanetObject;
import sprites.BlinkSprite;
import sprites.FrameSprite;
import sprites.Sprite;
import sprites.SpriteGroup;

public final class PlanetOverlayView
        extends PlanetElement {
    /**
     * Shared placeholder group: it seeds each instance's bounds, is drawn instead of the children
     * until mode 4, and its top edge positions the crown before mode 4.
     */
    public static SpriteGroup baseGroup;
    /**
     * Assigned as the pedestal by setLevelSprite only for tier 0 with a level at or below -100.
     */
    public static BitmapTarget defaultBackdrop;
    /**
     * One instance shared by every overlay; each overlay with hasSparkles ticks it in
     * cancelAnimations and draws it last in drawForeground.
     */
    public static FrameSprite sparkleEffect;
    public static BitmapTarget ringSprite;
    public static BitmapTarget glowSprite;
    /**
     * The tier is the index of the highest threshold not above the clamped absolute level, e.g.
     * 700 gives tier 1 (at least 500, below 1000); values under 100 give no tier.
     */
    public static final int[] THRESHOLDS = new int[]{100, 500, 1000, 5000, 10000};
    // Per-frame offsets of the sparkle animation
    public static final int[] SPARKLE_X = {0, 0, -40, -43, -50, -48, -38, -20, 10, 26, 35, 33, 30};
    /**
     * Both offset tables need at least 13 entries, one per frame built by createSparkleEffect.
     */
    public static final int[] SPARKLE_Y = {1000, 1000, 54, 52, 44, 36, 26, 22, 26, 34, 44, 50, 52};
    /**
     * Union of child sprite bounds only, kept apart from the inherited bounds that also take in
     * the background, crown and smile; its height is the default crown lift.
     */
    private final RectF boundsRect;
    /**
     * While true, the blink sprites are drawn and ticked and the smile is hidden; cancelAnimations
     * clears it 10 s after setAnimating(true).
     */
    public boolean animating = false;
    /**
     * Drawn in drawOverlay; its phase 1 or 2, combined with incomingHidden or outgoingHidden,
     * suppresses the background and foreground passes.
     */
    public ParticleField overlayAnimation;
    public PlanetViewState viewState;
    public LoadRequest overlayHost;
    /**
     * 0 none, 1 crown, 2 star, as set by setCrown; type 1 takes crownOffsetLarge and any other
     * value takes crownOffsetSmall.
     */
    public int crownType = 0;
    public float crownOffsetLarge = (0f);
    public float crownOffsetSmall = (0f);
    // Bit flags that hide parts of the overlay
    public int layoutFlags;
    public boolean outgoingHidden;
    public boolean hasSparkles = false;
    public boolean incomingHidden;
    /**
     * Replacement children; null means no swap is waiting.
     */
    public java.util.ArrayList pendingSprites;
    public BitmapTarget crownOrStar;
    /**
     * When set, it stands in for children of type -1 and 1 when drawing, overrides both computed
     * rectangles and forces the crown offset to zero.
     */
    public BitmapTarget pedestal;

    public BitmapTarget smileSprite;
    /**
     * Set by setAnimating(true) and compared against the current time in cancelAnimations.
     */
    public long startTime;
    public Sprite background;
    Sprite topSprite = null;
    private Paint paint;
    /**
     * The ring group followed by three blink sprites, drawn only while animating; separate from
     * the inherited children list.
     */
    private java.util.ArrayList sprites;

    public PlanetOverlayView(Element element) {
        super();
        int index = element.slot;
        String label = element.label;
        this.index = index;
        this.name = label;
        this.boundsRect = new RectF();
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        this.sprites = new java.util.ArrayList();

        // The first entry wraps the shared ring bitmap in a group; it has no blink timing.
        Sprite sprite = new SpriteGroup();
        BitmapTarget bitmapTarget = PlanetOverlayView.ringSprite;
        sprite.addChild(bitmapTarget);
        sprite.update();
        this.sprites.add(sprite);
        // The three glow blinks differ only in x offset (0, 8, 16) and startTime (0, 150, 300), so
        // they fire in sequence; each shares period 1700, duration 150 and repeat 5.
        BlinkSprite blinkSprite = new BlinkSprite();
        blinkSprite.rescale(this.scale);
        bitmapTarget = PlanetOverlayView.glowSprite;
        blinkSprite.addChild(bitmapTarget);
        blinkSprite.posX = (0.0f);
        blinkSprite.posY = (0.0f);
        blinkSprite.velocityX = (0.0f);
        blinkSprite.velocityY = (-3.0f);
        blinkSprite.startTime = 0;
        blinkSprite.period = 1700;
        blinkSprite.duration = 150;
        blinkSprite.repeat = 5;
        blinkSprite.update();
        this.sprites.add(blinkSprite);

        blinkSprite = new BlinkSprite();
        blinkSprite.rescale(this.scale);
        bitmapTarget = PlanetOverlayView.glowSprite;
        blinkSprite.addChild(bitmapTarget);
        float offset = (8.0f);
        blinkSprite.setOffset(offset, 0.0f);
        blinkSprite.posX = (offset);
        blinkSprite.posY = 0.0f;
        blinkSprite.velocityX = (offset);
        blinkSprite.velocityY = (-3.0f);
        blinkSprite.startTime = 150;
        blinkSprite.period = 1700;
        blinkSprite.duration = 150;
        blinkSprite.repeat = 5;
        blinkSprite.update();
        this.sprites.add(blinkSprite);

        blinkSprite = new BlinkSprite();
        blinkSprite.rescale(this.scale);
        bitmapTarget = PlanetOverlayView.glowSprite;
        blinkSprite.addChild(bitmapTarget);
        offset = (16.0f);
        blinkSprite.setOffset(offset, 0.0f);
        blinkSprite.posX = (offset);
        blinkSprite.posY = 0.0f;
        blinkSprite.velocityX = (offset);
        blinkSprite.velocityY = (-3.0f);
        blinkSprite.startTime = 300;
        blinkSprite.period = 1700;
        blinkSprite.duration = 150;
        blinkSprite.repeat = 5;
        blinkSprite.update();
        this.sprites.add(blinkSprite);
        // offsetX and maxOffsetX are the x and y translation applied by every draw pass.
        this.offsetX = element.posX;
        this.maxOffsetX = (0.0f);
        this.layoutFlags = element.count;

        crownOffsetLarge = element.offsetX;
        crownOffsetSmall = element.offsetY;

        hasSparkles = element.visible;
        new HashMap<>();
        boundsRect.setEmpty();
        // Both rectangles start from baseGroup's bounds so the overlay has a size before any
        // children load.
        boundsRect.set(PlanetOverlayView.baseGroup.bounds);
        bounds.setEmpty();
        bounds.set(PlanetOverlayView.baseGroup.bounds);

        // Order matters: setCrown lifts the crown by boundsRect.height(), which here is still
        // baseGroup's height, since setBackground unions only into bounds.
        setLevelSprite(element.index, element.group);
        setCrown(element.kind, element.tag);
        setSmile(element.mode);
    }

    /**
     * Replaces the shared effect for all overlays. bitmaps needs at least two entries: frames 6 to
     * 9 use bitmaps[1] and the rest bitmaps[0]. Thirteen frames at 50 ms each give one 650 ms
     * cycle.
     */
    public static void createSparkleEffect(Bitmap[] bitmaps) {
        FrameSprite frameSprite = new FrameSprite();
        frameSprite.delays = new int[13];
        frameSprite.loopMode = 2;
        for (int i = 0; i < 13; i++) {
            frameSprite.addFrame(i >= 6 && i <= 9 ? bitmaps[1] : bitmaps[0], SPARKLE_X[i], SPARKLE_Y[i], 3);
            frameSprite.delays[i] = 50;
        }
        frameSprite.start();
        sparkleEffect = frameSprite;
    }

    @Override
    public final void onBitmapReady() {
        if (this.pendingSprites != null) {
            // remaining counts pending entries not in state 2; with 3 pending and 2 of them in
            // state 2 it ends at 1, and the swap waits for a later call.
            int remaining = this.pendingSprites.size();
            for (int i = 0; i < this.pendingSprites.size(); i++) {
                if (((Sprite) this.pendingSprites.get(i)).state == 2) {
                    remaining--;
                }
            }

            if (remaining == 0) {
                // A current child with a pending sprite of the same type is removed, and its
                // active flag passes to the replacement; animated ones also leave
                // animatedChildren.
                Iterator iterator = this.children.iterator();
                while (iterator.hasNext()) {
                    Sprite sprite = (Sprite) iterator.next();
                    boolean replaced = false;
                    for (int i = 0; i < this.pendingSprites.size(); i++) {
                        Sprite pending = (Sprite) this.pendingSprites.get(i);
                        if (sprite.type == pending.type) {
                            pending.active = sprite.active;
                            iterator.remove();
                            if (sprite instanceof AnimatedPlanetObject) {
                                this.animatedChildren.remove(sprite);
                            }
                            replaced = true;
                            break;
                        }
                    }

                    // Children of type -1 or 1 with no replacement are dropped as well; other
                    // types survive the swap.
                    if (!replaced) {
                        int type = sprite.type;
                        if (type == -1 || type == 1) {
                            iterator.remove();
                        }
                    }
                }

                // Replacements go after the survivors; invalidateLayout re-sorts the list below.
                this.children.addAll(this.pendingSprites);

                // Each FrameSprite in the merged list is registered and started; the cast assumes
                // FrameSprite is an AnimatedPlanetObject.
                for (int i = 0; i < this.children.size(); i++) {
                    Sprite sprite = (Sprite) this.children.get(i);
                    if (sprite instanceof FrameSprite) {
                        ArrayList animated = this.animatedChildren;
                        AnimatedPlanetObject animatedPlanetObject = (AnimatedPlanetObject) sprite;
                        animated.add(animatedPlanetObject);
                        animatedPlanetObject.start();
                    }
                }

                // Clearing the list lets the mode check below run in the same call.
                this.pendingSprites = null;
            }
        }

        // Mode moves from 3 to 4 only when the list is non-empty and every child is in state 2;
        // mode 4 is what switches drawing and layout from baseGroup to the children.
        if (this.pendingSprites == null && this.mode != 4) {
            int remaining = this.children.size();
            for (int i = 0; i < this.children.size(); i++) {
                if (((Sprite) this.children.get(i)).state == 2) {
                    remaining--;
                }
            }

            if (remaining == 0 && this.children.size() != 0 && this.mode == 3) {
                this.mode = 4;
                this.invalidateLayout();
            }
        }

        // Top and background frame sprites are restarted only from playState 0 or 2, so one
        // already playing keeps its place.
        Sprite top = this.topSprite;
        if (top != null && top instanceof FrameSprite) {
            FrameSprite frameSprite = (FrameSprite) top;
            int playState = frameSprite.playState;
            if (playState == 0 || playState == 2) {
                frameSprite.start();
            }
        }

        Sprite background = this.background;
        if (background != null && background instanceof FrameSprite) {
            FrameSprite frameSprite = (FrameSprite) background;
            int playState = frameSprite.playState;
            if (playState == 0 || playState == 2) {
                frameSprite.start();
            }
        }

        // Layout is recomputed on every call, whether or not anything was swapped.
        invalidateLayout();
    }

    @Override
    public final void drawBackground(Canvas canvas) {
        ParticleField animation = overlayAnimation;
        if (animation != null && (incomingHidden && animation.phase == 1 || outgoingHidden && animation.phase == 2)) {
            return;
        }

        // Drawn under the same translation as the foreground unless flag 8 is set.
        if (background != null && (layoutFlags & 8) == 0) {
            canvas.save();
            canvas.translate(offsetX, maxOffsetX);
            background.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public final void drawContent(Canvas canvas) {
    }

    /**
     * Draw order is level children or baseGroup, crown, smile, blink sprites, top sprite, then
     * sparkles, so later items cover earlier ones.
     */
    @Override
    public final void drawForeground(Canvas canvas) {
        ParticleField animation = overlayAnimation;
        if (animation != null && (incomingHidden && animation.phase == 1 || outgoingHidden && animation.phase == 2)) {
            return;
        }

        canvas.save();
        canvas.translate(offsetX, maxOffsetX);
        // Only active children are drawn, and only in mode 4; before that baseGroup is the
        // placeholder, and bit 4 hides both.
        if (mode == 4 && (layoutFlags & 4) == 0) {
            for (int i = 0; i < children.size(); i++) {
                Sprite sprite = (Sprite) children.get(i);
                if (sprite.active) {
                    BitmapTarget pedestal = this.pedestal;
                    if (pedestal != null) {
                        int type = sprite.type;
                        // With a pedestal these sprites are replaced by it
                        if (type == -1 || type == 1) {
                            // Type -1 children are skipped, and the pedestal is drawn in place of
                            // each type 1 child.
                            if (type == 1) {
                                pedestal.draw(canvas, paint);
                            }
                            continue;
                        }
                    }

                    sprite.draw(canvas);
                }
            }
        } else if ((layoutFlags & 4) == 0) {
            baseGroup.draw(canvas);
        }

        BitmapTarget bitmapTarget = crownOrStar;
        if (bitmapTarget != null) {
            int flags = layoutFlags;
            // The crown is hidden only when both 0x10 and 0x20 are set; either bit alone leaves it
            // drawn.
            if ((flags & 0x10) == 0 || (flags & 0x20) == 0) {
                bitmapTarget.draw(canvas, paint);
            }
        }

        if (this.smileSprite != null && (layoutFlags & 0x40) == 0 && !this.animating) {
            this.smileSprite.draw(canvas, paint);
        }

        if (this.animating) {
            for (int i = 0; i < sprites.size(); ++i) {
                Sprite sprite = (Sprite) sprites.get(i);
                sprite.draw(canvas);
            }
        }

        Sprite sprite = topSprite;
        if (sprite != null) {
            sprite.draw(canvas);
        }

        if (hasSparkles && (layoutFlags & 0x80) == 0) {
            sparkleEffect.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Unlike the other passes, this one ignores incomingHidden and outgoingHidden.
     */
    @Override
    public final void drawOverlay(Canvas canvas) {
        if (overlayAnimation != null) {
            canvas.save();
            canvas.translate(offsetX, maxOffsetX);
            overlayAnimation.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public final int getType() {
        return 1;
    }

    /**
     * Switches to mode 2 and posts a message carrying this element's index as arg1 and the element
     * itself as obj; sendToTarget hands it to the handler's queue rather than running it here.
     */
    @Override
    public final void setHandler(Handler handler) {
        mode = 2;
        Message.obtain(handler, 19101987, this.index, 0, this).sendToTarget();
    }

    @Override
    public final void invalidateLayout() {
        bounds.setEmpty();
        // Sorting with childComparator also fixes the order in which drawForeground paints the
        // children.
        Collections.sort(this.children, this.childComparator);
        // Outside mode 4 boundsRect keeps its earlier value, at first baseGroup's bounds.
        if (mode == 4) {
            this.boundsRect.setEmpty();
        }

        if ((layoutFlags & 4) == 0 && mode == 4) {
            BitmapTarget pedestal;
            for (int i = 0; i < this.children.size(); ++i) {
                Sprite sprite = (Sprite) this.children.get(i);
                // Each child is updated before its bounds are read.
                sprite.update();
                if (this.bounds.isEmpty()) {
                    this.bounds.set(sprite.bounds);
                } else {
                    this.bounds.union(sprite.bounds);
                }

                if (this.boundsRect.isEmpty()) {
                    this.boundsRect.set(sprite.bounds);
                } else {
                    this.boundsRect.union(sprite.bounds);
                }
            }

            // A pedestal replaces both unions outright rather than adding to them.
            pedestal = this.pedestal;
            if (pedestal != null) {
                this.bounds.set(pedestal.bounds);
                this.boundsRect.set(this.pedestal.bounds);
            }
        }

        Sprite top = this.topSprite;
        // The top sprite counts toward the bounds only when bit 4 is set.
        if (top != null && (layoutFlags & 4) != 0) {
            top.update();
            this.boundsRect.union(this.topSprite.bounds);
            this.bounds.union(this.topSprite.bounds);
        }

        Sprite background = this.background;
        // The background widens only bounds, never boundsRect, so it does not change the default
        // crown lift.
        if (background != null && (layoutFlags & 8) == 0) {
            this.bounds.union(background.bounds);
        }

        BitmapTarget crown = this.crownOrStar;
        placement:
        {
            if (crown != null) {
                int flags = layoutFlags;
                // In mode 4 the crown is lifted by its stored offset, or by boundsRect's height
                // when the offset is 0 or a pedestal is set. For example, height 80 with offset 0
                // gives moveBy(-80), and offset 30 gives moveBy(-30).
                if (((flags & 0x10) == 0 || (flags & 0x20) == 0) && mode == 4) {
                    float crownOffset;
                    if (crownType == 1) {
                        crownOffset = this.crownOffsetLarge;
                    } else {
                        crownOffset = this.crownOffsetSmall;
                    }
                    if (pedestal != null) {
                        crownOffset = 0.0f;
                    }
                    // Without a stored offset the crown sits on top of the level sprites
                    crown.moveBy((int) -(crownOffset == 0.0f ? this.boundsRect.height() : crownOffset));
                    bounds.union(crownOrStar.dest);
                    break placement;
                }
            }

            // Before mode 4 the crown is moved by baseGroup's top edge, unnegated, and its dest is
            // left out of the bounds.
            if (crown != null) {
                int flags = layoutFlags;
                if ((flags & 0x10) == 0 || (flags & 0x20) == 0) {
                    crown.moveBy((int) baseGroup.bounds.top);
                }
            }
        }

        BitmapTarget smile = smileSprite;
        if (smile != null && (layoutFlags & 0x40) == 0) {
            bounds.union(smile.dest);
        }
    }

    /**
     * Every stored length is scaled by newScale / this.scale, e.g. 30 becomes 60 going from scale
     * 1 to 2. super.rescale must come last so this ratio still reads the old scale, which must be
     * non-zero.
     */
    @Override
    public final void rescale(float newScale) {
        this.boundsRect.set(
                this.boundsRect.left * newScale / this.scale,
                this.boundsRect.top * newScale / this.scale,
                this.boundsRect.right * newScale / this.scale,
                this.boundsRect.bottom * newScale / this.scale
        );
        float oldScale = this.scale;
        this.crownOffsetLarge = this.crownOffsetLarge * newScale / oldScale;
        this.crownOffsetSmall = this.crownOffsetSmall * newScale / oldScale;
        Sprite sprite = this.background;
        if (sprite != null) {
            sprite.rescale(newScale);
        }

        if (this.crownOrStar != null) {
            this.crownOrStar.setScale(newScale);
        }

        if (this.smileSprite != null) {
            this.smileSprite.setScale(newScale);
        }

        if (this.sprites != null) {
            for (int i = 0; i < this.sprites.size(); i++) {
                ((Sprite) this.sprites.get(i)).rescale(newScale);
            }
        }

        super.rescale(newScale);
    }

    /**
     * Advances animations once per call: sparkles, blink sprites while animating, the top sprite
     * and the background.
     */
    @Override
    public final void cancelAnimations() {
        super.cancelAnimations();
        if (hasSparkles) {
            sparkleEffect.tick();
        }

        if (animating) {
            // Once 10000 ms have passed since setAnimating(true), animation is switched off
            // instead of ticked; a call at start + 10000 already stops it.
            if (startTime + 10000L <= System.currentTimeMillis()) {
                setAnimating(false);
            } else {
                for (int i = 0; i < sprites.size(); i++) {
                    Sprite sprite = (Sprite) sprites.get(i);
                    if (sprite instanceof AnimatedPlanetObject) {
                        ((AnimatedPlanetObject) sprite).tick();
                    }
                }
            }
        }

        if (topSprite != null) {
            Sprite sprite = topSprite;
            if (sprite instanceof AnimatedPlanetObject) {
                ((AnimatedPlanetObject) sprite).tick();
            }
        }

        if (background != null) {
            Sprite sprite = background;
            if (sprite instanceof AnimatedPlanetObject) {
                ((AnimatedPlanetObject) sprite).tick();
            }
        }

    }

    /**
     * Passing null clears the top sprite. Otherwise it is attached, brought to the current scale
     * and started if animated, and layout is recomputed either way.
     */
    public final void setTopSprite(Sprite sprite) {
        this.topSprite = sprite;
        if (sprite != null) {
            this.topSprite.attach(this);
            this.topSprite.rescale(this.scale);
        }

        Sprite current = this.topSprite;
        if (current instanceof AnimatedPlanetObject) {
            ((AnimatedPlanetObject) current).start();
        }

        invalidateLayout();
    }

    /**
     * The sprite must be non-null. Only bounds is widened here; callers needing a full layout call
     * invalidateLayout themselves.
     */
    public final void setBackground(Sprite sprite) {
        this.background = sprite;
        this.background.attach(this);
        this.background.rescale(this.scale);
        if (this.bounds.isEmpty()) {
            this.bounds.set(this.background.bounds);
        } else {
            this.bounds.union(this.background.bounds);
        }
    }

    /**
     * Picks the background for a level. Levels are clamped at -100 before taking the absolute
     * value, e.g. 250 gives tier 0 and -50 gives 50, with no tier.
     */
    public final void setLevelSprite(int level, String imageData) {
        int tier = -1;
        int clamped = Math.abs(level <= -100 ? -100 : level);
        for (int k = 0; k < 5; k++) {
            if (clamped >= THRESHOLDS[k]) {
                tier = k;
            }
        }
        // A negative level or one below 100 leaves no background.
        if (tier < 0 || level < 0) {
            this.background = null;

        } else {
            // With no image data, a default aura asset is used whose name carries tier + 1.
            if (imageData == null || imageData.isEmpty()) {
                SpriteGroup spriteGroup = new SpriteGroup(0);
                spriteGroup.addChild(new BitmapTarget(0, 0, 33, "file:///android_asset/aura/0_" + (tier + 1) + "_"));
                setBackground(spriteGroup);
            } else {
                // The first field selects the format; a non-numeric field throws
                // NumberFormatException to the caller.
                String[] parts = imageData.split(";");
                int kind = Integer.parseInt(parts[0]);
                Sprite background = null;
                int pos;
                String path;
                // Kind 1 repeats path;x;y;templatePos, doubling x and y and appending "_" to the
                // path when missing. For example, "1;a;10;5;33" yields BitmapTarget(20, 10, 33,
                // "a_").
                if (kind == 1) {

                    background = new SpriteGroup(0);
                    for (pos = 1; pos < parts.length - 1; pos += 4) {
                        int x = Integer.parseInt(parts[pos + 1]) * 2;
                        int y = Integer.parseInt(parts[pos + 2]) * 2;
                        int templatePos = Integer.valueOf(parts[pos + 3]).intValue();
                        path = parts[pos];
                        path = path.endsWith("_") ? path : path + "_";
                        BitmapTarget bitmapTarget = new BitmapTarget(x, y, templatePos, path);
                        background.addChild(bitmapTarget);
                    }
                } else if (kind == 2) {
                    // Kind 2 reads loopMode and frameCount, then frameCount groups of four fields,
                    // then a comma-separated list of delays and one of holds.
                    FrameSprite frameSprite = new FrameSprite(0);
                    background = frameSprite;
                    frameSprite.loopMode = (Integer.parseInt(parts[1]));
                    int frameCount = Integer.parseInt(parts[2]);
                    pos = 3;
                    while (pos < (frameCount * 4) + 3) {
                        int x = Integer.parseInt(parts[pos + 1]) * 2;
                        int y = Integer.parseInt(parts[pos + 2]) * 2;
                        int templatePos = Integer.valueOf(parts[pos + 3]);
                        path = parts[pos];
                        path = path.endsWith("_") ? path : path + "_";
                        BitmapTarget sprite;
                        // A leading "-" marks an extra frame sprite
                        if (path.startsWith("-")) {
                            sprite = new BitmapTarget(x, y, templatePos, path.substring(1));
                            frameSprite.extras.add(sprite);
                        } else {
                            sprite = new BitmapTarget(x, y, templatePos, path);
                        }
                        frameSprite.addChild(sprite);
                        pos = pos + 4;
                    }
                    // With frameCount 2 the groups fill parts 3 to 10, so timingPos is 10, delays
                    // come from parts[11] and holds from parts[12].
                    int timingPos = frameCount * 4 + 2;
                    String[] values = parts[timingPos + 1].split(",");
                    int[] delays = new int[values.length];
                    for (int k = 0; k < values.length; k++) {
                        delays[k] = Integer.parseInt(values[k]);
                    }
                    frameSprite.delays = delays;
                    values = parts[timingPos + 2].split(",");
                    int[] holds = new int[values.length];
                    for (int k = 0; k < values.length; k++) {
                        holds[k] = Integer.parseInt(values[k]);
                    }
                    frameSprite.holds = holds;
                }
                // With an unknown kind the background is left null.
                if (background != null) {
                    setBackground(background);
                } else {
                    this.background = null;
                }
            }
        }
        // This is the only place the pedestal is set, e.g. level -150 clamps to -100, giving tier
        // 0 and a pedestal with no background; other levels leave any earlier pedestal unchanged.
        if (tier == 0 && level <= -100) {
            pedestal = defaultBackdrop;
        }
    }

    /**
     * 0 removes the smile. Other values name the asset by smile - 1000 in two digits, e.g. 1007
     * gives "smile_07". Locale.ROOT keeps the digits ASCII. The badge sits at (20, 120), is forced
     * to 24 by 24 and is brought to the current scale.
     */
    public final void setSmile(int smile) {
        if (smile == 0) {
            this.smileSprite = null;
            return;
        }
        Object lock = BitmapTarget.imagePaths;
        String path = "file:///android_asset/smiles/smile_" + String.format(Locale.ROOT, "%02d", Integer.valueOf(smile - 1000));
        this.smileSprite = new BitmapTarget(20, 120, 0, path);
        this.smileSprite.forcedWidth = 24;
        this.smileSprite.forcedHeight = 24;
        this.smileSprite.updateRect();
        this.smileSprite.actions.add(this);
        this.smileSprite.moveBy(0);
        this.smileSprite.setScale(this.scale);
    }

    /**
     * 0 removes the crown. 1 and 2 build a crown or star, using a default asset when tag is null,
     * and lift it by boundsRect's height; any other value leaves the current state unchanged.
     */
    public final void setCrown(int crown, String tag) {
        String path;
        switch (crown) {
            case 0:
                crownType = 0;
                if (crownOrStar != null) {
                    this.crownOrStar = null;
                }
                break;
            case 1:
                path = tag;
                if (tag == null)
                    path = "file:///android_asset/default_crown";
                crownType = 1;
                this.crownOrStar = new BitmapTarget(0, 0, 33, path);
                this.crownOrStar.actions.add(this);
                this.crownOrStar.moveBy((int) -this.boundsRect.height());
                this.crownOrStar.setScale(this.scale);
                break;
            case 2:
                path = tag;
                if (tag == null)
                    path = "file:///android_asset/default_star";
                crownType = 2;
                this.crownOrStar = new BitmapTarget(0, 0, 33, path);
                this.crownOrStar.actions.add(this);
                this.crownOrStar.moveBy((int) -this.boundsRect.height());
                this.crownOrStar.setScale(this.scale);
                break;
        }
    }


    /**
     * Turning on records the start time and starts blink sprites in blinkState 0 or 3; turning off
     * stops those in 1 or 2. Sprites that are not BlinkSprite are untouched.
     */
    public final void setAnimating(boolean bAnimating) {
        this.animating = bAnimating;
        if (this.animating) {
            this.startTime = System.currentTimeMillis();

            for (int i = 0; i < this.sprites.size(); i++) {
                Sprite sprite = (Sprite) this.sprites.get(i);
                if (sprite instanceof BlinkSprite) {
                    BlinkSprite blinkSprite = (BlinkSprite) sprite;
                    int state = blinkSprite.blinkState;
                    if (state == 0 || state == 3) {
                        blinkSprite.start();
                    }
                }
            }
            return;

        }
        for (int j = 0; j < this.sprites.size(); j++) {
            Sprite sprite = (Sprite) this.sprites.get(j);
            if (sprite instanceof BlinkSprite) {
                BlinkSprite blinkSprite = (BlinkSprite) sprite;
                int state = blinkSprite.blinkState;
                if (state == 1 || state == 2) {
                    blinkSprite.stop();
                }
            }
        }
    }
}
