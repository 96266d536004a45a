/*
 * Renders a horizontally scrolling strip of planets and fleets as an Android view and keeps one
 * element selected and centred. Every element lives in the items list, sorted by ZOrderComparator,
 * and is also indexed by id in fleetsById or planetsById. refreshSelection re-sorts that list
 * after each change and maps selectedId back to selectedItem and selectedIndex. The viewport
 * rectangle holds the scroll position: gestures, fling and scrollToSelection drive the Scroller,
 * computeScroll copies its position into the viewport and may step the selection, and onDraw
 * paints the elements shifted by the viewport. updateAnimations reschedules itself every 20 ms
 * through a handler and advances element motion, fleet routes and the queue of per-fleet image
 * load requests.
 */
package me.zennovex.galaxy.views.planetview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import ab.ImageSource;
import ab.Overlay;

import app.config.Layer;
import app.config.PlanetInfo;

import app.widget.AnimatedPlanet;
import app.widget.BitmapTarget;
import app.widget.ImageLoader;
import app.widget.ParticleField;
import app.widget.PlanetOverlayView;
import app.widget.ZOrderComparator;

import events.PlanetListener;

import sprites.Sprite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import me.zennovex.galachat.R;

public class PlanetView extends View implements ImageSource {

	// Drawing
	private final Paint paint;
	/**
	 * Optional layer drawn under and over the elements; it is resized and rescaled whenever the
	 * view size changes or a new one is set.
	 */
	private Overlay overlay;
	/**
	 * View bounds minus padding, set in onSizeChanged; computeScale and the scroller start
	 * positions are measured against it.
	 */
	private Rect contentRect = new Rect();
	/**
	 * Window onto the strip, in scaled pixels: its left edge is the scroll offset, and
	 * moveViewport shifts it without changing its size.
	 */
	Rect viewport = new Rect();
	/**
	 * View height divided by 172, so a height of 344 px gives 2.0; callers' coordinates are
	 * multiplied by it, and getCenterPosition divides by it.
	 */
	float scaleFactor = 1.0f;
	/**
	 * Nonzero enables the repeated tile background in onDraw; setBackground stores its count
	 * argument here.
	 */
	private int backgroundStyle = 0;
	/**
	 * Static and shared by every instance; onSizeChanged rescales it unconditionally, so it must
	 * be assigned before the first layout.
	 */
	public static BitmapTarget tile;
	/**
	 * Fallback id selected when nothing is selected yet, on layout, in view mode 0 and in
	 * scrollToSelection.
	 */
	int initialId;
	boolean gesturesEnabled = true;
	// Touch/zoom
	private final View.OnTouchListener touchListener;
	private GestureDetectorCompat gestureDetector;
	Scroller scroller;
	// Items
	LinkedList items;
	private ZOrderComparator comparator;
	/**
	 * selectedId, selectedIndex and selectedItem describe one selection: the element's own id, its
	 * position in the sorted items list, and the element itself. Each selection method updates all
	 * three.
	 */
	int selectedId;
	private int selectedIndex;
	PlanetElement selectedItem;
	boolean flingEnabled;
	/**
	 * Fleets by element index; refreshSelection looks here before planetsById, so a fleet wins
	 * when both maps hold the same id.
	 */
	private SparseArray fleetsById;
	private SparseArray planetsById;
	/**
	 * The last list given to setBubbles, replayed by onSizeChanged so bubble positions follow the
	 * new size.
	 */
	private ArrayList pendingItems;
	int viewMode = 0;
	// Scale
	private Point scale = new Point();
	// Animation
	private HashSet animating;
	/**
	 * animating holds elements whose position is being interpolated; movingFleets holds fleets
	 * whose overlayAnimation route is being stepped. updateAnimations advances both and removes
	 * entries when they finish.
	 */
	private HashSet movingFleets;
	// Events
	PlanetListener listener;
	private Handler uiHandler;
	// View
	int dragAccumulator;
	/**
	 * When two neighbours lie closer than this many pixels, computeScrollTarget sums drag deltas
	 * in dragAccumulator and steps the selection once the sum reaches this threshold.
	 */
	private int snapThreshold;

	// Loader
	ImageLoader imageLoader;
	/**
	 * Scratch rectangle for copying the viewport, so fling and scrollToSelection allocate nothing.
	 */
	Rect tmpViewport;
	/**
	 * Reusable probe element that snapToPosition positions before its binary search over items.
	 */
	private PlanetElement searchKey;
	long lastSeenTime;
	/**
	 * Time of the last real animation step; updateAnimations skips its work until more than 20 ms
	 * have passed.
	 */
	long lastAnimTime;
	/**
	 * Handler that receives the message code 707040 scheduled by updateAnimations, keeping the
	 * animation loop going.
	 */
	private PlanetHandler animHandler;
	/**
	 * onDraw draws nothing while this is false; the constructor clears it and only outside code
	 * can set it.
	 */
	public boolean drawReady;
	/**
	 * Maps each LoadRequest in progress to the list of fleets that use it as their overlayHost;
	 * guarded by synchronizing on this map.
	 */
	HashMap loadingMap;
	/**
	 * Maps a fleet that already has a load in progress to a FIFO list of further LoadRequests to
	 * start after it.
	 */
	private HashMap waitingMap;
	/**
	 * Scratch set for requests found ready, kept so updateLoadQueue can remove them after it has
	 * finished iterating loadingMap's keys.
	 */
	private HashSet readyKeys;
	/**
	 * Set by continueFling; computeScroll snaps to the selection and clears it once the fling
	 * settles or passes far enough.
	 */
	boolean pendingSnap;

	/**
	 * BitmapTargets built by setBubbles, drawn unshifted before the elements.
	 */
	private ArrayList bubbles;

	public PlanetView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Integer ratio of content size to viewport size; since the viewport is set from contentRect
	 * and keeps its size, this is normally (1, 1). A zero viewport dimension would raise
	 * ArithmeticException, which is why scrollToSelection checks for one first.
	 */
	private void computeScale(Point scale) {
		scale.set(contentRect.width() / viewport.width(), contentRect.height() / viewport.height());
	}

