/*
 * Checks the parsers that turn server text into scene data. ResourceIndex.parseNamedPages handles
 * a user list, Element.parse handles a single user line, ResourceIndex.loadSlot handles an
 * object's slot, and SpecParser handles braced sprite specs. Layers are checked through their
 * first shapes, read as PlanetInfo.
 */
package app.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SceneParsingTest {

    /**
     * The cast throws, and so fails the test, if the shape at i is not a PlanetInfo.
     */
    private static PlanetInfo shape(Layer layer, int i) {
        return (PlanetInfo) layer.shapes.get(i);
    }

    @Test
    public void userListLineBecomesElements() {
        ResourceIndex index = new ResourceIndex(null);
        // An avatar with icon 3 in grid 2, then a named one with one box entry (code 5).
        index.parseNamedPages("u1 Ann 7 2 3 1 u2 @Bob 9 -1 5 4 6 8 0 2");
        // Two users in the line give two named pages, found by their ids 7 and 9.
        assertEquals(2, index.getNamedPageCount());

        Element ann = index.getNamedPage(7);
        assertEquals("u1", ann.key);
        assertEquals(1, ann.order);
        assertEquals("hb/b3_", shape(ann.layers.get(0), 0).path);
        assertEquals("hb/2_", shape(ann.layers.get(1), 0).path);

        Element bob = index.getNamedPage(9);
        // The "@" before "Bob" gives kind 1 and is removed from source.
        assertEquals(1, bob.kind);
        assertEquals("Bob", bob.source);
        assertEquals(2, bob.order);
        PlanetInfo box = shape(bob.layers.get(0), 0);
        assertEquals("hb/b3_", box.path); // code 5 is box 3, as in parse and load
        assertEquals(4, box.x);
        assertEquals(6, box.y);
        assertEquals(8, box.gravity);
    }

    @Test
    public void serverLineWithPartsAndColoursBecomesOneElement() {
        Element e = Element.parse("u1 +Nick 42 0 -2 5 10 20 30 0 hair 1 2 3 0 7 ff ff00 0");
        assertEquals(42, e.id);
        // A "+" before the nick gives kind 2.
        assertEquals(2, e.kind);
        assertEquals(7, e.order);
        assertEquals("hb/b3_", shape(e.layers.get(0), 0).path);
        assertEquals("hb/hair", shape(e.layers.get(1), 0).path);
        assertEquals(Arrays.asList(0xff00, 0xff, 0xff, 0xff00), e.colors);
    }

    @Test
    public void aLoadedSlotIsALayerTheSceneDraws() {
        ResourceIndex index = new ResourceIndex(null);
        PlanetConfig object = new PlanetConfig(4);
        // The object has to be registered by id before loadSlot can put a layer on it.
        index.putActivePage(object);
        index.loadSlot(1, 4, 40, 1, "1;lamp;3;4;0;");
        // The slot's name "lamp" becomes the path "lamp_", stored on object 4 under key 40.
        assertEquals("lamp_", shape(object.layers.get(40), 0).path);
    }

    @Test
    public void spriteSpecBecomesLayers() {
        SpecParser spec = new SpecParser("{1;1;hair;3;4;5;9 2;2;7;2;a;1;2;3;b_;4;5;6;10,20;30,40;0}{x;y}");
        // The first braced group gives layers keyed 1 and 2; the second group only holds names.
        assertEquals(2, spec.specs.size());
        Layer hair = spec.specs.get(1);
        assertEquals(9, hair.density);
        assertEquals("hair_", shape(hair, 0).path);
        assertEquals(6, shape(hair, 0).x);
        assertEquals(8, shape(hair, 0).y);

        Layer frames = spec.specs.get(2);
        assertEquals("a_", shape(frames, 0).path);
        assertEquals("b_", shape(frames, 1).path);
        assertEquals(7, frames.left);
        // The comma-separated pairs become the frames' x and y arrays.
        assertArrayEquals(new int[]{10, 20}, frames.xs);
        assertArrayEquals(new int[]{30, 40}, frames.ys);
        assertEquals(Arrays.asList("x", "y"), spec.names);
    }
}
