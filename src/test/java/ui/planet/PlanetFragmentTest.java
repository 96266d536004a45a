/*
 * Hosts the planet fragment in an activity with a recording listener and reads its planet view to
 * check what the fragment builds: objects and their type's scene from chat configs, avatars with
 * the views fetched for them, arrival, movement and departure, the sky gradient, weather effects
 * and move mode. The pictures come from a web server started once for the class. waitFor advances
 * real time and looper time together until the pictures are in. Some private fields are read by
 * reflection.
 */
package ui.planet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.config.Element;
import app.config.Event;
import app.config.FrameRef;
import app.config.Group2;
import app.config.PlanetConfig;
import app.config.StatusItem;
import app.config.ViewDef;
import app.effect.FogEffect;
import app.effect.SparkEffect;
import app.effect.ThunderEffect;
import app.widget.AnimatedPlanet;
import app.widget.BitmapTarget;
import app.widget.PlanetOverlayView;
import events.PlanetData;
import events.PlanetListener;
import me.zennovex.galachat.R;
import me.zennovex.galaxy.views.planetview.PlanetView;
import sprites.FrameSprite;
import sprites.Keyframes;
import sprites.Sprite;
import sprites.SpriteGroup;
import webserver.WebServer;

@RunWith(RobolectricTestRunner.class)
public class PlanetFragmentTest {
    private PlanetFragment planet;
    private PlanetView view;
    private final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        WebServer.ensureStarted();
    }

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.GalaxyTheme);
        planet = new PlanetFragment();
        planet.setListener(new Recorder());
        // commitNow creates the fragment's view at once, and idling runs anything it posted before
        // the view is looked up.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, planet, "planet").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        view = planet.getView().findViewById(R.id.planeta_view_2);
    }

    private class Recorder implements PlanetListener {
        public void onPlanetSelected(PlanetData data) { events.add("bind"); }
        public void setPlanetInfo(int id, int type) { events.add("selected " + id + " " + type); }
        public void onPlanetMoved(int x, int y) { }
        public void onPlanetHidden() { }
        public void onPlanetUpdated(int flags) { }
        public void onCommit(int x) { events.add("commit " + x); }
        public void restoreSelection(int id, int type) { events.add("restore " + id + " " + type); }
        public void onListChanged() { }
        public void onItemSelected(int id, int type) { }
        public void onItemDoubleTap(int x) { }
    }

    /**
     * offset is the view id the avatar's pictures are fetched by: avatar 5 uses view 21, which
     * later appears in spritesById.
     */
    private static Element avatar(int id, float x, int view) {
        Element element = new Element(id, "nick" + id);
        element.posX = x;
        element.offset = view;
        return element;
    }

    private void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 25 ms, about 5 s, before the assertion fails with the given message.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * Draws into an offscreen bitmap the size of the view, then idles so the requests made while
     * drawing are handled.
     */
    private void draw() {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scene() {
        // Object type 3 shows frames 11 and 12 in its scene "idle".
        Group2 type = new Group2();
        type.id = 3;
        ViewDef def = new ViewDef();
        def.frames.addAll(Arrays.asList(new FrameRef(11, 1), new FrameRef(12, 2)));
        type.views.add(def);
        StatusItem idle = new StatusItem();
        idle.refs.addAll(def.frames);
        type.statusItems.put("idle", idle);
        // Object 7 of type 3 in scene "idle" at 60 units, next to avatar 5 at 20 with view 21;
        // avatar 5 is then selected.
        PlanetConfig object = new PlanetConfig(7);
        object.index = 7;
        object.groupId = 3;
        object.sceneName = "idle";
        object.offsetX = 60;
        planet.updateChats(new ArrayList<>(Arrays.asList(object)), new ArrayList<>(Arrays.asList(type)));
        planet.updateObjects(new ArrayList<>(Arrays.asList(avatar(5, 20, 21))));
        planet.enableRendering();
        planet.selectObject(5);
    }

    @Test
    public void sceneShowsTheConfigsObjectsAndAvatarsWithTheViewsFetchedForTheirIds() throws Exception {
        // The fragment hands itself to its listener when its view is made and on each resume.
        assertTrue(events.contains("bind"));
        scene();
        PlanetOverlayView avatar = view.getFleet(5);
        AnimatedPlanet object = view.getPlanet(7);
        assertNotNull(avatar);
        assertNotNull(object);
        assertTrue(planet.tryDisable(false));
        draw();

        // The object's scene asked for views 11 and 12 in one batch, the avatar for its view 21.
        waitFor("views fetched", () -> planet.spritesById.get(11) != null && planet.spritesById.get(12) != null
                && planet.spritesById.get(21) != null);
        // View 11 becomes a sprite group, and view 12 a frame sprite with its own delays.
        Sprite still = (Sprite) planet.spritesById.get(11);
        FrameSprite frames = (FrameSprite) planet.spritesById.get(12);
        assertTrue(still instanceof SpriteGroup);
        assertArrayEquals(new int[]{200, 300}, frames.delays);
        // The picture paths point into the server_pics folder.
        assertTrue(((BitmapTarget) still.bitmaps.get(0)).getPath().endsWith("/server_pics/111_.png"));
        assertTrue(object.activeChildren.contains(still) && object.activeChildren.contains(frames));
        // This scene adds no Keyframes child to the object.
        for (Object child : object.activeChildren) assertFalse(child instanceof Keyframes);
        Sprite top = (Sprite) planet.spritesById.get(21);
        assertEquals(21, top.id);
        assertTrue(((BitmapTarget) top.bitmaps.get(1)).getPath().endsWith("/server_pics/212_.png"));

        // Once the pictures are in, the object plays its scene.
        waitFor("scene playing", () -> object.mode == 4 && object.children == object.activeChildren);

        // An object of another type whose scene uses the cached view 11 plays it without a fetch.
        Group2 other = new Group2();
        other.id = 4;
        ViewDef def = new ViewDef();
        def.frames.add(new FrameRef(11, 1));
        other.views.add(def);
        StatusItem idle = new StatusItem();
        idle.refs.addAll(def.frames);
        other.statusItems.put("idle", idle);
        PlanetConfig second = new PlanetConfig(8);
        second.index = 8;
        second.groupId = 4;
        second.sceneName = "idle";
        second.offsetX = 70;
        // View 11 is already in spritesById, so the new object's scene must reuse the same sprite
        // object, still.
        planet.addChat(second, other);
        draw();
        AnimatedPlanet secondObject = view.getPlanet(8);
        waitFor("cached scene", () -> secondObject.activeChildren != null && secondObject.activeChildren.contains(still));
    }

    @Test
    public void avatarArrivesMovesAndLeaves() throws Exception {
        scene();
        // Avatar 9 arrives with an overlay animation that must clear by itself.
        planet.updateObject(avatar(9, 40, 0));
        PlanetOverlayView arriving = view.getFleet(9);
        assertNotNull(arriving.overlayAnimation);
        waitFor("portal closed", () -> arriving.overlayAnimation == null);

        planet.setSpeed(9, 80);
        // The avatar's offset in pixels must reach 80 times its scale.
        waitFor("hopped", () -> Math.abs(view.getFleet(9).offsetX - 80 * arriving.scale) < 0.01f);

        // "leave" keeps the avatar until its exit has played, then removes it; "sleep" on avatar 5
        // removes it at once.
        planet.applyObjectState(9, "leave", new int[]{0xff0000, 0xffffff}, new int[]{50, 50}, null, 0);
        assertNotNull(view.getFleet(9));
        waitFor("left", () -> view.getFleet(9) == null);
        planet.applyObjectState(5, "sleep", null, null, null, 0);
        assertNull(view.getFleet(5));
    }

    @Test
    public void skyGradientFollowsTheConfig() throws Exception {
        // Each event is a colour pair and a share of the height. The first (30) takes stops 0.001
        // to 0.3, and the second (50) starts just after, at 0.301, and ends at 0.3 + 0.5 = 0.8;
        // every colour is made opaque with alpha ff.
        planet.setGradient(1, new ArrayList<>(Arrays.asList(new Event(0x112233, 0x445566, 30), new Event(0x778899, 0xaabbcc, 50))));
        assertTrue(view.getBackground() instanceof ShapeDrawable);
        Field colors = PlanetFragment.class.getDeclaredField("gradientColors");
        Field stops = PlanetFragment.class.getDeclaredField("gradientStops");
        colors.setAccessible(true);
        stops.setAccessible(true);
        assertArrayEquals(new int[]{0xff112233, 0xff445566, 0xff778899, 0xffaabbcc}, (int[]) colors.get(planet));
        assertArrayEquals(new float[]{0.001f, 0.3f, 0.301f, 0.8f}, (float[]) stops.get(planet), 0.0001f);
    }

    @Test
    public void eachWeatherEffectStarts() throws Exception {
        // overlay is private, so the current weather effect is read by reflection.
        Field field = PlanetView.class.getDeclaredField("overlay");
        field.setAccessible(true);
        planet.showEffect(view, 1);
        assertTrue(field.get(view) instanceof SparkEffect);
        planet.showEffect(view, 4);
        assertTrue(field.get(view) instanceof FogEffect);
        planet.showEffect(view, 5);
        Object thunder = field.get(view);
        assertTrue(thunder instanceof ThunderEffect);
        planet.showEffect(view, 3);
        // Effect 3 leaves no overlay and starts an animation on the view instead.
        assertNull(field.get(view));
        assertNotNull(view.getAnimation());
        planet.showEffect(view, 5);
        // Showing effect 5 again reuses the thunder effect it made before.
        assertSame(thunder, field.get(view));
    }

    @Test
    public void moveModePicksTheSpotAtTheCentre() {
        scene();
        // Puts the view into move mode, so the drag below moves the centre instead of the
        // selection.
        planet.setViewMode(5);
        planet.applyViewMode();
        int before = view.getCenterPosition();
        long now = android.os.SystemClock.uptimeMillis();
        // Action 0 is a press and 2 a move; dragging left from 200 to 100 moves the centre to the
        // right.
        view.onTouchEvent(android.view.MotionEvent.obtain(now, now, 0, 200, 50, 0));
        view.onTouchEvent(android.view.MotionEvent.obtain(now, now + 30, 2, 150, 50, 0));
        view.onTouchEvent(android.view.MotionEvent.obtain(now, now + 60, 2, 100, 50, 0));
        int moved = view.getCenterPosition();
        assertTrue(moved > before);
        events.clear();
        planet.commitSelection();
        // Leaving move mode goes back to the home item, then the spot is reported.
        assertEquals(Arrays.asList("selected 5 1", "commit " + moved), events);
    }
}