	/**
	 * Selects the element nearest to a strip x position and returns its id. The probe gets offsetX
	 * = position and a 2-unit box so the comparator can place it among the items. Example:
	 * neighbours at 100 and 300, position 180, insertion point 1; since |180 - 100| = 80 < |180 -
	 * 300| = 120, the element at 100 is selected.
	 */
	final int snapToPosition(int position) {
		this.searchKey.offsetX = position;
		this.searchKey.maxOffsetX = this.viewport.centerY();
		this.searchKey.bounds.left = -1f;
		this.searchKey.bounds.right = 1f;
		this.searchKey.bounds.top = -1f;
		this.searchKey.bounds.bottom = 1f;

		int index = Collections.binarySearch(items, searchKey, comparator);
		// binarySearch returns -(insertionPoint) - 1 when there is no exact match; this turns it
		// back into the insertion point.
		if (index < 0)
			index = -index - 1;
		// An insertion point at either end has only one neighbour, so the first or last element is
		// taken directly.
		if (index == 0) {
			this.selectedItem = (PlanetElement) items.getFirst();
		} else if (index == items.size()) {
			this.selectedItem = (PlanetElement) items.getLast();
		} else {
			float prev = ((PlanetElement) items.get(index - 1)).offsetX;
			float next = ((PlanetElement) items.get(index)).offsetX;
			// On a tie the strict comparison keeps the later element.
			if (Math.abs(position - prev) < Math.abs(position - next)) {
				index = index - 1;
			}
			this.selectedItem = (PlanetElement) items.get(index);
		}
		this.selectedIndex = index;
		if (this.listener != null) {
			this.listener.setPlanetInfo(this.selectedItem.index, this.selectedItem.getType());
		}
		// Returns the element's own id field, not its list position; computeScroll stores it as
		// selectedId.
		return this.selectedItem.index;
	}

	/**
	 * Maps a drag step diffX to the x the caller should move toward, and may step the selection on
	 * the way. It returns an element offset when snapping, the dragged centre position otherwise,
	 * and 0 with no selection. Positive diffX looks at the next element, and negative diffX at the
	 * previous one.
	 */
	static int computeScrollTarget(PlanetView planetView, int diffX) {
		int cacheX = 0;
		if (planetView.selectedItem != null) {
			int cacheX1 = planetView.viewport.centerX();
			// Where the viewport centre would land after this step.
			int position = (planetView.viewport.centerX() + diffX);
			if (diffX > 0) {
				if ((planetView.selectedIndex + 1) < planetView.items.size()) {
					int cacheX2 = (int) planetView.selectedItem.offsetX;
					cacheX = (int) ((PlanetElement) planetView.items.get(planetView.selectedIndex + 1)).offsetX;
					// Stacked neighbours, closer than snapThreshold: the drag is summed instead of
					// applied. Example: threshold 10, sum 4, step 3 gives 7, so the view stays on
					// the current offset; a further step of 5 gives 12, so the selection advances
					// and the next offset is returned.
					if (Math.abs(cacheX - cacheX2) < planetView.snapThreshold) {
						int totalX = planetView.dragAccumulator + diffX;
						if (totalX < planetView.snapThreshold) {
							planetView.dragAccumulator = totalX;
							return cacheX2;
						}
						planetView.dragAccumulator = 0;
						planetView.selectNext();
						return cacheX;
					}
					// The target is at least as close to the next element as to the current one,
					// so selection moves forward one.
					if (Math.abs(cacheX2 - position) >= Math.abs(cacheX - position)) {
						planetView.selectNext();
						if ((planetView.selectedIndex + 1) < planetView.items.size()) {
							cacheX2 = (int) planetView.selectedItem.offsetX;
							cacheX = (int) ((PlanetElement) planetView.items.get(planetView.selectedIndex + 1)).offsetX;
							// After stepping, the new selection's offset is returned only when the
							// target is no closer to it than to the element after it; otherwise
							// the raw position is used.
							if (Math.abs(cacheX2 - position) >= Math.abs(cacheX - position)) {
								return cacheX2;
							}
						}
					}
				}
			} else if ((planetView.selectedIndex - 1) >= 0) {
				cacheX = (int) planetView.selectedItem.offsetX;
				int cacheX2 = (int) ((PlanetElement) planetView.items.get(planetView.selectedIndex - 1)).offsetX;
				// Mirror of the stacked case for leftward drags: diffX is negative, so the sum is
				// compared by its absolute value and is reset once a step is taken.
				if (Math.abs(cacheX - cacheX2) < planetView.snapThreshold) {
					int totalX = planetView.dragAccumulator + diffX;
					if (Math.abs(totalX) >= planetView.snapThreshold) {
						planetView.dragAccumulator = 0;
						planetView.selectPrevious();
						return cacheX2;
					}
					planetView.dragAccumulator += diffX;
					return cacheX;
				}
				// Same closeness test toward the previous element, stepping selection back one.
				if (Math.abs(cacheX - position) >= Math.abs(cacheX2 - position)) {
					planetView.selectPrevious();
					if ((planetView.selectedIndex - 1) >= 0) {
						cacheX = (int) planetView.selectedItem.offsetX;
						int cacheX3 = (int) ((PlanetElement) planetView.items.get(planetView.selectedIndex - 1)).offsetX;
						if (Math.abs(cacheX - position) >= Math.abs(cacheX3 - position)) {
							return cacheX;
						}
					}
				}
			}
			// No snap applied: the viewport centre follows the finger freely.
			cacheX = position;
		}
		return cacheX;
	}

	/**
	 * Starts a horizontal fling from the current viewport. X is bounded between the first item's
	 * offset minus one viewport width and the last item's offset; items must not be empty, since
	 * getFirst throws on an empty LinkedList.
	 */
	static void fling(PlanetView planetView, float velocityX) {
		synchronized (planetView) {
			planetView.tmpViewport.set(planetView.viewport);
			Rect tmp = planetView.tmpViewport;
			int startX = tmp.left;
			// Vertical start is the distance between content and viewport bottoms, 0 while they
			// are aligned.
			int startY = planetView.contentRect.bottom - tmp.bottom;
			// Stops any running scroll so the fling starts from where the view is now, not from a
			// stale target.
			planetView.scroller.forceFinished(true);
			planetView.scroller.fling(startX, startY, (int) velocityX, 0,
					(int) (((PlanetElement) planetView.items.getFirst()).offsetX - planetView.viewport.width()),
					(int) ((PlanetElement) planetView.items.getLast()).offsetX,
					0, planetView.scale.y - planetView.contentRect.height());
			ViewCompat.postInvalidateOnAnimation(planetView);
		}
	}

	/**
	 * Places the viewport's top-left corner at (x, y) and keeps its width and height, then
	 * schedules a redraw.
	 */
	final void moveViewport(int x, int y) {
		int width = viewport.width();
		int height = viewport.height();
		viewport.set(x, y, width + x, height + y);
		ViewCompat.postInvalidateOnAnimation(this);
	}

