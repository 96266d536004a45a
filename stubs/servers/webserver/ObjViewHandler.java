/*
 * Part of the stand-in WEB server (plain Java, no Android), written for the planet scene:
 * answers the object-view service https://planet-host.example/services/obj_scripts/get_obj_view.php
 * and the object images https://images.example/server_pics/<name>.png. A view is computed from
 * its id: odd ids are still groups (type 1) and even ids two-frame animations (type 2), each of
 * two images named id*10+1 and id*10+2; an image is a plain placeholder square whose colour comes
 * from its name.
 */
package webserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class ObjViewHandler {
    private ObjViewHandler() {
    }

    static boolean handles(String path) {
        return path.endsWith("/get_obj_view.php") || path.startsWith("/server_pics/");
    }

    static void answer(HttpExchange ex, String path, Map<String, String> params) throws IOException {
        if (path.startsWith("/server_pics/")) {
            byte[] png = png(path.hashCode());
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
        } else if ("3".equals(params.get("v"))) {
            StringBuilder sb = new StringBuilder("[");
            for (String id : params.getOrDefault("id", "").split(",")) {
                if (id.isEmpty()) continue;
                if (sb.length() > 1) sb.append(',');
                sb.append(json(Integer.parseInt(id.trim())));
            }
            WebServer.send(ex, 200, "application/json", sb.append(']').toString());
        } else {
            WebServer.send(ex, 200, "text/plain", text(Integer.parseInt(params.get("id"))));
        }
    }

    /** Records key=value, joined by ";" CRLF, the last one closed by ";". */
    private static String text(int id) {
        String records = "type=" + (id % 2 == 0 ? 2 : 1)
                + ";\r\nimgid=" + (id * 10 + 1) + "," + (id * 10 + 2)
                + ";\r\nimgpos=0,0;5,10;\r\nalign=33,33";
        if (id % 2 == 0) {
            records += ";\r\ntime=200,300;\r\nseq=0,1;\r\nanimtype=2";
        }
        return records + ";";
    }

    private static String json(int id) {
        StringBuilder sb = new StringBuilder("{\"id\":").append(id).append(",\"type\":").append(id % 2 == 0 ? 2 : 1)
                .append(",\"imgid\":[").append(id * 10 + 1).append(',').append(id * 10 + 2)
                .append("],\"imgpos\":[[0,0],[5,10]],\"align\":[33,33]");
        if (id % 2 == 0) {
            sb.append(",\"time\":[200,300],\"seq\":[0,1],\"animtype\":2");
        }
        return sb.append('}').toString();
    }

    /** A 16x16 PNG of one opaque colour. */
    static byte[] png(int seed) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) {
                raw.write(seed >> 16 | 0x40);
                raw.write(seed >> 8 | 0x40);
                raw.write(seed | 0x40);
            }
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(data)) {
            z.write(raw.toByteArray());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", data.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.write(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.write(type.getBytes("US-ASCII"));
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
