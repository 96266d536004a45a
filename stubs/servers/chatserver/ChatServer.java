/*
 * Stand-in CHAT server (a game's server is not rebuilt): a plain loopback server that speaks the
 * chat client's line protocol (see notes/README: "Chat line protocol") so that app.chat2.ChatClient
 * can run. Accounts are registered by their first login (one recovery code, setting galaxy.chat.recovery,
 * recovers a preset account); planets are made with addPlanet (main()
 * makes one, "Galaxy"). Start: java -cp <test classes> chatserver.ChatServer [port] (default 6667).
 */
package chatserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ChatServer {

    /** The states of every object, in order: the first is where an object starts; each is a menu command of its type. */
    static final String[] STATES = {"idle", "active"};

    /** A planet: its id, its objects (id, x, y[, type]; the type is the id when not given) and their
     * states, its addon menu entries and the sessions on it. */
    static final class Planet {
        final int id;
        final String name;
        final List<int[]> objects = new ArrayList<>();
        final Map<Integer, String> states = new HashMap<>();
        final List<String> addons = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        final List<Session> members = new ArrayList<>();

        Planet(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final ServerSocket serverSocket;
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Map<String, Planet> planets = new LinkedHashMap<>();
    private final List<Session> sessions = new ArrayList<>();
    /** Every line the clients sent, as "<userId> <line>", for a look from outside. */
    public final List<String> received = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The loading tips, sent to each session after login. */
    private final List<String> tips = new ArrayList<>();
    /** The banned words, sent to each session after login. */
    private final List<String> blackWords = new ArrayList<>();

    /** The one recovery code it knows (setting galaxy.chat.recovery): it recovers this account. */
    static final String RECOVERY_CODE = System.getProperty("galaxy.chat.recovery", "STARDUST-42");
    static final int RECOVERED_ID = 900;
    static final String RECOVERED_NICK = "Polaris";
    static final String RECOVERED_PASSWORD = "north-star";

    public ChatServer(int port) throws IOException {
        passwords.put(RECOVERED_ID, RECOVERED_PASSWORD);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "chat-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public synchronized void addPlanet(int id, String name, int[]... objects) {
        Planet planet = new Planet(id, name);
        for (int[] o : objects) {
            planet.objects.add(o);
            planet.states.put(o[0], STATES[0]);
        }
        planets.put(name, planet);
    }

    /** An addon menu entry of the planet, sent to each session that joins it. */
    public synchronized void addAddon(String planet, int parentId, int id, int icon, int type, int priority, String action, String text) {
        planets.get(planet).addons.add(parentId + " " + id + " " + icon + " " + type + " " + priority + " " + action + " :" + text);
    }

    /** A timed event or offer of the planet (seconds left from now), sent to each session that joins it; the url may be followed by its badge picture's url. */
    public synchronized void addEvent(String planet, int id, int type, int secondsLeft, String url, String title) {
        planets.get(planet).events.add(id + " " + type + " " + secondsLeft + " " + url + " :" + title);
    }

    /** Drops every open connection, as a lost network would. */
    public synchronized void dropAll() {
        for (Session s : new ArrayList<>(sessions)) {
            s.closeSocket();
        }
    }

    public synchronized boolean received(String line) {
        return received.contains(line);
    }

    public void close() throws IOException {
        serverSocket.close(); // first: a dropped client can't connect again meanwhile
        dropAll();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Session session = new Session(socket);
                synchronized (this) {
                    sessions.add(session);
                }
                Thread t = new Thread(session, "chat-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One client connection. */
    final class Session implements Runnable {
        final Socket socket;
        final Writer out;
        int userId;
        String nick;
        Planet planet;
        /** Where the user's avatar stands on the planet. */
        int x;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        void send(String line) {
            try {
                synchronized (out) {
                    out.write(line + "\r\n");
                    out.flush();
                }
            } catch (IOException ignored) {
            }
        }

        void closeSocket() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (!handle(line)) {
                        break;
                    }
                }
            } catch (IOException ignored) {
            }
            synchronized (ChatServer.this) {
                leavePlanet();
                sessions.remove(this);
            }
            closeSocket();
        }

        /** Returns false when the session ends. */
        private boolean handle(String line) {
            synchronized (ChatServer.this) {
                received.add(userId + " " + line);
                String trailing = null;
                int colon = line.indexOf(" :");
                if (colon >= 0) {
                    trailing = line.substring(colon + 2);
                    line = line.substring(0, colon);
                }
                String[] a = line.split(" ");
                if (a[0].equals("OBJ_CMD") && line.endsWith(" astral")) {
                    // the menu's leave command: the session is on no planet, where the app opens its astral page
                    leavePlanet();
                    send("JOIN_FAIL astral :On no planet");
                    return true;
                }
                switch (a[0]) {
                    case "LOGIN":
                        login(Integer.parseInt(a[1]), a[2], trailing, false);
                        return true;
                    case "RECOVER":
                        if (a.length > 1 && a[1].equals(RECOVERY_CODE)) {
                            login(RECOVERED_ID, RECOVERED_PASSWORD, RECOVERED_NICK, true);
                        } else {
                            send("AUTH_ERROR :Unknown recovery code");
                        }
                        return true;
                    case "JOIN":
                        if (userId != 0) {
                            join(a[1]);
                        }
                        return true;
                    case "PRIVMSG":
                        if (planet != null) {
                            for (Session s : planet.members) {
                                s.send("MSG " + userId + " " + nick + " :" + trailing);
                            }
                        }
                        return true;
                    case "OBJ_CMD":
                        if (planet != null) {
                            objectCommand(Integer.parseInt(a[1]), a[2]);
                        }
                        return true;
                    case "MOVE":
                        // the own avatar walks to x: everyone on the planet sees it
                        if (planet != null) {
                            x = Integer.parseInt(a[1]);
                            for (Session s : planet.members) {
                                s.send("MOVE " + userId + " " + x);
                            }
                        }
                        return true;
                    case "QUIT":
                        return false;
                    default:
                        // CLI_BACKGROUND, CLI_FOREGROUND and other commands are only recorded.
                        return true;
                }
            }
        }

        /** A recovered login's AUTH_OK also gives the account's password. */
        private void login(int id, String password, String nick, boolean recovered) {
            String known = passwords.get(id);
            if (known != null && !known.equals(password)) {
                send("AUTH_ERROR :Wrong password");
                return;
            }
            passwords.put(id, password);
            userId = id;
            this.nick = nick;
            send("AUTH_OK " + id + (recovered ? " " + password : "") + " :" + nick);
            if (!tips.isEmpty()) {
                send("TIPS :" + String.join("|", tips));
            }
            if (!blackWords.isEmpty()) {
                send("BLACK_WORDS :" + String.join("|", blackWords));
            }
        }

        private void join(String name) {
            Planet target = planets.get(name);
            if (target == null) {
                send("JOIN_FAIL unknown_planet :No such planet");
                return;
            }
            leavePlanet();
            planet = target;
            x = 50 + 80 * target.members.size();
            send("JOIN " + target.id + " :" + target.name);
            // USER <id> <x> <viewId> :<nick>; no avatar has a top view here (view id 0)
            for (Session s : target.members) {
                send("USER " + s.userId + " " + s.x + " 0 :" + s.nick);
                s.send("USER " + userId + " " + x + " 0 :" + nick);
            }
            target.members.add(this);
            send("USER " + userId + " " + x + " 0 :" + nick);
            for (int[] o : target.objects) {
                send("OBJ " + o[0] + " " + type(o) + " 1 " + o[1] + " " + o[2] + " " + target.states.get(o[0]) + " :Object " + o[0]);
            }
            // the first one replaces the stored list
            for (int i = 0; i < target.addons.size(); i++) {
                send("ADDON " + (i == 0 ? 1 : 0) + " " + target.addons.get(i));
            }
            for (String e : target.events) {
                send("EVENT " + e);
            }
        }

        /** OBJ_DEF asks for the object's type definition; a state's name sets that state for everyone. */
        private void objectCommand(int id, String action) {
            for (int[] o : planet.objects) {
                if (o[0] != id) {
                    continue;
                }
                if (action.equals("OBJ_DEF")) {
                    send("OBJ_DEF " + type(o) + " :" + definition(type(o)));
                } else if (java.util.Arrays.asList(STATES).contains(action)) {
                    planet.states.put(id, action);
                    for (Session s : planet.members) {
                        s.send("OBJ_STATE " + id + " " + action);
                    }
                }
            }
        }

        private void leavePlanet() {
            if (planet == null) {
                return;
            }
            planet.members.remove(this);
            for (Session s : planet.members) {
                s.send("PART " + userId + " :" + nick);
            }
            planet = null;
        }
    }

    static int type(int[] object) {
        return object.length > 3 ? object[3] : object[0];
    }

    /** A type's definition (OBJ_DEF JSON, in English, version 1): state i shows the web stand-in's view
     * type * 10 + 1 + i (odd: still, even: animated); the object's menu sets a state, the user's waves. */
    static String definition(int type) {
        StringBuilder views = new StringBuilder();
        StringBuilder menu = new StringBuilder();
        StringBuilder statuses = new StringBuilder();
        for (int i = 0; i < STATES.length; i++) {
            String frame = "{\"id\":" + (type * 10 + 1 + i) + ",\"count\":0}";
            String sep = i == 0 ? "" : ",";
            views.append(sep).append(frame);
            menu.append(sep).append("{\"key\":").append(i + 1).append(",\"value\":").append(menuItem(i + 1, STATES[i]))
                    .append('}');
            statuses.append(sep).append("{\"key\":\"").append(STATES[i]).append("\",\"value\":{\"phase\":0,\"refs\":[")
                    .append(frame).append("]}}");
        }
        return "{\"version\":1,\"lngg\":\"en\",\"type\":" + type + ",\"name\":\"Object type " + type + "\","
                + "\"views\":[{\"frames\":[" + views + "]}],\"menuesObject\":[" + menu + "],"
                + "\"menuesUser\":[{\"key\":1,\"value\":" + menuItem(1, "wave") + "}],\"statusUserMenues\":[],"
                + "\"statuses\":[" + statuses + "]}";
    }

    private static String menuItem(int id, String action) {
        return "{\"parentId\":0,\"id\":" + id + ",\"icon\":0,\"type\":2,\"action\":\"" + action
                + "\",\"priority\":" + id + ",\"text\":\"" + action + "\"}";
    }

    /** A loading tip, sent with the others after each login. */
    public synchronized void addTip(String tip) {
        tips.add(tip);
    }

    /** A banned word, sent with the others after each login. */
    public synchronized void addBlackWord(String word) {
        blackWords.add(word);
    }

    public static void main(String[] args) throws Exception {
        ChatServer server = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 6667);
        server.addPlanet(1, "Galaxy", new int[]{1, 100, 0, 3}, new int[]{2, 300, 0, 4});
        server.addAddon("Galaxy", 0, 1, 0, 2, 1, "wave", "Wave");
        // one entry of each kind: a folder with two commands, a page, an input (action 24), and the balance and settings pages 11 and 12
        server.addAddon("Galaxy", 0, 2, 0, 0, 2, "-", "Friends");
        server.addAddon("Galaxy", 2, 3, 0, 2, 1, "hug", "Hug");
        server.addAddon("Galaxy", 2, 4, 0, 2, 2, "dance", "Dance");
        server.addAddon("Galaxy", 0, 10, 0, 1, 3, "chat.example/services/?a=profile", "Profile");
        server.addAddon("Galaxy", 0, 5, 0, 4, 1, "24", "Status");
        server.addAddon("Galaxy", 0, 11, 0, 1, 0, "chat.example/services/?a=pay_balance", "Balance");
        server.addAddon("Galaxy", 0, 12, 0, 1, 0, "chat.example/services/?a=settings", "Settings");
        server.addAddon("Galaxy", 0, 20, 0, 1, 2, "chat.example/services/?a=astral", "Astral");
        server.addAddon("Galaxy", 0, 21, 0, 2, 3, "astral", "Leave the planet");
        server.addTip("Tap a planet to join it");
        server.addBlackWord("spam");
        server.addBlackWord("scam");
        server.addEvent("Galaxy", 1, 1, 3600, "https://chat.example/offer https://chat.example/events/1.png", "Double stars for an hour");
        System.out.println("chat stand-in on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