	/**
	 * Every event goes to both the gesture detector and the touch listener. Returning true claims
	 * the whole gesture so later events of the stream keep arriving here.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		this.gestureDetector.onTouchEvent(event);
		((PlanetTouchListener) touchListener).onTouch(this, event);
		return true;
	}

	/**
	 * resolveSize(0, spec) yields the spec size only for EXACTLY; for AT_MOST and UNSPECIFIED it
	 * yields 0. A wrap_content view therefore falls back to its suggested minimum size.
	 */
	@Override
	protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		setMeasuredDimension(Math.max(getSuggestedMinimumWidth(),
				View.resolveSize(0, widthMeasureSpec)),
				Math.max(getSuggestedMinimumHeight(), View.resolveSize(0, heightMeasureSpec)));
	}

	/**
	 * Rescales everything to the new height, resets the viewport to the content box, and centres
	 * it on the selection. Example: height 344 gives scaleFactor 2; a selected offset of 900 in a
	 * 1080 px viewport puts the left edge at 360.
	 */
	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		scaleFactor = (h / 172.0f);
		// The static shared sprites and particle settings take the same factor, so every instance
		// sets them for all.
		ParticleField.globalScale = (scaleFactor);
		ParticleField.extent = (h);
		PlanetOverlayView.baseGroup.rescale(scaleFactor);
		PlanetOverlayView.defaultBackdrop.setScale(scaleFactor);
		PlanetOverlayView.sparkleEffect.rescale(scaleFactor);
		PlanetOverlayView.ringSprite.setScale(scaleFactor);
		PlanetOverlayView.glowSprite.setScale(scaleFactor);
		tile.setScale(scaleFactor);
		for (int i = 0; i < items.size(); ++i) {
			((PlanetElement) items.get(i)).rescale(scaleFactor);
		}
		contentRect.set(getPaddingLeft(),
				getPaddingTop(),
				getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		// A scroll in flight would otherwise overwrite the reset viewport on its next
		// computeScroll.
		scroller.forceFinished(true);
		viewport.set(contentRect);
		if (items.size() > 0) {
			if (selectedItem == null) {
				// With no selection yet, the initial id is tried; if it is not present, the method
				// returns here and skips the handler, bubble and overlay steps below.
				selectId(initialId);
				if (selectedItem == null)
					return;
			}
			moveViewport((int) (selectedItem.offsetX - this.viewport.width() / 2f), 0);
		}
		// Elements overlapping the visible range receive the UI handler, the same way onDraw hands
		// it to elements in mode 1.
		for (int i = 0; i < items.size(); ++i) {
			PlanetElement elem = (PlanetElement) items.get(i);
			if (elem.getRightEdge() >= viewport.left && elem.getLeftEdge() <= viewport.right) {
				elem.setHandler(uiHandler);
			}
		}
		// Bubble positions are fractions of the viewport, so existing bubbles are rebuilt from the
		// stored list at the new size.
		if (bubbles.size() > 0) {
			setBubbles(pendingItems);
		}
		if (overlay != null) {
			overlay.resize(viewport.width(), viewport.height());
			overlay.rescale(scaleFactor);
		}
	}

	/**
	 * Turns percentage positions into scaled bubble targets. The first shape of each Layer must be
	 * a PlanetInfo, or the cast throws. Every target is also posted to uiHandler, so setHandler
	 * must have been called first.
	 */
	public final void setBubbles(ArrayList bubbles) {
		this.bubbles.clear();
		pendingItems = (bubbles);
		for (int i = 0; i < bubbles.size(); ++i) {
			PlanetInfo info = (PlanetInfo) ((Layer) bubbles.get(i)).shapes.get(0);
			final int x = info.x;
			int y = info.y;
			// y is clamped to 7..98 and then shifted to 0..91, the range the 91 divisor below
			// expects.
			if (y < 7) {
				y = 7;
			} else if (y > 98) {
				y = 98;
			}
			y -= 7;
			// x is a percentage of viewport width divided by scaleFactor: width 1080, scale 2, x =
			// 50 gives 1080 * 50 / 100 / 2 = 270.
			int xpos = (int) ((viewport.width() * x) / 100f / scaleFactor);
			// x = 100 is nudged one pixel further right.
			if (info.x == 100) {
				++xpos;
			}
			// Example: height 344, scale 2, clamped y = 52, which shifts to 45, gives 344 * 45 /
			// 91 / 2 = 85; the target is placed at -85, above its baseline.
			int ypos = (int) ((viewport.height() * y) / 91f / scaleFactor);
			BitmapTarget target = new BitmapTarget(
					xpos,
					-ypos,
					info.gravity,
					info.path);
			target.setScale(scaleFactor);
			// Each target is posted to the UI handler with message code 18101987 and the target as
			// payload.
			Message.obtain(uiHandler, 18101987, 0, 0, target).sendToTarget();
			this.bubbles.add(target);
		}
	}

	/**
	 * Paints, in order: the repeated tile, the bubbles, the overlay's under layer, the elements,
	 * and the overlay's over layer. It ends by requesting another frame, so the view redraws
	 * continuously once it reaches the end.
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!this.drawReady)
			return;
		if (this.backgroundStyle != 0) {
			if (tile != null) {
				int position = 0;
				canvas.save();
				// The tile is repeated rightward, one tile width at a time, until it covers the
				// viewport width.
				while (position < this.viewport.width()) {
					tile.draw(canvas, paint);
					canvas.translate(tile.dest.width(), 0);
					position += tile.dest.width();
				}
				canvas.restore();
			}
		}

		if (this.bubbles.size() > 0) {
			for (int i = 0; i < this.bubbles.size(); ++i) {
				((BitmapTarget) this.bubbles.get(i)).draw(canvas, paint);
			}
		}

		// Without elements or a selection, only the backgrounds and bubbles are drawn.
		if (this.items.size() == 0 || this.selectedItem == null)
			return;
		if (this.overlay != null) {
			this.overlay.drawUnder(canvas);
		}

		// Shares the lock used by the add, remove and animation paths, so the list cannot change
		// during the four passes.
		synchronized (this.items) {

			PlanetElement selected = this.selectedItem;

			canvas.save();
			// Shifts strip coordinates to screen and moves the origin to the bottom, so element y
			// values run upward as negatives.
			canvas.translate(-viewport.left, viewport.height());

			// Draw contents
			for (int i = 0; i < items.size(); ++i) {
				PlanetElement elem = (PlanetElement) items.get(i);

				// Optimization: skip offscreen content
				if (elem.index != selectedId
						&& elem.getRightEdge() >= viewport.left
						&& elem.getLeftEdge() <= viewport.right) {
					elem.drawContent(canvas);
					// Drawing hands the UI handler to elements whose mode is 1.
					if (elem.mode == 1) {
						elem.setHandler(uiHandler);
					}
				}
			}
			// In every pass the selected element is drawn after its neighbours, so it ends up on
			// top in each layer.
			selected.drawContent(canvas);
			if (selected.mode == 1) {
				selected.setHandler(uiHandler);
			}

			// Draw backgrounds
			for (int i = 0; i < items.size(); ++i) {
				PlanetElement elem = (PlanetElement) items.get(i);

				// Optimization: skip offscreen content
				if (elem.index != selectedId
						&& elem.getRightEdge() >= viewport.left
						&& elem.getLeftEdge() <= viewport.right) {
					elem.drawBackground(canvas);
				}
			}
			selected.drawBackground(canvas);

			// Draw foregrounds
			for (int i = 0; i < items.size(); ++i) {
				PlanetElement elem = (PlanetElement) items.get(i);

				// Optimization: skip offscreen content
				if (elem.index != selectedId
						&& elem.getRightEdge() >= viewport.left
						&& elem.getLeftEdge() <= viewport.right) {
					elem.drawForeground(canvas);
				}
			}
			selected.drawForeground(canvas);

			// Draw overlays
			for (int i = 0; i < items.size(); ++i) {
				PlanetElement elem = (PlanetElement) items.get(i);

				// Optimization: skip offscreen content
				if (elem.index != selectedId
						&& elem.getRightEdge() >= viewport.left
						&& elem.getLeftEdge() <= viewport.right) {
					elem.drawOverlay(canvas);
				}
			}
			selected.drawOverlay(canvas);

			// Restore translation
			canvas.restore();
		}

		if (this.overlay != null) {
			this.overlay.drawOver(canvas);
		}

		ViewCompat.postInvalidateOnAnimation(this);
	}

	/**
	 * Runs on each frame. While the scroller is active it moves the viewport to the scroller's
	 * position; with pendingSnap it may step or snap the selection mid-fling. It redraws only
	 * while a scroll or snap is pending.
	 */
	@Override
	public final void computeScroll() {
		super.computeScroll();
		boolean needsInvalidate = true;
		if (this.scroller.computeScrollOffset()) {
			this.computeScale(this.scale);
			final int oldX = this.viewport.left;
			final int centerX = this.viewport.centerX();
			int newX = this.scroller.getCurrX();
			final int diffX = newX - oldX;
			int newY = this.scroller.getCurrY();
			// diffX is this frame's step, and diffX2 is the whole fling distance, whose sign gives
			// the direction.
			final int diffX2 = this.scroller.getFinalX() - this.scroller.getStartX();
			this.moveViewport(newX, newY);
			if (this.pendingSnap) {
				// The neighbour in the fling direction, or none at either end of the list.
				int temp = this.selectedIndex + (diffX2 > 0 ? 1 : -1);
				PlanetElement neighbor = temp >= 0 && temp < this.items.size() ? (PlanetElement) this.items.get(temp) : null;
				if (neighbor != null) {
					// The neighbour lay within one frame step of the old centre, so it was reached
					// this frame. Example: centre 500, step 40, neighbour at 520: 20 < 40, so the
					// selection snaps to whatever is nearest the new centre.
					if (Math.abs(neighbor.offsetX - centerX) < Math.abs(diffX)) {
						this.selectedId = this.snapToPosition(this.viewport.centerX());
					} else if (Math.abs(this.selectedItem.offsetX - this.viewport.centerX())
							> Math.abs(neighbor.offsetX - this.viewport.centerX())) {
						if (diffX2 > 0) {
							this.selectNext();
						} else {
							this.selectPrevious();
						}
					} else {
						// Neither the selection nor the neighbour is on screen any more: the
						// selection steps once, and the fling gives way to a scroll to it.
						if (!this.viewport.intersects((int) this.selectedItem.getLeftEdge(),
								this.viewport.top,
								(int) this.selectedItem.getRightEdge(),
								this.viewport.bottom)
								&& !this.viewport.intersects((int) neighbor.getLeftEdge(),
								this.viewport.top,
								(int) neighbor.getRightEdge(),
								this.viewport.bottom)) {
							if (diffX2 > 0) {
								this.selectNext();
							} else {
								this.selectPrevious();
							}
							this.scroller.forceFinished(false);
							this.pendingSnap = false;
							this.scrollToSelection();
						}
					}
				}

			}
		} else if (this.pendingSnap && this.scroller.isFinished()) {
			// The fling ran out on its own: the view now scrolls so the selection is centred.
			this.pendingSnap = false;
			this.scrollToSelection();
		} else {
			needsInvalidate = false;
		}
		if (needsInvalidate) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * Target of the bubble and rename messages and the handler given to visible elements; it must
	 * be set before setBubbles runs.
	 */
	public final void setHandler(Handler handler) {
		this.uiHandler = handler;
	}

	/**
	 * A drag has ended: the sum kept for stepping between stacked neighbours starts again.
	 */
	static void endDrag(PlanetView planetView) {
		planetView.dragAccumulator = 0;
	}

	/**
	 * A fling outlives the touch: computeScroll snaps to the selection once it ends.
	 */
	static void continueFling(PlanetView planetView) {
		planetView.pendingSnap = true;
	}

	public final void setGesturesEnabled(boolean gesturesEnabled) {
		this.gesturesEnabled = gesturesEnabled;
	}

	/**
	 * Only mode 0 triggers work, returning to the initial id and scrolling to it; other values are
	 * just stored.
	 */
	public final void setViewMode(int viewMode) {
		this.viewMode = viewMode;
		if (viewMode == 0) {
			this.selectId(this.initialId);
			this.scrollToSelection();
		}
	}

	/**
	 * Both values are scaled by the current scaleFactor before being stored, then the list is
	 * re-sorted because order may change. The id must already be registered through addPlanet.
	 */
	public final void setPlanetPosition(int planetId, int offsetX, int velocity) {
		PlanetElement elem = (AnimatedPlanet) this.planetsById.get(planetId);
		elem.offsetX = (offsetX * this.scaleFactor);
		elem.maxOffsetX = (velocity * this.scaleFactor);
		this.refreshSelection();
	}

	/**
	 * backgroundStyle is stored even when the palette has fewer than two colours and no gradient
	 * drawable is installed.
	 */
	public final void setBackground(int[] palette, float[] positions, int count) {
		backgroundStyle = count;
		if (palette.length < 2) {
			return;
		}
		GradientShaderFactory factory = new GradientShaderFactory(palette, positions);
		ShapeDrawable d = new PaintDrawable();
		d.setShape(new RectShape());
		d.setShaderFactory(factory);
		this.setBackgroundDrawable(d);
	}

	/**
	 * Unknown ids are ignored. A planet in mode 4 also posts message code 23101987 with its id as
	 * arg1.
	 */
	public final void setPlanetName(int planetId, String name) {
		AnimatedPlanet planet = (AnimatedPlanet) this.planetsById.get(planetId);
		if (planet == null)
			return;
		planet.setScene(name);
		if (planet.mode == 4) {
			Message.obtain(uiHandler, 23101987, planet.index, 0).sendToTarget();
		}
	}

	/**
	 * Any nonzero flag turns sparkles on; unknown ids are ignored.
	 */
	public final void setFleetFlag(int planetId, int flag) {
		PlanetOverlayView fleet = (PlanetOverlayView) this.fleetsById.get(planetId);
		if (fleet == null)
			return;
		fleet.hasSparkles = flag != 0;
	}

	public final void setFleetName(int planetId, String name) {
		PlanetElement fleet = (PlanetOverlayView) this.fleetsById.get(planetId);
		if (fleet != null) {
			fleet.name = name;
		}
	}

	public final void setListener(PlanetListener listener) {
		this.listener = listener;
	}

	/**
	 * Scrolling waits for a sized viewport; before layout, onSizeChanged centres the new selection
	 * instead.
	 */
	public final void selectPlanet(int planetId) {
		this.selectId(planetId);
		if (!this.viewport.isEmpty()) {
			this.scrollToSelection();
		}
	}

	/**
	 * refreshSelection may already notify the listener when the element changes; this call then
	 * notifies it again unconditionally when an element was found.
	 */
	public final void selectId(int id) {
		this.selectedId = id;
		this.refreshSelection();
		if (this.listener != null && this.selectedItem != null) {
			this.listener.setPlanetInfo(selectedId, selectedItem.getType());
		}
	}

	public final void setInitialId(int initialId) {
		this.initialId = initialId;
	}

	/**
	 * Sets up a linear move of a registered planet between two scaled points. State 2 makes
	 * updateAnimations interpolate the vertical value linearly as well. A zero duration becomes 1
	 * ms, so the progress division never divides by zero.
	 */
	public final void animatePlanetTo(int planetId, float originX, float originY,
									  float targetX, float targetY, int durationMs) {
		PlanetElement elem = (AnimatedPlanet) this.planetsById.get(planetId);

		final float startX = originX * this.scaleFactor;
		final float startY = originY * this.scaleFactor;
		final float endX = targetX * this.scaleFactor;
		final float endY = targetY * this.scaleFactor;
		final long duration = durationMs == 0 ? 1 : durationMs;

		elem.offsetX = startX;
		elem.maxOffsetX = startY;
		elem.animTargetX = endX;
		elem.animTargetVelocity = endY;
		elem.animStartX = startX;
		elem.animStartVelocity = startY;
		elem.animDuration = duration;
		// Example: from (10, 0) to (30, 20) with scale 2 over 100 ms, offsetX runs 20 to 60 and
		// reaches 40 after 50 ms.
		elem.state = 2;
		elem.animStartTime = System.currentTimeMillis();
		this.animating.add(elem);
		this.updateAnimations();
	}

	/**
	 * Returns the updated fleet, or null when the id is unknown.
	 */
	public final PlanetOverlayView setFleetStage(int id, int stage) {
		PlanetOverlayView overlay = (PlanetOverlayView) this.fleetsById.get(id);
		if (overlay == null)
			return null;
		overlay.setSmile(stage);
		return overlay;
	}

	public final PlanetOverlayView setFleetText(String text, int planetId, int level) {
		PlanetOverlayView fleetOverlay = (PlanetOverlayView) this.fleetsById.get(planetId);
		if (fleetOverlay != null) {
			fleetOverlay.setLevelSprite(level, text);
		}
		return fleetOverlay;
	}

	public final PlanetOverlayView setFleetInfo(String text, int id, int level) {
		PlanetOverlayView overlay = (PlanetOverlayView) this.fleetsById.get(id);
		if (overlay == null)
			return null;
		overlay.setCrown(level, text);
		return overlay;
	}

	/**
	 * Stops the 20 ms loop until updateAnimations is called again.
	 */
	public final void cancelUpdate() {
		if (this.animHandler.hasMessages(707040)) {
			this.animHandler.removeMessages(707040);
		}
	}

	/**
	 * One animation tick. Work runs only if more than 20 ms have passed since the last one, but a
	 * new tick is scheduled every time. Any call therefore keeps the loop alive until
	 * cancelUpdate.
	 */
	public final void updateAnimations() {
		final long now = System.currentTimeMillis();
		if (now - this.lastAnimTime > 20) {
			boolean animatingFinished = false;

			// Animate all these
			if (!this.animating.isEmpty()) {
				final Iterator iterator = this.animating.iterator();
				while (iterator.hasNext()) {
					final PlanetElement elem = (PlanetElement) iterator.next();
					boolean finished = false;

					// Fraction of the duration elapsed; reaching 1 ends the motion exactly on the
					// target values.
					final double progress = (double) (now - elem.animStartTime) / elem.animDuration;

					if (progress < 1f) {
						// In bounds
						final double xDisplacement = (elem.animDistance * (double) (now - elem.animStartTime)) / elem.animDuration;
						elem.offsetX = (float) (elem.animStartX + (elem.animTargetX - elem.animStartX) * progress);
						// State 1 bends the vertical value along a quadratic in that distance:
						// with coefficient B = 1, A = 0.01 and distance 10, it drops by 10 + 1 =
						// 11 from its start.
						if (elem.state == 1) {
							elem.maxOffsetX = elem.animStartVelocity
									- (float) (elem.animCoeffB * xDisplacement
									+ elem.animCoeffA * xDisplacement * xDisplacement);
						} else {
							elem.maxOffsetX = (float) (elem.animStartVelocity
									+ (elem.animTargetVelocity - elem.animStartVelocity) * progress);
						}
					} else {
						// Out of bounds
						finished = true;
						elem.offsetX = elem.animTargetX;
						elem.maxOffsetX = elem.animTargetVelocity;
					}
					if (finished) {
						iterator.remove();
						animatingFinished = true;
					}

					// When the moving element is the selection, the viewport follows so it stays
					// centred.
					if (elem == this.selectedItem) {
						this.moveViewport((int) elem.offsetX - this.viewport.width() / 2, 0);
					}
				}
				// Finished motions can change positions, so the list is re-sorted and the
				// selection index recomputed.
				if (animatingFinished) {
					this.refreshSelection();
				}
			}

			// Move the fleets in space
			if (!this.movingFleets.isEmpty()) {
				Iterator iterator = this.movingFleets.iterator();
				while (iterator.hasNext()) {
					final PlanetOverlayView fleet = (PlanetOverlayView) iterator.next();
					fleet.overlayAnimation.update();
					// Phase 3 ends a route. Fleets marked outgoingHidden are then removed from the
					// view; removeFleet does not touch movingFleets, so this iterator remains
					// valid.
					if (fleet.overlayAnimation.phase == 3) {
						fleet.overlayAnimation = null;
						iterator.remove();
						if (fleet.outgoingHidden) {
							this.removeFleet(fleet.index);
							fleet.outgoingHidden = false;
						}
						if (fleet.incomingHidden) {
							fleet.incomingHidden = false;
						}
					}
				}
			}

			this.updateLoadQueue();

			synchronized (this.items) {
				for (int i = 0; i < this.items.size(); ++i) {
					((PlanetElement) this.items.get(i)).cancelAnimations();
				}
			}

			if (overlay != null) {
				overlay.tick();
			}
			this.lastAnimTime = now;
		}

		// Schedule the next frame
		this.animHandler.removeMessages(707040);
		// Removing pending ticks first keeps at most one queued, even when several callers start
		// the loop.
		this.animHandler.sendMessageDelayed(this.animHandler.obtainMessage(707040), 20);
	}

	/**
	 * Promotes finished loads. Ready requests are collected first and removed afterwards, because
	 * removing from loadingMap while iterating its key set would throw
	 * ConcurrentModificationException.
	 */
	private void updateLoadQueue() {
		synchronized (this.loadingMap) {
			if (this.loadingMap.isEmpty())
				return;
			// Find all ready models
			Set availableSet = this.loadingMap.keySet();
			Iterator availableIt = availableSet.iterator();
			while (availableIt.hasNext()) {
				LoadRequest c = (LoadRequest) availableIt.next();
				if (c.isReady()) {
					this.readyKeys.add(c);
				}
			}
			if (!this.readyKeys.isEmpty()) {
				Iterator readyIt = this.readyKeys.iterator();
				while (readyIt.hasNext()) {
					LoadRequest model = (LoadRequest) readyIt.next();
					ArrayList renderables = (ArrayList) this.loadingMap.remove(model);
					for (int i = 0; i < renderables.size(); ++i) {
						PlanetOverlayView r = (PlanetOverlayView) renderables.get(i);
						// The fleet drops its finished host; if more requests wait for it, the
						// oldest becomes the new host under its own loadingMap entry.
						r.overlayHost = null;
						if (this.waitingMap.containsKey(r)) {
							ArrayList waiting = (ArrayList) this.waitingMap.get(r);
							r.overlayHost = (LoadRequest) waiting.remove(0);
							for (int j = 0; j < r.children.size(); ++j) {
								int spriteId = ((Sprite) r.children.get(j)).id;
							}
							ArrayList load = new ArrayList();
							load.add(r);
							this.loadingMap.put(r.overlayHost, load);
							// Example: a fleet hosting A with B and C queued gets B when A is
							// ready, leaving [C]; when B is ready it gets C, and the empty entry
							// is removed.
							if (((ArrayList) this.waitingMap.get(r)).size() == 0) {
								this.waitingMap.remove(r);
							}
						}
					}
				}
				this.readyKeys.clear();
			}
		}
	}

	/**
	 * Attaches a load request to fleets by id, skipping unknown ids. Fleets without a host share
	 * the request as one loadingMap entry. Busy fleets queue it in waitingMap, where
	 * updateLoadQueue picks it up later.
	 */
	public final void requestLoad(LoadRequest model, int[] fleetIds) {
		model.setLoader(this.imageLoader);
		model.setScale(this.scaleFactor);
		ArrayList loaders = new ArrayList();
		ArrayList added = new ArrayList();
		for (int i = 0; i < fleetIds.length; ++i) {
			PlanetOverlayView fleet = (PlanetOverlayView) this.fleetsById.get(fleetIds[i]);
			if (fleet == null)
				continue;
			if (fleet.overlayHost == null) {
				loaders.add(fleet);
				fleet.overlayHost = (model);
				for (int j = 0; j < fleet.children.size(); ++j) {
					int spriteId = ((Sprite) fleet.children.get(j)).id;
				}
			} else {
				added.add(fleet);
			}
		}
		synchronized (this.loadingMap) {
			if (loaders.size() > 0) {
				this.loadingMap.put(model, loaders);
			} else if (added.size() > 0) {
				PlanetOverlayView fleet = (PlanetOverlayView) added.remove(0);
				ArrayList waiters;
				if (this.waitingMap.containsKey(fleet)) {
					waiters = (ArrayList) this.waitingMap.get(fleet);
				} else {
					waiters = new ArrayList();
				}
				waiters.add(model);
				this.waitingMap.put(fleet, waiters);
			}
			for (int i = 0; i < added.size(); ++i) {
				PlanetOverlayView fleet = (PlanetOverlayView) added.get(i);
				ArrayList waiters;
				if (this.waitingMap.containsKey(fleet)) {
					waiters = (ArrayList) this.waitingMap.get(fleet);
				} else {
					waiters = new ArrayList();
				}
				// Every other busy fleet queues its own copy, so each queued request is a separate
				// key once it is promoted.
				LoadRequest clone = new LoadRequest(model);
				clone.setLoader(this.imageLoader);
				waiters.add(clone);
				this.waitingMap.put(fleet, waiters);
			}
		}
	}

	/**
	 * Adds or replaces a fleet. An existing fleet with the same index is removed first, which may
	 * move the selection. The new fleet starts with incomingHidden set, and one with a route joins
	 * movingFleets and starts the tick loop.
	 */
	public final void addFleet(PlanetOverlayView f) {
		f.rescale(this.scaleFactor);
		synchronized (this.items) {
			if (this.fleetsById.indexOfKey(f.index) >= 0) {
				PlanetOverlayView previous = (PlanetOverlayView) this.fleetsById.get(f.index);
				this.removeFleet(previous.index);
				this.movingFleets.remove(previous);
			}
			this.items.add(f);
			this.fleetsById.put(f.index, f);
			f.incomingHidden = true;
			f.outgoingHidden = false;
			if (f.overlayAnimation != null) {
				this.movingFleets.add(f);
				this.updateAnimations();
			}
			this.refreshSelection();
		}
	}

	/**
	 * Adds all fleets, rescales and registers each by index, then re-sorts once.
	 */
	public final void addFleets(HashSet fleets) {
		synchronized (this.items) {
			items.addAll(fleets);
			for (Iterator it = fleets.iterator(); it.hasNext(); ) {
				PlanetOverlayView fleet = (PlanetOverlayView) it.next();
				fleet.rescale(scaleFactor);
				fleetsById.put(fleet.index, fleet);
			}
			refreshSelection();
		}
	}

	/**
	 * Empties the element lists, id maps, moving fleets and load queues under the items lock.
	 */
	public final void clearAll() {
		synchronized (this.items) {
			items.clear();
			fleetsById.clear();
			planetsById.clear();
			movingFleets.clear();
			loadingMap.clear();
			waitingMap.clear();
		}
	}

	/**
	 * o must not be null; it is sized to the current viewport at once.
	 */
	public final void setOverlay(Overlay o) {
		this.overlay = o;
		o.resize(this.viewport.width(), this.viewport.height());
		this.overlay.rescale(this.scaleFactor);
	}

	public final void clearOverlay() {
		this.overlay = null;
	}

	/**
	 * Viewport centre in caller units: centre 540 at scale 2 gives 270.
	 */
	public final int getCenterPosition() {
		return (int) (this.viewport.centerX() / this.scaleFactor);
	}

	public final AnimatedPlanet getPlanet(final int id) {
		return (AnimatedPlanet) this.planetsById.get(id);
	}

	/**
	 * 0 stands for no selection.
	 */
	public final int getSelectedId() {
		return this.selectedItem != null ? this.selectedItem.index : 0;
	}

	public final int getSelectedEnd() {
		return this.selectedItem != null ? this.selectedItem.getType() : 0;
	}

	public final PlanetOverlayView getFleet(int id) {
		return (PlanetOverlayView) this.fleetsById.get(id);
	}

	/**
	 * Ids already present are left untouched, though the given planet is still rescaled; the list
	 * is re-sorted either way.
	 */
	public final void addPlanet(AnimatedPlanet planet) {
		planet.rescale(this.scaleFactor);
		synchronized (this.items) {
			if (this.planetsById.indexOfKey(planet.index) < 0) {
				this.items.add(planet);
				this.planetsById.put(planet.index, planet);
			}
			this.refreshSelection();
		}
	}

	/**
	 * Same rule as addPlanet for each planet, with a single sort at the end.
	 */
	public final void addPlanets(HashSet planets) {
		synchronized (this.items) {
			for (Iterator it = planets.iterator(); it.hasNext(); ) {
				AnimatedPlanet planet = (AnimatedPlanet) it.next();
				if (this.planetsById.indexOfKey(planet.index) < 0) {
					this.items.add(planet);
					planet.rescale(this.scaleFactor);
					this.planetsById.put(planet.index, planet);
				}
			}
			this.refreshSelection();
		}
	}

	/**
	 * Gives a fleet a route animation and returns it, or null for an unknown id. Setting
	 * outgoingHidden means updateAnimations removes the fleet once the route reaches phase 3.
	 */
	public final ParticleField attachRoute(int itemId, int[] waypoints, int[] offsets, String targetName, int count) {
		PlanetOverlayView pov = (PlanetOverlayView) this.fleetsById.get(itemId);
		if (pov == null)
			return null;

		ParticleField route = pov.overlayAnimation = new ParticleField(waypoints, offsets, targetName, count);
		pov.outgoingHidden = true;
		pov.invalidateLayout();
		if (pov.overlayAnimation != null) {
			this.movingFleets.add(pov);
			this.updateAnimations();
		}
		return route;
	}

	/**
	 * Reuses an existing route for a fleet: clearing outgoingHidden keeps the fleet after the
	 * route ends, and incomingHidden stays set until then.
	 */
	public final void markMoving(int fleetId) {
		PlanetOverlayView pov = (PlanetOverlayView) this.fleetsById.get(fleetId);
		if (pov == null)
			return;
		if (pov.overlayAnimation == null)
			return;

		if (pov.outgoingHidden) {
			pov.outgoingHidden = false;
		}
		pov.incomingHidden = true;
		this.movingFleets.add(pov);
		this.updateAnimations();
	}

	/**
	 * If the removed fleet is selected, selection first moves to the next list entry, or to the
	 * previous one when it is last. Example: with [A, B, C] and C selected, B becomes selected.
	 * The view then re-sorts and scrolls to the selection.
	 */
	public final void removeFleet(int id) {
		PlanetOverlayView fleet;
		// Move selection to valid position
		if (this.selectedId == id && this.items.size() > 0) {
			// The selected index is refreshed from the list first, since it may be stale.
			if ((this.selectedIndex = this.items.indexOf(this.selectedItem)) + 1 >= this.items.size()) {
				this.selectedIndex = Math.max(this.selectedIndex - 1, 0);
			} else {
				this.selectedIndex = this.selectedIndex + 1;
			}
			this.selectedId = ((PlanetElement) this.items.get(this.selectedIndex)).index;
			this.selectedItem = (PlanetElement) this.items.get(this.selectedIndex);
			if (this.listener != null) {
				this.listener.setPlanetInfo(this.selectedId, this.selectedItem.getType());
			}
		}

		// Remove fleet
		fleet = (PlanetOverlayView) this.fleetsById.get(id);
		if (fleet != null) {
			this.items.remove(fleet);
			this.fleetsById.remove(id);
		}

		this.refreshSelection();
		this.scrollToSelection();
	}

	/**
	 * Same selection step as removeFleet, using the stored selectedIndex, then removal by id.
	 */
	public final void removePlanet(int id) {
		if (this.selectedId == id) {
			int pendingIndex;
			if ((pendingIndex = this.selectedIndex) + 1 >= this.items.size()) {
				pendingIndex = this.selectedIndex - 1;
			} else {
				pendingIndex = this.selectedIndex + 1;
			}
			this.selectedIndex = pendingIndex;
			this.selectedId = ((PlanetElement) this.items.get(this.selectedIndex)).index;
			this.selectedItem = (PlanetElement) this.items.get(this.selectedIndex);
			if (this.listener != null) {
				this.listener.setPlanetInfo(this.selectedId, this.selectedItem.getType());
			}
		}
		this.items.remove(this.planetsById.get(id));
		this.planetsById.remove(id);
		this.refreshSelection();
		this.scrollToSelection();
	}

	/**
	 * Removes every planet whose animations record points at planet id id, moving the selection
	 * off each removed one as removePlanet does.
	 */
	public final void removePlanetsOf(int id) {
		for (int i = 0; i < this.planetsById.size(); ++i) {
			AnimatedPlanet planet = (AnimatedPlanet) this.planetsById.valueAt(i);
			if (planet.animations == null ||
					planet.animations.planetId != id)
				continue;
			if (this.selectedId == planet.index) {
				if (this.selectedIndex + 1 >= this.items.size()) {
					this.selectedIndex -= 1;
				} else {
					this.selectedIndex += 1;
				}
				this.selectedId = ((PlanetElement) this.items.get(this.selectedIndex)).index;
				this.selectedItem = (PlanetElement) this.items.get(this.selectedIndex);
				if (this.listener != null) {
					this.listener.setPlanetInfo(this.selectedId, this.selectedItem.getType());
				}
			}
			this.items.remove(this.planetsById.get(planet.index));
			this.planetsById.remove(planet.index);
			// The next entry moved into this slot
			--i;
		}
		this.refreshSelection();
		this.scrollToSelection();
	}

	/**
	 * Maps selectedId back to an element, fleets first, re-sorts the list, and finds the element's
	 * new index, or 0 when it is missing. The listener hears setPlanetInfo only when the element
	 * changed, and onListChanged on every call.
	 */
	public final void refreshSelection() {
		final PlanetElement old = this.selectedItem;
		this.selectedItem = ((PlanetElement) this.fleetsById.get(this.selectedId));
		if (this.selectedItem == null) {
			this.selectedItem = ((PlanetElement) this.planetsById.get(this.selectedId));
		}
		Collections.sort(this.items, this.comparator);
		if ((this.selectedIndex = this.items.indexOf(this.selectedItem)) < 0) {
			this.selectedIndex = 0;
		}
		if (this.listener != null) {
			if (this.selectedItem != null && old != this.selectedItem) {
				this.listener.setPlanetInfo(this.selectedId, this.selectedItem.getType());
			}
		}
		if (this.listener != null)
			this.listener.onListChanged();
	}

	public final void scrollToSelection() {
		if (this.selectedItem == null) {
			this.selectId(this.initialId);
			if (this.selectedItem == null)
				return;
		}
		// Before layout there is nothing to scroll, and computeScale would divide by zero.
		if (viewport.width() == 0 || viewport.height() == 0)
			return;
		this.computeScale(this.scale);
		this.tmpViewport.set(this.viewport);
		// Scrolls from the current left edge by the gap between the selection and the viewport
		// centre. Example: left 360 in a 1080 px view gives centre 900; an item at 1300 gives dx
		// 400, ending with left 760 and the item centred.
		this.scroller.startScroll((this.scale.x * (this.tmpViewport.left - this.contentRect.left)),
				this.scale.y * (this.contentRect.bottom - this.tmpViewport.bottom),
				(int) (this.selectedItem.offsetX - this.viewport.centerX()),
				0);
	}

	/**
	 * Steps one place down the sorted list without scrolling; it does nothing at the end.
	 */
	public final void selectNext() {
		if (this.items.size() <= this.selectedIndex + 1)
			return;
		this.selectedItem = ((PlanetElement) this.items.get(++this.selectedIndex));
		this.selectedId = this.selectedItem.index;
		if (this.listener != null) {
			this.listener.setPlanetInfo(this.selectedId, this.selectedItem.getType());
		}
	}

	/**
	 * With fleetsOnly, this skips ahead to the next fleet. Example: with [P0 selected, P1, F2],
	 * fleetsOnly selects F2 and otherwise P1.
	 */
	public final void selectNextWhere(final boolean fleetsOnly) {
		if (this.items.size() <= this.selectedIndex + 1)
			return;
		int index = this.selectedIndex;

		// Stop at the first matching item, or at the last one
		while (this.items.size() > index + 1) {
			// The index advances before the test, so the loop ends either on a match or on the
			// last element.
			final PlanetElement item = (PlanetElement) this.items.get(index + 1);
			++index;
			if (!fleetsOnly || item instanceof PlanetOverlayView) {
				break;
			}
		}

		this.selectedIndex = index;
		this.selectedItem = (PlanetElement) this.items.get(index);
		this.selectedId = this.selectedItem.index;
		if (this.listener != null) {
			this.listener.setPlanetInfo(this.selectedId, this.selectedItem.getType());
		}
	}

	/**
	 * Steps one place up the sorted list without scrolling; it does nothing at the start.
	 */
	public final void selectPrevious() {
		// Bounds check
		if (this.selectedIndex - 1 < 0)
			return;

		this.selectedItem = ((PlanetElement) this.items.get(--this.selectedIndex));
		this.selectedId = this.selectedItem.index;
		if (this.listener != null) {
			listener.setPlanetInfo(this.selectedId, this.selectedItem.getType());
		}
	}

	/**
	 * Mirror of selectNextWhere: it stops on the first earlier fleet when fleetsOnly is set, and
	 * at index 0 when none exists.
	 */
	public final void selectPreviousWhere(final boolean fleetsOnly) {
		// Bounds check
		int index = this.selectedIndex;
		if (this.selectedIndex - 1 < 0)
			return;

		// Find suitable index, if it exists
		while (true) {
			if (index - 1 < 0)
				break;
			final PlanetElement p = (PlanetElement) this.items.get(--index);

			// Does this item match?
			if (!fleetsOnly || p instanceof PlanetOverlayView) {
				break;
			}
		}

		this.selectedIndex = index;
		this.selectedItem = (PlanetElement) this.items.get(index);
		this.selectedId = this.selectedItem.index;
		if (this.listener != null) {
			this.listener.setPlanetInfo(this.selectedId, this.selectedItem.getType());
		}
	}

	/**
	 * With skipPlanets, only a fleet before the selection counts.
	 */
	public final boolean hasPrevious(final boolean skipPlanets) {
		if (this.selectedIndex <= 0) {
			return false;
		} else if (!skipPlanets) {
			return true;
		}

		// Check for fleets
		for (int i = this.selectedIndex - 1; i >= 0; --i) {
			final PlanetElement p = (PlanetElement) this.items.get(i);
			if (p instanceof PlanetOverlayView) {
				return true;
			}
		}

		return false;
	}

	public final boolean hasNext(final boolean skipPlanets) {
		if (this.items.size() <= this.selectedIndex + 1) {
			return false;
		} else if (!skipPlanets) {
			return true;
		}

		return this.hasFleetAhead();
	}

	/**
	 * Scans from just after the selection to the end for any fleet.
	 */
	public final boolean hasFleetAhead() {
		for (int i = this.selectedIndex + 1; i < this.items.size(); ++i) {
			final PlanetElement p = (PlanetElement) this.items.get(i);
			if (p instanceof PlanetOverlayView) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts a registered element's own animation with scaled start and distance; the duration is
	 * passed as given.
	 */
	public final void animatePlanet(float startX, float startY, int elemId, int distance,
									int duration) {
		final PlanetElement elem = (AnimatedPlanet) this.planetsById.get(elemId);
		if (elem == null)
			return;

		elem.startAnimation(startX * this.scaleFactor,
				startY * this.scaleFactor,
				distance * this.scaleFactor,
				duration);
		this.animating.add(elem);
		this.updateAnimations();
	}

	public final void animateFleet(int elemId, float offset) {
		final PlanetElement elem = (PlanetOverlayView) this.fleetsById.get(elemId);
		if (elem == null)
			return;

		// Fleets use their own scale, not the view's, with a fixed 40-unit distance over 600 ms.
		elem.startAnimation(offset * elem.scale,
				0,
				elem.scale * 40f,
				600);
		this.animating.add(elem);
		this.updateAnimations();
	}

	/**
	 * Builds every collection and helper; the gesture, touch and image-loader helpers all receive
	 * this view. Sizes, the viewport and scaleFactor remain unset until onSizeChanged runs.
	 */
	public PlanetView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.tmpViewport = new Rect();
		final GestureDetector.OnGestureListener listener = new PlanetGestureListener(this);
		this.touchListener = new PlanetTouchListener(this);
		this.dragAccumulator = 0;
		// Stacked-neighbour limit, in pixels, used by computeScrollTarget.
		this.snapThreshold = 10;
		this.searchKey = new EmptyPlanetElement();
		this.animHandler = new PlanetHandler(this);
		this.drawReady = false;
		this.readyKeys = new HashSet();
		this.imageLoader = new PlanetGroupListener(this);
		this.scroller = new Scroller(context);
		// Bitmap filtering and dithering smooth scaled sprites.
		this.paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		this.paint.setTextSize(16);
		this.paint.setColor(Color.BLACK);
		this.bubbles = new ArrayList(6);
		this.gestureDetector = new GestureDetectorCompat(context, listener);
		this.items = new LinkedList();
		this.comparator = new ZOrderComparator();
		this.fleetsById = new SparseArray();
		this.planetsById = new SparseArray();
		this.animating = new HashSet();
		this.movingFleets = new HashSet();
		this.loadingMap = new HashMap();
		this.waitingMap = new HashMap();
		final Path path = new Path();
		final Resources res = context.getResources();
		final int highlightColor = res.getColor(R.color.ab_bg_light);
	}
}
