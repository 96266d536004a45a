/*
 * Part of the stand-in WEB server (plain Java, no Android), written for the planet scene (issue 8):
 * answers the object-view service https://planet-host.example/services/obj_scripts/get_obj_view.php.
 * A view is computed from its id: odd ids are still groups (type 1) and even ids two-frame
 * animations (type 2), each of two images named id*10+1 and id*10+2 (the server_pics pictures that
 * WebServer serves).
 */
package webserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

final class ObjViewHandler {
    private ObjViewHandler() {
    }

    static boolean handles(String path) {
        return path.endsWith("/get_obj_view.php");
    }

    static void answer(HttpExchange ex, String path, Map<String, String> params) throws IOException {
        if ("3".equals(params.get("v"))) {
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
}
