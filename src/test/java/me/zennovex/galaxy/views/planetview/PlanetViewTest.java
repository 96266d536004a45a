/*
 * Each test lays out an 800 by 344 view over shared sprites loaded from the test assets, routes
 * the view's data requests to a handler that copies each message into requests, and records
 * listener callbacks as strings in events. fillScene adds two objects and two avatars, selects
 * avatar 6 and centres the viewport on it. The view is 344 pixels high, so each scene unit is
 * drawn as 2 pixels. Touch helpers feed synthetic events straight to onTouchEvent, and the waits
 * advance the paused main looper together with real time, because the view's timing follows the
 * wall clock.
 */
package me.zennovex.galaxy.views.planetview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.config.Element;
import app.config.PlanetConfig;
import app.widget.AnimatedPlanet;
import app.widget.BitmapTarget;
import app.widget.PlanetOverlayView;
import events.PlanetData;
import events.PlanetListener;
import sprites.SpriteGroup;

/**
 * The planet strip itself: its order, moves and gestures (tap, double tap, move mode).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlanetViewTest {
    private PlanetView view;
    private final List<String> events = new ArrayList<>();
    /**
     * Each request is copied with Message.obtain(msg) because the looper recycles the original
     * after the callback returns.
     */
    private final List<Message> requests = new ArrayList<>();

    private static Bitmap asset(Activity activity, String name) throws Exception {
        return BitmapFactory.decodeStream(activity.getAssets().open(name));
    }

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The shared sprites that PlanetFragment.onAttach loads from the assets.
        PlanetOverlayView.baseGroup = new SpriteGroup();
        PlanetOverlayView.baseGroup.addSprite(asset(activity, "hb/default_body.png"), 0, 0, 33);
        PlanetView.tile = new BitmapTarget(asset(activity, "planet_stars.png"), 0, -6, 20);
        PlanetOverlayView.defaultBackdrop = new BitmapTarget(asset(activity, "shit.png"), 0, 0, 33);
        PlanetOverlayView.createSparkleEffect(new Bitmap[]{asset(activity, "fly1.png"), asset(activity, "fly2.png")});
        PlanetOverlayView.ringSprite = new BitmapTarget(asset(activity, "typing_bubble.png"), 20, 120, 0);
        PlanetOverlayView.glowSprite = new BitmapTarget(asset(activity, "typing_dot.png"), 33, 109, 3);

        view = new PlanetView(activity, null);
        // The callback returns true, so it consumes every request, and the test reads them from
        // requests.
        view.setHandler(new Handler(Looper.getMainLooper(), msg -> {
            requests.add(Message.obtain(msg));
            return true;
        }));
        view.setListener(new Recorder());
        // With a height of 344, scene positions are doubled: an object at 350 units is drawn at
        // 700 pixels.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(344, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 344);
        view.drawReady = true;
    }

    /**
     * Records only the callbacks the tests assert on: selections with their type, item taps,
     * double-tap jumps and commits.
     */
    private class Recorder implements PlanetListener {
        public void onPlanetSelected(PlanetData planet) { events.add("bind"); }
        public void setPlanetInfo(int id, int type) { events.add("selected " + id + " " + type); }
        public void onPlanetMoved(int x, int y) { }
        public void onPlanetHidden() { }
        public void onPlanetUpdated(int flags) { }
        public void onCommit(int x) { events.add("commit " + x); }
        public void restoreSelection(int id, int type) { }
        public void onListChanged() { }
        public void onItemSelected(int id, int type) { events.add("item " + id + " " + type); }
        public void onItemDoubleTap(int x) { events.add("jump " + x); }
    }

    private static Element avatar(int id, float x) {
        Element element = new Element(id, "nick" + id);
        element.posX = x;
        return element;
    }

    /**
     * offsetX is set in scene units; the view reports the object's offset in pixels.
     */
    private static AnimatedPlanet object(int id, int x) {
        PlanetConfig config = new PlanetConfig(id);
        config.index = id;
        config.offsetX = x;
        config.sceneName = "idle";
        return new AnimatedPlanet(config);
    }

    /**
     * Items in place order: avatar 5 at 100, avatar 6 at 250, object 7 at 350 and object 8 at 1400
     * units.
     */
    private void fillScene() {
        view.addPlanets(new HashSet<>(Arrays.asList(object(7, 350), object(8, 1400))));
        view.addFleets(new HashSet<>(Arrays.asList(new PlanetOverlayView(avatar(5, 100)), new PlanetOverlayView(avatar(6, 250)))));
        view.selectPlanet(6);
        view.scroller.forceFinished(true);
        // Avatar 6 is at 250 × 2 = 500 pixels; subtracting half the 800-pixel width puts the
        // viewport's left edge at 100, so avatar 6 sits at the screen centre. The scroller is
        // stopped first so no running scroll moves the viewport afterwards.
        view.moveViewport((int) view.getFleet(6).offsetX - 400, 0);
    }

    // The view animates by the wall clock: let real time pass along with the looper's.
    private void run(Duration time) throws InterruptedException {
        // Steps 25 ms of real time and 25 ms of looper time together, so one second takes 40
        // steps.
        for (long t = 0; t < time.toMillis(); t += 25) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    private void tap(float x, long at) {
        // Down and up at the same point, 50 ms apart, with one shared down time.
        MotionEvent down = MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, 100, 0);
        MotionEvent up = MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, 100, 0);
        view.onTouchEvent(down);
        view.onTouchEvent(up);
    }

    private void doubleTap(float x) {
        // Two taps 120 ms apart, then 400 ms of looper time so delayed messages from the taps run
        // before any assertion.
        long now = SystemClock.uptimeMillis();
        tap(x, now);
        tap(x, now + 120);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void showsObjectsAndAvatarsInPlaceOrderAndAsksForTheirData() {
        fillScene();
        // Drawing makes the view request data for the items it shows, which the handler stores in
        // requests.
        view.draw(new Canvas(Bitmap.createBitmap(800, 344, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        // Avatars (type 1) at 100 and 250 and objects (type 2) at 350 and 1400, scaled by 344/172.
        assertEquals(6, view.getSelectedId());
        // Moving through the place order: previous from 6 gives 5, then two steps forward pass 6
        // and reach object 7; getSelectedEnd reports 1 for avatars and 2 for objects.
        view.selectPrevious();
        assertEquals(5, view.getSelectedId());
        assertEquals(1, view.getSelectedEnd());
        view.selectNext();
        view.selectNext();
        assertEquals(7, view.getSelectedId());
        assertEquals(2, view.getSelectedEnd());
        assertEquals(700f, view.getPlanet(7).offsetX, 0.01f);
        // Visible items ask the fragment for their data: avatars 19101987, objects 20101987.
        List<String> asked = new ArrayList<>();
        for (Message m : requests) asked.add(m.what + ":" + m.arg1);
        // The viewport covers pixels 100 to 900, so avatars at 200 and 500 and object 7 at 700 are
        // requested, while object 8 at 2800 is not.
        assertTrue(asked.toString(), asked.contains("19101987:5") && asked.contains("19101987:6") && asked.contains("20101987:7"));
        assertFalse(asked.toString(), asked.contains("20101987:8"));
    }

    @Test
    public void objectMovesAlongAPath() throws Exception {
        fillScene();
        // After the path ends, offsetX and maxOffsetX must be 600 and 40 pixels, twice the 300 and
        // 20 units given here.
        view.animatePlanetTo(7, 100, 0, 300, 20, 400);
        run(Duration.ofSeconds(1));
        assertEquals(600f, view.getPlanet(7).offsetX, 0.01f);
        assertEquals(40f, view.getPlanet(7).maxOffsetX, 0.01f);
    }

    @Test
    public void tapSelectsAndASecondTapOnTheSelectionReportsIt() {
        fillScene();
        events.clear();
        // Avatar 5 sits 300 pixels left of the centred avatar 6.
        tap(100, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(5, view.getSelectedId());
        assertTrue(events.toString(), events.contains("selected 5 1"));
        assertFalse(events.toString(), events.contains("item 5 1"));

        view.scroller.forceFinished(true);
        // Centres avatar 5: 200 − 400 puts the viewport's left at −200, so the tap at screen x 400
        // lands on the selection and is reported as an item.
        view.moveViewport((int) view.getFleet(5).offsetX - 400, 0);
        tap(400, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(events.toString(), events.contains("item 5 1"));
    }

    @Test
    public void doubleTapJumpsOnlyOnceWithinTheServerLimit() throws Exception {
        fillScene();
        // Turns on the limit on repeated double taps: a second double tap straight after the first
        // is dropped.
        view.setGesturesEnabled(true);
        events.clear();
        doubleTap(500);
        // x 500 on screen with the viewport's left at 100: (500 + 100) / 2.
        assertEquals(Arrays.asList("jump 300"), events);
        doubleTap(500);
        assertEquals(1, events.size());
        // Real time, not looper time, has to pass before the limit lets a double tap through
        // again.
        Thread.sleep(3000);
        doubleTap(500);
        assertEquals(2, events.size());
        // Without the server's limit every double tap jumps.
        view.setGesturesEnabled(false);
        doubleTap(500);
        assertEquals(3, events.size());
    }

    @Test
    public void moveModeDragsFreelyAndReportsTheCentre() {
        fillScene();
        // Selecting avatar 5 does not move the centre, which stays at avatar 6 where fillScene put
        // it.
        view.selectId(5);
        view.setViewMode(1);
        events.clear();
        long now = SystemClock.uptimeMillis();
        // The finger moves from 500 to 300, 200 pixels left, which at scale 2 moves the centre 100
        // units right.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 500, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, 400, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_MOVE, 300, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, 300, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Taps are ignored in move mode; the drag moved the centre by the finger's travel.
        assertEquals(5, view.getSelectedId());
        // From 250 units plus at most 100 the centre ends above 250 and at most 350.
        int centre = view.getCenterPosition();
        assertTrue("centre " + centre, centre > 250 && centre <= 350);
    }

    @Test
    public void moveModePullsTheCentreBackWithin2000UnitsOfTheSelection() {
        fillScene();
        view.setViewMode(1);
        // Avatar 6's offset in pixels (500); the viewport centre starts here.
        float home = view.getFleet(6).offsetX;
        // A drag of 5000 pixels left, then one of 9000 pixels right; both go past 4000 pixels from
        // home, so the centre is pulled back each time. The second drag starts where the first
        // settled, at home + 4000.
        for (float travel : new float[]{-5000, 9000}) {
            long now = SystemClock.uptimeMillis();
            view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 100, 0));
            view.onTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_MOVE, 400 + travel / 2, 100, 0));
            view.onTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_MOVE, 400 + travel, 100, 0));
            view.onTouchEvent(MotionEvent.obtain(now, now + 4000, MotionEvent.ACTION_UP, 400 + travel, 100, 0));
            // computeScroll is called by hand to step the scroller, since the view is not attached
            // and draws no frames; 100 rounds of 20 ms give 2 s for the pull-back.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                view.computeScroll();
            }
            // Dragging left moves the centre right, and the other way round; 2000 units are 4000
            // pixels at this size.
            float limit = travel < 0 ? home + 4000 : home - 4000;
            assertEquals(limit, view.viewport.centerX(), 1f);
        }
    }
}
