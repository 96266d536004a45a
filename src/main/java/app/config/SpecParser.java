/*
 * Builds Layers and a list of names from a text holding brace-delimited blocks. The first block
 * lists whitespace-separated specs, each ';'-separated with an id, a format code, format-specific
 * shape fields and a last field; each resulting Layer is stored under its id. The second block is
 * split on ';' into names.
 */
package app.config;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SpecParser {

    public ArrayList<String> names;
    public SparseArray<Layer> specs;

    public SpecParser(final String s) {
        this.specs = new SparseArray<>();
        this.names = new ArrayList<>();
        // The first braced block holds the specs, the second one the names
        final Matcher matcher = Pattern.compile("\\{([^\\}\\{]*)\\}").matcher(s);
        int n = 0;
        String s2;
        // An empty first block is skipped, but find() has already consumed it, so the next find()
        // still reaches the names block.
        if (matcher.find() && !(s2 = matcher.group(1)).isEmpty()) {
            final String[] split = s2.split("\\s+");
            for (int i = 0; i < split.length; ++i) {
                final String[] split2 = split[i].split(";");
                final int int1 = Integer.parseInt(split2[0]);
                final int int2 = Integer.parseInt(split2[1]);
                final int int3 = Integer.parseInt(split2[split2.length - 1]);
                final Layer layer = new Layer(int1, int2, int3);
                if (int2 == 1) {
                    for (int j = 2; j < split2.length - 1; j += 4) {
                        String s3;
                        if (split2[j].endsWith("_")) {
                            s3 = split2[j];
                        }
                        else {
                            s3 = split2[j] + "_";
                        }
                        layer.addShape(Integer.parseInt(split2[j + 1]) << 1, Integer.parseInt(split2[j + 2]) << 1, Integer.valueOf(split2[j + 3]), s3);
                    }
                }
                else if (int2 == 2) {
                    final int int4 = Integer.parseInt(split2[2]);
                    final int int5 = Integer.parseInt(split2[3]);
                    // Shapes start at index 4; with count 2 the loop visits 4 and 8, and the xs
                    // and ys lists sit at 12 and 13.
                    for (int k = 4; k < int5 * 4 + 3; k += 4) {
                        String s4;
                        if (split2[k].endsWith("_")) {
                            s4 = split2[k];
                        }
                        else {
                            s4 = split2[k] + "_";
                        }
                        layer.addShape(Integer.parseInt(split2[k + 1]) << 1, Integer.parseInt(split2[k + 2]) << 1, Integer.valueOf(split2[k + 3]), s4);
                    }
                    final String[] split3 = split2[int5 * 4 + 3 + 1].split(",");
                    final int[] array = new int[split3.length];
                    // n is still 0 here, so both lists are read from their first element and top
                    // is set to 0.
                    for (int l = n; l < split3.length; ++l) {
                        array[l] = Integer.parseInt(split3[l]);
                    }
                    final String[] split4 = split2[int5 * 4 + 3 + 2].split(",");
                    final int[] array2 = new int[split4.length];
                    for (int n2 = n; n2 < split4.length; ++n2) {
                        array2[n2] = Integer.parseInt(split4[n2]);
                    }
                    layer.left = int4;
                    layer.xs = array;
                    layer.top = n;
                    layer.ys = array2;
                }
                this.specs.put(int1, layer);
            }
        }
        if (matcher.find()) {
            // Names are appended in block order.
            for (String[] split5 = matcher.group(1).split(";"); n < split5.length; ++n) {
                final String s5 = split5[n];
                this.names.add(s5);
            }
        }
    }
}
