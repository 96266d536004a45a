/*
 * Builds a drawable element from whitespace-separated text by turning coded entries into layers of
 * tagged shapes, plus order and color data. parse reads a key, a tag, an id, a count, and then
 * either five-token entries (negative count) or an icon, followed by an order and colors.
 * parseTokens reads the same layout from a token array at an offset, without the extra token
 * before the count and without colors. load works on an existing element: it drops the layers
 * keyed -1 and 1 and appends new ones from a string that starts at the count. In each entry, the
 * first token decides between a plain box, a flipped box, an offset marker and a generic part.
 */
package app.config;

import java.util.ArrayList;

public final class Element extends Channel {
    public String tag;

    public String caption;

    public String key;
    public String group;

    public String name;

    public int kind = 0;

    public String pattern;
    public ArrayList sizes;
    public int count;
    public int offset;
    public int level;
    public int style;
    public int mode;
    public int gravity;
    public int step;
    public int radius;
    public ArrayList colors;
    public float offsetX;
    public float offsetY;
    public boolean visible;

    public static Element parse(String arg) {
        String[] tokens = arg.trim().split("\\s+");
        int parsed = -1;
        try {
            // A non-numeric id token leaves the id at -1 instead of failing, and leading
            // whitespace is trimmed so tokens[0] is the key.
            parsed = Integer.parseInt(tokens[2]);
        } catch (NumberFormatException e) {
        }
        Element element = new Element(parsed, tokens[1]);
        element.key = tokens[0];
        parsed = -1;
        try {
            parsed = Integer.parseInt(tokens[3]);
        } catch (NumberFormatException e) {
        }
        // Unlike the id, a non-numeric count throws out of parse. A negative count gives the
        // number of five-token entries starting at index 5; otherwise tokens[5] is an icon.
        int tmpCount = Integer.parseInt(tokens[4]);
        int i;
        // Index following the last entry; the trailing fields start there.
        int tail = 5;
        // Example: count -2 reads entries at indexes 5 and 10, tail becomes 15, order is
        // tokens[15] and colors start at tokens[16].
        if (tmpCount < 0) {
            i = 5;
            int c = Math.abs(tmpCount);
            while (c > 0) {
                String code = tokens[i];
                int sign = 1;
                boolean negative = false;
                // A leading plus marks the entry negated: sign -1 and flag 1 go to addPart, and
                // the plus is stripped before the number check.
                if (code.startsWith("+")) {
                    negative = true;
                    sign = -1;
                    code = code.substring(1);
                }
                boolean boxed = false;
                try {
                    int n = Integer.parseInt(code);
                    // Codes 2..52 map to boxes 0..50 (e.g. "5" gives box 3), and 54..102 map to
                    // flipped boxes 1..49 (e.g. "60" gives 7). Code 53 stays as "53", and other
                    // numbers get a trailing underscore (e.g. "200" becomes "200_") before going
                    // to addPart.
                    if ((n >= 2) && (n < 0x35)) {
                        n -= 2;
                        element.addBox(n, tokens[i + 1], tokens[i + 2], tokens[i + 3]);
                        boxed = true;
                    } else if (n != 0x35) {
                        if ((n >= 0x36) && (n < 0x67)) {
                            n -= 0x35;
                            element.addFlippedBox(n, tokens[i + 1], tokens[i + 2], tokens[i + 3]);
                            boxed = true;
                        } else {
                            code = code + "_";
                        }
                    }
                } catch (NumberFormatException e) {
                }
                if (!boxed) {
                    // An "@" entry only moves the element: the offsets take tokens i+1 and i+3,
                    // and token i+2 is not read.
                    if (code.equals("@")) {
                        element.offsetX = Integer.parseInt(tokens[i+1]);
                        element.offsetY = Integer.parseInt(tokens[i+3]);
                    } else {
                        element.addPart(sign, negative ? 1 : 0, code, tokens[i + 1], tokens[i + 2], tokens[i + 3]);
                    }
                }
                // Each entry spans five tokens, though at most three after the code are read.
                i += 5;
                // Every entry moves the tail, so order and colors are read after the last entry.
                tail = i;
                c--;
            }
        } else {
            // With a non-negative count only the icon sits before the tail, so order is tokens[6]
            // and colors are tokens[7..9]. An icon of 0 adds neither the icon layer nor the grid
            // layer.
            tail = 6;
            int icon = Integer.parseInt(tokens[5]);
            if (icon != 0) {
                element.addIcon(icon);
                element.addGrid(tmpCount, icon);
            }
        }
        // A missing or non-numeric order token is reported and order stays 0.
        int order = 0;
        try {
            order = Integer.parseInt(tokens[tail]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        element.setOrder(order);
        try {

            // Colors are hex. The marker 0xfffffffe is -2 as an int, so the token "-2" selects
            // multi-colored mode.
            int firstColor = Integer.parseInt(tokens[tail + 1], 16);
            if (firstColor == 0xfffffffe) {//Multi-colored stroke
                ArrayList cc = new ArrayList();
                ArrayList sc = new ArrayList();
                // Every three tokens after the marker add two colors, plus the sizes 0 and the
                // third value. The final token is not part of any triple and becomes the pattern.
                // Example: "ff 0 32" adds colors 255 and 0 with sizes 0 and 50.
                for (int c = tail + 2; c < tokens.length - 1; c += 3) {
                    cc.add(Integer.parseInt(tokens[c], 16));
                    cc.add(Integer.parseInt(tokens[c + 1], 16));
                    sc.add(0);
                    sc.add(Integer.parseInt(tokens[c + 2], 16));
                }
                element.setSequence(0, tokens[tokens.length - 1], cc, sc);
            } else {
                // Otherwise the next two tokens complete the three values passed to setColors, in
                // non-print mode.
                element.setColors(firstColor, Integer.parseInt(tokens[tail + 2], 16), Integer.parseInt(tokens[tail + 3], 16), false);
            }
        } catch (NumberFormatException e) {
            // Bad hex leaves colors unset, but the element is still returned.
            e.printStackTrace();
        }
        return element;
    }

    /**
     * Uses the same layout as parse shifted by offset, but with no extra token before the count
     * and no colors: tokens[offset] is the key, +1 the tag, +2 the id and +3 the count.
     */
    public static Element parseTokens(String[] tokens, int offset) {
        int id = -1;
        try {
            id = Integer.parseInt(tokens[2+offset]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String tag = tokens[1+offset];
        Element element = new Element(id, tag);
        element.key = tokens[offset];
        int tmpCount = Integer.parseInt(tokens[3+offset]);
        int c, i;
        if (tmpCount < 0) {
            i = 4+offset;
             c = Math.abs(tmpCount);
            while (c > 0) {
                String code = tokens[i];
                int sign = 1;
                boolean negative = false;
                if (code.startsWith("+")) {
                    negative = true;
                    sign = -1;
                    code = code.substring(1);
                }
                boolean boxed = false;
                try {
                    int n = Integer.parseInt(code);
                    if ((n >= 2) && (n < 0x35)) {
                        // As in parse and load, code 2 gives box 0.
                        n -= 2;
                        element.addBox(n, tokens[i + 1], tokens[i + 2], tokens[i + 3]);
                        boxed = true;
                    } else if (n != 0x35) {
                        if ((n >= 0x36) && (n < 0x67)) {
                            n -= 0x35;
                            element.addFlippedBox(n, tokens[i + 1], tokens[i + 2], tokens[i + 3]);
                            boxed = true;
                        } else {
                            code = code + "_";
                        }
                    }
                } catch (NumberFormatException e) {
                }
                if (!boxed) {
                    if (code.equals("@")) {
                        element.offsetX = Integer.parseInt(tokens[i+1]);
                        element.offsetY = Integer.parseInt(tokens[i+3]);
                    } else {
                        element.addPart(sign, negative ? 1 : 0, code, tokens[i + 1], tokens[i + 2], tokens[i + 3]);
                    }
                }
                i += 5;
                c--;
            }
        } else if (tmpCount > 0) {
            i = 5+offset;
            int icon = Integer.parseInt(tokens[4+offset]);
            element.addIcon(icon);
            element.addGrid(tmpCount, icon);
        } else {
            i = 4+offset;
        }
        int order = 0;
        try {
            // After negative-count entries, i already points past the last one, so the order is
            // the token that follows them.
            order = Integer.parseInt(tokens[i]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        element.setOrder(order);
        return element;
    }
    public Element(int i, String tag) {
        super(i);
        this.source = tag;
        if (this.source.startsWith("+")) {
            kind = 2;
            this.source = this.source.substring(1);
        }
        if (this.source.startsWith("@")) {
            kind = 1;
            this.source = this.source.substring(1);
        }
    }

    /**
     * Keys the new layer by the current map size, so layers added in a row get consecutive keys.
     * The icon shape sits at the origin with size 33.
     */
    public final void addIcon(int i) {
        Layer layer = new Layer();
        layer.insert(new PlanetInfo(0, 0, 33, "hb/b" + i + "_"));
        this.layers.put(this.layers.size(), layer);
    }

    /**
     * Box tags use the "hb/b" prefix (type 3 gives "hb/b3_"), while flipped boxes and grid samples
     * use "hb/" with no "b".
     */
    public final void addBox(int type, String xc, String yc, String sc) {
        int xco = Integer.parseInt(xc) * 1;
        int yco = Integer.parseInt(yc) * 1;
        int dim = Integer.parseInt(sc);
        Layer layer = new Layer();
        layer.insert(new PlanetInfo(xco, yco, dim, "hb/" + "b" + type + "_"));
        this.layers.put(this.layers.size(), layer);
    }

    /**
     * Type and icon outside the table range fall back to row 0, column 0 and sample type 0.
     */
    public final void addGrid(int type, int icon) {
        int y;
        int x;
        // Only upper bounds are checked, so type or icon below 1 gives a negative index and
        // throws.
        if ((type < 49) && (icon < 51)) {
            y = icon - 1;
            x = type - 1;
        } else {
            x = 0;
            y = 0;
            type = 0;
        }

        String sample = "hb/" + type + "_";
        // The shape's x stays 0 and its y is the sum of the row and column offsets; for type 3 and
        // icon 2 it is rowOffsets[1] + colOffsets[2].
        int y0 = rowOffsets[y];
        int x0 = colOffsets[x];
        int dy = 33;
        Layer layer = new Layer();
        layer.insert(new PlanetInfo(0, x0 + y0, dy, sample));
        this.layers.put(this.layers.size(), layer);
    }

    /**
     * Mirrors addBox across the x axis by negating y.
     */
    public final void addFlippedBox(int type, String xc, String yc, String sc) {
        int xco = Integer.parseInt(xc) * 1;
        int yco = Integer.parseInt(yc) * 1;
        int dim = Integer.parseInt(sc);
        Layer layer = new Layer();
        layer.insert(new PlanetInfo(xco, -yco, dim, "hb/" + type + "_"));
        this.layers.put(this.layers.size(), layer);
    }

    /**
     * Works on an existing element: tokens[0] is the count and entries start at index 1, with no
     * key, tag, order or colors.
     */
    public final void load(String code) {
        // Holding the layers lock makes the removal and re-adding one step for other code that
        // locks the same object.
        synchronized (this.layers) {
            // Drops the layers keyed -1 and 1 before new ones are appended at size-based keys.
            this.layers.remove(-1);
            this.layers.remove(1);
            try {
                int sign;
                boolean negative;
                String[] tokens = code.split("\\s+");
                int tmpCount = Integer.parseInt(tokens[0]);
                new Layer();
                int i;

                if (tmpCount < 0) {
                    i = 1;
                    int remaining = Math.abs(tmpCount);
                    while (remaining > 0) {
                        String coded = tokens[i];

                        sign = 1;
                        negative = false;

                        if (coded.startsWith("+")) {
                            negative = true;
                            sign = -1;
                            coded = coded.substring(1);
                        }
                        boolean boxed = false;
                        try {
                            // Parses the raw token rather than the stripped one; Integer.parseInt
                            // accepts a leading plus, so "+5" still gives box 3.
                            int n = Integer.parseInt(tokens[i]);
                            if ((n >= 2) && (n < 0x35)) {
                                n -= 2;
                                addBox(n, tokens[i + 1], tokens[i + 2], tokens[i + 3]);
                                boxed = true;
                            } else if (n != 0x35) {
                                if (((n >= 0x36) && (n < 0x67))) {
                                    n -= 0x35;
                                    addFlippedBox(n, tokens[i + 1], tokens[i + 2], tokens[i + 3]);
                                    boxed = true;
                                } else {
                                    coded += "_";
                                }
                            }
                        } catch (NumberFormatException e) {
                        }
                        if (!boxed) {
                            if (coded.equals("@")) {
                                offsetX = Integer.parseInt(tokens[i+1]);
                                offsetY = Integer.parseInt(tokens[i+3]);
                            } else {
                                addPart(sign, negative ? 1 : 0, coded, tokens[i + 1], tokens[i + 2], tokens[i + 3]);
                            }
                        }

                        i += 5;
                        remaining--;
                    }
                } else {
                    // The icon is read from index 1, right after the count.
                    i = 1;
                    int icon = Integer.parseInt(tokens[i]);
                    addIcon(icon);
                    addGrid(tmpCount, icon);
                }
            } catch (Exception e) {
                // Any failure is printed and swallowed, keeping whatever layers were added before
                // it.
                e.printStackTrace();
            }
        }
    }

    public final void setGroup(String g) {
        this.group = g;
    }

    public final void setColors(int c1, int c2, int shade, boolean print) {
        // Only when all three values are -1 are defaults used, with print choosing the second
        // color.
        if ((c1 == -1) && (c2 == -1) && (shade == -1)) {
            if (print) {
                c2 = 16711680;
            } else {
                c2 = 6447871;
            }
            c1 = 16777215;
            shade = 0;
        }
        this.colors = new ArrayList();
        this.sizes = new ArrayList();
        // Colors go in as c2, c1, c1, c2 with sizes 0, 50, 0, 50, pairing each color with a size;
        // shade becomes the style.
        this.colors.add(c2);
        this.colors.add(c1);
        this.colors.add(c1);
        this.colors.add(c2);
        this.sizes.add(0);
        this.sizes.add(50);
        this.sizes.add(0);
        this.sizes.add(50);
        this.style = shade;
    }

    public final void setSequence(int mode, String patternText, ArrayList mergedColors, ArrayList mergedSizes) {
        this.colors = mergedColors;
        this.sizes = mergedSizes;
        this.style = mode;
        // A null pattern is stored as null; otherwise the stored pattern always ends in an
        // underscore, so "ab" becomes "ab_".
        if (patternText != null && !patternText.endsWith("_")) {
            patternText = patternText.concat("_");
        }
        this.pattern = patternText;
    }
}
