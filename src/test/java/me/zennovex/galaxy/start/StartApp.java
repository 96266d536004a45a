/*
 * Runs the app inside Robolectric as an interactive console session. main starts the server
 * classes found under stubs/servers, then runs run() through JUnitCore so Android classes are
 * available. run() binds SvGalaxy, opens the manifest's launcher activity and reads commands from
 * stdin. After each command, settle() advances the main looper in real time, starts requested
 * activities and services, applies lifecycle changes, feeds page events to WebViews and draws the
 * windows; print() then dumps the windows, toasts and notifications as text. The activity back
 * stack is kept in stack, with stopped marking the paused and stopped activities, and start()
 * imitates launch modes and intent flags against both lists.
 */
package me.zennovex.galaxy.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessagingService;

import app.widget.AnimatedPlanet;
import app.widget.PlanetOverlayView;
import me.zennovex.galaxy.views.planetview.PlanetElement;
import me.zennovex.galaxy.views.planetview.PlanetView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test): runs the app under Robolectric from its launcher, with the
 * stand-in servers of stubs/servers, prints the screen and takes typed commands on stdin.
 * Start: mvn -o -q -Pstart test-compile exec:exec@start   (README "Start the app" names the commands).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) throws Exception {
        String arch = System.getProperty("os.arch");
        // Native graphics is only switched on for Linux on x86-64; elsewhere Robolectric keeps its
        // default graphics mode, which may affect png output.
        if (System.getProperty("os.name").startsWith("Linux") && (arch.equals("amd64") || arch.equals("x86_64"))) {
            System.setProperty("robolectric.graphicsMode", "NATIVE"); // native drawing, for png
        }
        startServers();
        // Running the class through JUnitCore applies the RobolectricTestRunner, so run() executes
        // in the emulated Android environment. Failures are printed with their trace, and the exit
        // code is 0 or 1 by success.
        Result r = new JUnitCore().run(StartApp.class);
        r.getFailures().forEach(f -> System.out.println("stopped: " + f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** Calls the static ensureStarted() or start() of each *Server class under stubs/servers, else runs its main. */
    static void startServers() throws Exception {
        // A missing directory means no servers are started and the app runs without them.
        Path root = Paths.get("stubs/servers");
        if (!Files.isDirectory(root)) return;
        List<String> names = new ArrayList<>();
        try (Stream<Path> s = Files.walk(root)) {
            s.filter(p -> p.toString().endsWith("Server.java"))
                    .forEach(p -> names.add(root.relativize(p).toString().replace(".java", "").replace(File.separatorChar, '.')));
        }
        for (String name : names) {
            // An unknown class throws ClassNotFoundException here, which aborts main before the
            // app starts.
            Class<?> c = Class.forName(name);
            Method m = find(c, "ensureStarted");
            // ensureStarted is preferred and start is tried only when it is absent; either is
            // invoked with no receiver because find only returns static methods.
            if (m != null || (m = find(c, "start")) != null) {
                m.invoke(null);
            } else if ((m = find(c, "main", String[].class)) != null) {
                Method main = m;
                // A server's main may block, so it runs on its own daemon thread, which also
                // cannot keep the JVM alive after exit.
                Thread t = new Thread(() -> { try { main.invoke(null, (Object) new String[0]); } catch (Exception e) { e.printStackTrace(); } });
                t.setDaemon(true);
                t.start();
            } else {
                // Classes with none of the three methods are skipped without the "started" line.
                continue;
            }
            System.out.println("started " + name);
        }
    }

    /**
     * Returns only public methods, inherited ones included, that are static; a matching instance
     * method gives null, so callers can invoke the result with a null receiver.
     */
    static Method find(Class<?> c, String name, Class<?>... types) {
        try {
            Method m = c.getMethod(name, types);
            return Modifier.isStatic(m.getModifiers()) ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Activity controllers in start order, bottom first, with top() as the last. Finished
     * activities stay here until settle() has stopped and destroyed them.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Activities that have been paused and stopped and whose windows are hidden. Membership
     * decides whether a reused activity is restarted or only paused, and keeps stop() from running
     * twice.
     */
    private final List<Activity> stopped = new ArrayList<>();
    private Application app;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Binding is registered before launch, so an activity that binds SvGalaxy while being set
        // up receives the binder of the running instance.
        bindService("me.zennovex.galaxy.services.SvGalaxy", "me.zennovex.galaxy.background");
        launch();
        settle(1000);
        print();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            // Splits into the command word and the rest: "type name Vega" gives the command "type"
            // and the argument "name Vega".
            String[] w = line.trim().split("\\s+", 2);
            String arg = w.length > 1 ? w[1] : "";
            try {
                switch (w[0]) {
                    case "tap": click(arg); break;
                    case "type": {
                        String[] a = arg.split("\\s+", 2);
                        View v = findView(a[0]);
                        if (!(v instanceof EditText)) throw new IllegalArgumentException("no field " + a[0]);
                        // Focus is requested first so the field receives the text as a focused
                        // field would.
                        v.requestFocus();
                        ((EditText) v).setText(a.length > 1 ? a[1] : "");
                        break;
                    }
                    case "enter": {
                        View v = findView(arg);
                        // Both key events and the DONE editor action are sent, so key listeners
                        // and editor action listeners each see the Enter press.
                        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                        if (v instanceof TextView) ((TextView) v).onEditorAction(EditorInfo.IME_ACTION_DONE);
                        break;
                    }
                    case "back": {
                        // Back goes to the top-most shown window, so an open dialog receives it
                        // before the activity beneath it.
                        View top = roots().get(roots().size() - 1);
                        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                        break;
                    }
                    case "touch": touch(arg, 1); break;
                    case "doubletap": touch(arg, 2); break;
                    case "drag": touch(arg, 0); break;
                    case "submit": submit(arg); break;
                    case "js": { // js NAME ARG...: the page's script calls galaBrowser.NAME (ARG split at spaces into its arguments)
                        String[] a = arg.split("\\s+", 2);
                        boolean done = false;
                        // Tries argument counts in order. With no ARG only the empty list is
                        // tried, at n = 0. With an ARG, n = 0 is skipped and n = 1 to 4 splits it
                        // into at most n parts, used only when exactly n parts result. For "js go
                        // a b", a one-parameter go receives "a b" before a two-parameter go is
                        // tried with "a" and "b".
                        for (int n = 0; n < 5 && !done; n++) {
                            Object[] p = a.length < 2 ? new Object[0] : n == 0 ? null : a[1].split("\\s+", n);
                            if (p != null && p.length == n) done = call(web(), a[0], p);
                        }
                        if (!done) throw new IllegalArgumentException("no galaBrowser." + a[0]);
                        break;
                    }
                    case "push": push(arg); break;
                    // An already stopped top is not stopped again; background keeps settle() from
                    // restarting it.
                    case "home": if (!stack.isEmpty() && !stopped.contains(top().get())) stop(top()); background = true; break;
                    case "resume": background = false; break;
                    case "launch": launch(); break;
                    case "say": say(arg); break;
                    case "pick": pick(arg); break;
                    case "png": png(arg.isEmpty() ? "screen.png" : arg); break;
                    case "wait": settle(arg.isEmpty() ? 2000 : Integer.parseInt(arg)); break;
                    case "show": break;
                    // Returning ends the run() test, after which main exits the JVM.
                    case "quit": return;
                    // A blank line skips settle and print as well.
                    case "": continue;
                    default: System.out.println("commands: tap ID|TEXT, type ID TEXT, enter ID, touch|doubletap ID X Y, drag ID X1 Y1 X2 Y2,"
                            + " submit NAME=VALUE..., js NAME ARG..., pick FILE, push KEY=VALUE..., say NICK [TEXT], home, resume, launch,"
                            + " back, png [FILE], wait [MS], show, quit");
                }
            } catch (Exception e) {
                // A failing command is reported and the loop keeps reading commands.
                System.out.println("! " + e);
            }
            // Every command is followed by half a second of settling and a fresh screen dump.
            settle(500);
            print();
        }
    }

    /** Makes bindService hand over the running service, as Android would. */
    private void bindService(String name, String action) {
        Service s = service(name);
        // onBind is called once on the created service with an intent carrying the action, and the
        // shadow hands that binder to every later bindService for the component. If the class is
        // missing, nothing is registered.
        if (s != null) shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, name), s.onBind(new Intent(action).setClassName(app, name)));
    }

    /**
     * One instance per service class name. computeIfAbsent stores no mapping for a null result, so
     * a class that failed to load is looked up again on every call.
     */
    private final Map<String, Service> services = new HashMap<>();
    /**
     * Increases by one with each delivered start intent and is passed as the start id, as the
     * system numbers starts.
     */
    private int startId;

    /** The running service of that class, created as the system does at its first start or bind. */
    private Service service(String name) {
        return services.computeIfAbsent(name, n -> {
            try {
                // Only onCreate is run here; any start is delivered later through onStartCommand.
                return Robolectric.buildService(Class.forName(n).asSubclass(Service.class), null).create().get();
            } catch (ClassNotFoundException e) {
                System.out.println("(" + n + " is not built yet)");
                return null;
            }
        });
    }

    /** push KEY=VALUE...: FCM hands GcmIntentService a message (data keys; from; title, body, image: the notification part, else data-only). */
    private void push(String arg) {
        // Sender and message id make the intent look like a delivered FCM message. The sender is
        // the app's gcm_defaultSenderId string resource, and nanoTime keeps each message id
        // distinct.
        Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("google.message_id", "0:" + System.nanoTime()).putExtra("from", app.getString(app.getResources()
                        .getIdentifier("gcm_defaultSenderId", "string", app.getPackageName())));
        for (String f : arg.trim().split("\\s+")) {
            // The key is the text before the first '=' and the value the text after it. A field
            // with no '=' gives an empty key with the whole field as value, so "x" becomes the
            // extra "" with the value "x".
            String k = f.substring(0, Math.max(0, f.indexOf('='))), v = f.substring(f.indexOf('=') + 1);
            if (k.matches("title|body|image")) i.putExtra("gcm.n." + k, v).putExtra("gcm.n.e", "1"); // a notification part; without one the message is data-only
            else i.putExtra(k, v);
        }
        // The messaging service is found through the manifest's MESSAGING_EVENT filter. If none is
        // declared, or its class cannot be loaded, the command fails.
        ResolveInfo r = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        Service s = r == null ? null : service(r.serviceInfo.name);
        if (s == null) throw new IllegalStateException("no messaging service");
        // Because handleIntent runs on a new thread, its notification may only appear in a later
        // settle step.
        new Thread(() -> ((FirebaseMessagingService) s).handleIntent(i)).start(); // on FCM's worker thread
    }

    /**
     * One open connection per nick, so a nick that speaks again reuses its login and membership.
     */
    private final Map<String, Writer> users = new HashMap<>();

    /** say NICK [TEXT]: another user logs in to the chat stand-in as NICK, joins the app's planet and stays; says TEXT. */
    private void say(String arg) throws Exception {
        String[] a = arg.trim().split("\\s+", 2);
        Writer out = users.get(a[0]);
        // The planet is read by reflection from the running SvGalaxy's session. Without a session
        // or a planet name, the planet "Galaxy" is joined.
        Object session = ReflectionHelpers.getField(services.get("me.zennovex.galaxy.services.SvGalaxy"), "session");
        Object planet = session == null ? null : ReflectionHelpers.getField(session, "planetName"); // the app's planet
        if (planet == null) planet = "Galaxy";
        if (out == null) {
            // Connects over loopback to the port in the galaxy.chat.port system property, default
            // 6667.
            Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.getInteger("galaxy.chat.port", 6667));
            // The server's replies are drained and discarded on a daemon thread, so unread input
            // does not pile up on the connection.
            Thread reader = new Thread(() -> { try { socket.getInputStream().transferTo(OutputStream.nullOutputStream()); } catch (Exception ignored) { } });
            reader.setDaemon(true);
            reader.start();
            users.put(a[0], out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
            // Sent only on a nick's first use. Login ids count from 9000 by the number of open
            // connections, so the first nick gets 9001 and the second 9002.
            out.write("LOGIN " + (9000 + users.size()) + " pw :" + a[0] + "\r\nJOIN " + planet + "\r\n");
        }
        // Without TEXT, the nick only logs in and joins.
        if (a.length > 1) out.write("PRIVMSG " + planet + " :" + a[1] + "\r\n");
        out.flush();
    }

    /**
     * The activity that was on top when an outside intent was started, and that intent; pick
     * delivers the answer to them.
     */
    private Activity asker;
    private Intent asked;

    private void start(Intent intent) {
        // An intent with no component or with another package's component counts as leaving the
        // app. It is only printed and remembered, and nothing is started.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            // another app's activity (a system picker, the camera): shown as a user sees it open; `pick FILE` answers it
            System.out.println("-> intent " + intent.getAction() + (intent.getType() == null ? "" : " " + intent.getType())
                    + (intent.getData() == null ? "" : " " + intent.getData()));
            asker = stack.isEmpty() ? null : top().get();
            asked = intent;
            return;
        }
        String name = intent.getComponent().getClassName();
        Class<? extends Activity> c;
        int mode;
        try {
            c = Class.forName(name).asSubclass(Activity.class);
            // The launch mode comes from the manifest. If the class or its manifest entry is
            // missing, the start is reported and dropped.
            mode = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (ReflectiveOperationException | android.content.pm.PackageManager.NameNotFoundException e) {
            System.out.println("(" + name + " is not built yet)");
            return;
        }
        // Any start in the app brings it out of the background.
        background = false;
        // as the system starts it: the launcher's icon brings a running task to the front; NEW_TASK + CLEAR_TASK
        // (a notification's TaskStackBuilder) finishes the task first; singleTask, CLEAR_TOP or singleTop on top reuse
        // the instance (onNewIntent) with the activities above it finished
        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && !stack.isEmpty()) return;
        int f = intent.getFlags(), i = stack.size() - 1;
        // Only the combination of CLEAR_TASK and NEW_TASK finishes every activity. settle() later
        // stops and destroys them, and the new one is added on top.
        if ((f & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (f & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) stack.forEach(a -> a.get().finish());
        while (i >= 0 && (stack.get(i).get().getClass() != c || stack.get(i).get().isFinishing())) i--;
        boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (f & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        // Reuse happens for singleTask, for CLEAR_TOP, or for singleTop when the instance is
        // already on top. Everything above it is finished first. With A, B, C stacked and a
        // standard B started with CLEAR_TOP, C and B are finished and a new B is added. With
        // singleTop as well, only C is finished and B gets onNewIntent.
        if (i >= 0 && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || (f & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTop && i == stack.size() - 1)) {
            for (int j = i + 1; j < stack.size(); j++) stack.get(j).get().finish();
            if (mode != ActivityInfo.LAUNCH_SINGLE_TASK && !singleTop) stack.get(i).get().finish(); // a standard one is made anew
            else {
                ActivityController<? extends Activity> a = stack.get(i);
                // The current top is stopped when the reused activity is not the top. The reused
                // one is restarted if it was stopped, otherwise paused, and then receives the
                // intent and resumes.
                if (a != top()) stop(top());
                (stopped.contains(a.get()) ? restart(a) : a.pause()).newIntent(intent).resume();
                return;
            }
        }
        // The previous top is paused and stopped before the new activity is created, and setup()
        // then takes the new one through to resumed.
        if (!stack.isEmpty() && !stopped.contains(top().get())) stop(top());
        stack.add(Robolectric.buildActivity(c, intent).setup());
    }

    /** A tap on the app's icon: the manifest's MAIN/LAUNCHER activity. */
    private void launch() {
        // The first resolved launcher activity is used. Its CATEGORY_LAUNCHER makes start() only
        // bring the app to the front when activities already exist.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (!found.isEmpty()) start(main.setClassName(app, found.get(0).activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
    }

    /** Pauses and stops the activity, whose window the system then hides. */
    private void stop(ActivityController<? extends Activity> a) {
        // Stopping twice is prevented, so callers need not check first.
        if (stopped.contains(a.get())) return;
        stopped.add(a.pause().stop().get());
        // Hiding the decor view takes the window out of roots(), which only keeps shown views, so
        // drawing, printing and view lookup skip it.
        a.get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
    }

    private ActivityController<? extends Activity> restart(ActivityController<? extends Activity> a) {
        // Undoes stop(). The controller's restart() runs the restart and start callbacks, and the
        // caller still has to resume.
        stopped.remove(a.get());
        a.get().getWindow().getDecorView().setVisibility(View.VISIBLE);
        return a.restart();
    }

    /**
     * pick FILE: answers the open picker as a user picking FILE would: RESULT_OK to the asking
     * activity's startActivityForResult, with FILE's Uri (the camera's photo is FILE, written where it was asked to).
     */
    private void pick(String file) throws Exception {
        // The file must exist, and a picker must be pending along with the activity that asked.
        File f = new File(file).getAbsoluteFile();
        if (asked == null || asker == null) throw new IllegalStateException("no picker open");
        if (!f.isFile()) throw new IllegalArgumentException("no file " + file);
        Intent request = asked, data = new Intent().setData(Uri.fromFile(f));
        Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // For a request with EXTRA_OUTPUT, as a camera gets, the file is copied to that Uri
        // through the content resolver and the result carries no data. Otherwise the data is the
        // file's Uri.
        if (out != null) {
            try (OutputStream o = app.getContentResolver().openOutputStream(out)) { Files.copy(f.toPath(), o); }
            data = null;
        }
        // The request is cleared before the result is delivered, so a second pick fails until a
        // new outside intent is started.
        asked = null;
        shadowOf(asker).receiveResult(request, Activity.RESULT_OK, data);
    }

    /**
     * Throws on an empty stack; callers check isEmpty first.
     */
    private ActivityController<? extends Activity> top() { return stack.get(stack.size() - 1); }

    /** The app is in the background (home): the top activity stays stopped until resume, launch or a started activity. */
    private boolean background;
    /**
     * Null until the first settle step, so the process importance is always published once and
     * then only when it changes.
     */
    private Boolean foreground;

    /**
     * Runs the main looper for ms, its clock moving with the time waited (so the windows'
     * traversals lay them out), starting the activities and services that were asked for, and
     * draws the shown windows each step.
     */
    private void settle(long ms) throws InterruptedException {
        // Each step advances the looper clock by the wall time that has passed since the previous
        // step, so delayed messages run at real pace.
        long last = System.currentTimeMillis(), end = last + ms;
        do {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) start(next);
            while ((next = shadowOf(app).getNextStartedService()) != null) { // delivered to the (running) service
                ResolveInfo r = app.getPackageManager().resolveService(next, 0);
                Service s = r == null ? null : service(r.serviceInfo.name);
                // Starts are delivered straight to onStartCommand with flags 0. A service that
                // cannot be resolved or loaded drops the intent.
                if (s != null) s.onStartCommand(next, 0, ++startId);
            }
            // a finishing activity is paused and stopped, the one below it resumed, and it is destroyed once the looper has run
            ActivityController<? extends Activity> shown = null;
            // Walks the stack from the top. shown becomes the top-most unfinished activity. A
            // finishing activity is stopped the first time it is seen and destroyed and removed at
            // a later step, after the looper has run, just as the comment above describes.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (!a.isFinishing()) shown = shown == null ? stack.get(i) : shown;
                else if (stopped.remove(a)) stack.remove(i).destroy();
                else stop(stack.get(i));
            }
            // The activity now on top is restarted and resumed when it was stopped and the app is
            // not in the background; this is how the one below a finished activity comes back.
            if (!background && shown != null && stopped.contains(shown.get())) restart(shown).resume();
            boolean front = !background && !stack.isEmpty();
            // The app's process is reported as foreground while it shows activities and not home,
            // otherwise as cached. Code that reads the running processes from ActivityManager sees
            // that state.
            if (foreground == null || foreground != front) { // the process's importance, as the system reports it
                ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
                p.importance = (foreground = front) ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
                shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(List.of(p));
            }
            // Page events come before drawing, so a page loaded during this step is reported
            // finished and then drawn.
            for (View r : roots()) {
                pageFinished(r);
                draw(r);
            }
            // The loop body always runs at least once, even for a zero wait.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * One bitmap reused for every window. It grows to the largest width and height seen, and its
     * pixels are thrown away after each draw.
     */
    private Bitmap frame;
    /**
     * Each distinct drawing exception is printed only once, so a view failing on every step does
     * not flood the output.
     */
    private final Set<String> faults = new HashSet<>();

    /**
     * Draws a window as the screen would (views ask for their pictures while drawing); its layout
     * runs in the window's own traversal, on the looper's clock.
     */
    private void draw(View r) {
        // Windows not yet laid out have no size and are skipped.
        if (r.getWidth() <= 0 || r.getHeight() <= 0) return;
        if (frame == null || frame.getWidth() < r.getWidth() || frame.getHeight() < r.getHeight()) {
            frame = Bitmap.createBitmap(Math.max(r.getWidth(), frame == null ? 1 : frame.getWidth()),
                    Math.max(r.getHeight(), frame == null ? 1 : frame.getHeight()), Bitmap.Config.ARGB_8888);
        }
        try {
            r.draw(new Canvas(frame));
        } catch (RuntimeException e) {
            if (faults.add(String.valueOf(e))) System.out.println("! drawing: " + e);
        }
    }

    /**
     * The last page data handled per WebView. A page is reported finished only when a different
     * LoadDataWithBaseURL object appears, and weak keys let discarded WebViews drop out.
     */
    private final java.util.Map<WebView, Object> pages = new java.util.WeakHashMap<>();

    /**
     * Robolectric's WebView runs no page: a page it got is reported finished, as the browser engine
     * and the page's script would.
     */
    private void pageFinished(View v) {
        if (v instanceof WebView) {
            // The script runs first, so a javascript: load is handled and the page's URL restored
            // before the page check.
            script((WebView) v);
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) v).getLastLoadDataWithBaseURL();
            // put returns the previous page, so the report fires once per new load, and only when
            // the WebView has a client to receive it.
            if (page != null && pages.put((WebView) v, page) != page && shadowOf((WebView) v).getWebViewClient() != null) {
                shadowOf((WebView) v).getWebViewClient().onPageFinished((WebView) v, page.baseUrl);
                try { // what the page's script (assets/browser_ios.js) reports once loaded: to the newer bridge as JSON,
                    // to the planet panel's older one (JsBridge, no callback) as a command link the WebView's client gets
                    if (!call((WebView) v, "callback", "js: endPageLoading {\"body-offset-height\":" + v.getHeight()
                            + ",\"body-scroll-top\":0,\"refresh-on-back\":false,\"hlinks\":{},\"notes\":[]}")) open((WebView) v, "js: endPageLoading 0 0 hlinks:");
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pageFinished(((ViewGroup) v).getChildAt(i));
        }
    }

    /**
     * The last URL per WebView that was not a javascript: one, used to restore what the WebView
     * reports after a script.
     */
    private final java.util.Map<WebView, String> urls = new java.util.WeakHashMap<>();

    /**
     * Runs the app's javascript: call as the page's script (assets/browser_ios.js) does: galaBrowser.NAME(args),
     * getPageInformation('action') and recoveryCode() call the bridge with the page's fields
     * (getStringifiedJsonPostParams(): the first form's as JSON; else "name"="value"&). The WebView's URL
     * is then what the engine would show: the page's, not the script's.
     */
    private void script(WebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        // Ordinary URLs are only recorded; nothing runs for them.
        if (url == null || !url.startsWith("javascript:")) {
            urls.put(web, url);
            return;
        }
        // The shadow's recorded URL is set back to the page's, so getUrl does not return the
        // script.
        ReflectionHelpers.setField(shadowOf(web), "lastUrl", urls.get(web));
        // Group 1 is the optional "galaBrowser." prefix, group 2 the function name and group 3 the
        // argument text. "javascript:galaBrowser.go('a', 2);" gives the name go and the arguments
        // "'a', 2".
        Matcher call = Pattern.compile("(?s)^javascript:\\s*(galaBrowser\\.)?(\\w+)\\((.*)\\)[;\\s]*$").matcher(url);
        if (!call.find()) return;
        List<Object> args = new ArrayList<>();
        // Each argument is either single-quoted, with its backslash escapes removed, or bare up to
        // the next comma, so "'a', 2" yields "a" and "2". A bare null becomes null, and
        // getStringifiedJsonPostParams() becomes the first form as JSON. The loop stops at the
        // first empty match, so "()" yields no arguments.
        Matcher a = Pattern.compile("\\s*(?:'((?:[^'\\\\]|\\\\.)*)'|([^,]*?))\\s*(?:,|$)").matcher(call.group(3));
        while (a.find() && a.end() > a.start()) {
            String v = a.group(2) == null ? a.group(1).replaceAll("\\\\(.)", "$1") : a.group(2);
            args.add(v.equals("getStringifiedJsonPostParams()") ? fields(web, true) : v.equals("null") ? null : v);
        }
        String name = call.group(2);
        try {
            // Without the prefix, only two page functions are mapped and all others are ignored.
            // getPageInformation('x') calls the bridge with "x", "0" and the page's fields joined
            // as text.
            if (call.group(1) == null) { // the page's own functions that call the bridge
                if (name.equals("getPageInformation")) args = List.of(args.get(0), "0", fields(web, false));
                else if (name.equals("recoveryCode")) args = List.of(fields(web, false));
                else return;
            }
            if (!call(web, name, args.toArray())) System.out.println("! js: galaBrowser." + name + " with " + args.size() + " arguments is not a function");
        } catch (java.lang.reflect.InvocationTargetException e) {
            System.out.println("! " + name + ": " + e.getCause());
            e.getCause().printStackTrace(System.out);
        } catch (Exception e) {
            System.out.println("! " + e);
        }
    }

    /** The page's fields as its script gives them: the first form's as a JSON object, else all as "name"="value"&. */
    private static String fields(WebView web, boolean json) {
        // In JSON mode only the first form is read; a page with no form gives "{}".
        String html = pageHtml(web);
        Matcher form = Pattern.compile("(?is)<form\\b.*?</form>").matcher(html);
        if (json) html = form.find() ? form.group() : "";
        org.json.JSONObject data = new org.json.JSONObject();
        StringBuilder fields = new StringBuilder();
        Matcher input = Pattern.compile("(?i)<(?:input|select|textarea)\\b[^>]*\\bname=\"([^\"]*)\"[^>]*>").matcher(html);
        while (input.find()) {
            // Unchecked checkboxes and radio buttons are skipped, as a browser leaves them out of
            // a form.
            if (input.group().matches("(?is).*type=\"(checkbox|radio)\".*") && !input.group().matches("(?is).*\\bchecked\\b.*")) continue;
            Matcher value = Pattern.compile("(?i)\\bvalue=\"([^\"]*)\"").matcher(input.group());
            String v = value.find() ? value.group(1) : "";
            // A field without a value gives "". For an input named a with value 1, the text mode
            // adds "a"="1"& and the JSON gets {"a":"1"}. A repeated name appears twice in the text
            // but only with its last value in the JSON.
            fields.append('"').append(input.group(1)).append("\"=\"").append(v).append("\"&");
            try { data.put(input.group(1), v); } catch (org.json.JSONException e) { throw new IllegalStateException(e); }
        }
        return json ? data.toString() : fields.toString();
    }

    /**
     * Calls galaBrowser.NAME on the page, as its script does: the bridge's JavascriptInterface method of that name
     * taking that many arguments. False when there is none.
     */
    private static boolean call(WebView web, String name, Object... a) throws ReflectiveOperationException {
        // The bridge is the object registered as galaBrowser. Only public methods with
        // @JavascriptInterface and the same parameter count match, and the first one found is
        // called.
        Object bridge = web == null ? null : shadowOf(web).getJavascriptInterface("galaBrowser");
        for (Method m : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != a.length || !m.isAnnotationPresent(JavascriptInterface.class)) continue;
            // Arguments for int parameters are parsed from their strings in place, in the array
            // the caller passed.
            for (int i = 0; i < a.length; i++) if (m.getParameterTypes()[i] == int.class) a[i] = Integer.valueOf((String) a[i]);
            Object r = m.invoke(bridge, a);
            if (r != null) System.out.println("= " + r);
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private List<View> roots() {
        // Reads WindowManagerGlobal's private list of window root views by reflection and works on
        // a copy. The list is in the order windows were added, so the last shown one is top-most.
        Object g = ReflectionHelpers.callStaticMethod(android.view.WindowManagerGlobal.class, "getInstance");
        List<View> all = new ArrayList<>((List<View>) ReflectionHelpers.getField(g, "mViews"));
        all.removeIf(v -> !v.isShown());
        return all;
    }

    /**
     * How many toasts have already been reported, so each print mentions only new ones.
     */
    private int toasts;

    private void print() {
        System.out.println("---- screen" + (stack.isEmpty() ? " (no activity)" : background ? " (home)" : ": " + top().get().getClass().getSimpleName()));
        List<View> r = roots();
        for (int i = 0; i < r.size(); i++) {
            if (i > 0) System.out.println("-- window " + (i + 1));
            print(r.get(i), "");
        }
        // Only the latest toast's text is printed, even when several appeared since the last
        // print.
        if (ShadowToast.shownToastCount() > toasts) System.out.println("-- toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        toasts = ShadowToast.shownToastCount();
        for (StatusBarNotification n : notifications().getActiveNotifications()) {
            System.out.println("-- notification " + n.getId() + " \"" + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
                    + "\" \"" + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
        }
        System.out.println("----");
    }

    private void print(View v, String indent) {
        if (!v.isShown()) return;
        String id = idName(v);
        String text = "";
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty text falls back to the hint in parentheses.
            text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() != null ? "(" + t.getHint() + ")" : "";
        } else if (v instanceof WebView) {
            text = pageText(v);
        } else if (v.getContentDescription() != null) {
            text = v.getContentDescription().toString();
        }
        // Views with neither an id name nor text are not printed, and their children keep the same
        // indent.
        boolean named = id != null || !text.isEmpty();
        if (named) {
            System.out.println(indent + (id != null ? id : "-") + " " + v.getClass().getSimpleName()
                    + (text.isEmpty() ? "" : " \"" + text.replace("\n", "\\n") + "\"")
                    + (v.isClickable() && !v.isEnabled() ? " (disabled)" : ""));
        }
        if (v instanceof PlanetView) printScene((PlanetView) v, indent + "  ");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), named ? indent + "  " : indent);
        }
    }

    /** One line per scene object and avatar, read from the view's own items (x: the scene's, and the view's pixel a touch selects it at). */
    private static void printScene(PlanetView view, String indent) {
        // The scene is read from the view's own fields by reflection and copied while holding the
        // list's lock, so printing works from a stable copy.
        List<?> items = ReflectionHelpers.getField(view, "items");
        Object selected = ReflectionHelpers.getField(view, "selectedItem");
        android.graphics.Rect viewport = ReflectionHelpers.getField(view, "viewport");
        List<Object> copy;
        synchronized (items) {
            copy = new ArrayList<>(items);
        }
        for (Object o : copy) {
            PlanetElement e = (PlanetElement) o;
            String kind = e instanceof AnimatedPlanet ? "object" : e instanceof PlanetOverlayView ? "avatar" : e.getClass().getSimpleName();
            // x divides the offset by the scale, and the touch position subtracts the viewport's
            // left edge. An offset of 300 at scale 2 with the viewport at 100 prints x=150 with a
            // touch at 200.
            System.out.println(indent + kind + " " + e.index + " \"" + e.name + "\" x=" + Math.round(e.offsetX / e.scale)
                    + " (touch at " + Math.round(e.offsetX - viewport.left) + ")"
                    + (e instanceof AnimatedPlanet ? " scene=" + ((AnimatedPlanet) e).sceneName : " state=" + e.state)
                    + (e.mode == 4 ? " shown" : "") + (e == selected ? " selected" : ""));
        }
    }

    private static String idName(View v) {
        // Views without an id have no name to show or find.
        if (v.getId() == View.NO_ID) return null;
        try { // the app's ids; the window frame's only for the views that show text
            String name = v.getResources().getResourceEntryName(v.getId());
            // Ids of the window frame, from the android package or the action bar, are kept only
            // for TextViews, so a title is listed but frame containers are not. A failed resource
            // lookup counts as no name.
            boolean frame = "android".equals(v.getResources().getResourcePackageName(v.getId()))
                    || name.startsWith("action_bar") || name.equals("decor_content_parent");
            return frame && !(v instanceof TextView) ? null : name;
        } catch (Exception e) {
            return null;
        }
    }

    /** The page a WebView shows, as text, with its form's fields as [name] and its buttons as [value]. */
    private static String pageText(View v) {
        // Head, script and style blocks are removed first. Submit inputs are then replaced by
        // their value before other named inputs by their name, so a named submit button shows its
        // label.
        String html = pageHtml((WebView) v).replaceAll("(?is)<(head|script|style)\\b.*?</\\1>", " ")
                .replaceAll("(?i)<input[^>]*type=\"submit\"[^>]*value=\"([^\"]*)\"[^>]*>", " [$1] ")
                .replaceAll("(?i)<input[^>]*name=\"([^\"]*)\"[^>]*>", " [$1] ");
        return plain(html);
    }

    private static String plain(String html) {
        // &amp; is decoded last, so "&amp;lt;" turns into "&lt;" and not "<".
        return html.replaceAll("<[^>]*>", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&amp;", "&").replaceAll("\\s+", " ").trim();
    }

    /** The html of the page a WebView shows (the page itself, in the template's script). */
    private static String pageHtml(WebView v) {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(v).getLastLoadDataWithBaseURL();
        if (page == null) return "";
        // The loaded data may be a template holding the page as a single-quoted script string in
        // var html. When found, that string is unescaped and returned; otherwise the whole data is
        // the page.
        Matcher body = Pattern.compile("var html='([^'\\\\]*+(?:\\\\.[^'\\\\]*+)*+)'").matcher(page.data);
        return body.find() ? body.group(1).replace("\\'", "'").replace("\\\\", "\\") : page.data;
    }

    /**
     * Follows the link whose text is s (exact, else contained) on a shown page, as the browser
     * engine would: the WebView's client gets it, else the WebView loads it.
     */
    private boolean followLink(String s, boolean exact) {
        List<WebView> webs = new ArrayList<>();
        for (View r : roots()) webViews(r, webs);
        for (WebView web : webs) {
            // Links are searched in every shown WebView in window order, and within each page in
            // order; the first match is followed.
            Matcher a = Pattern.compile("(?is)<a\\b[^>]*href=\"([^\"]*)\"[^>]*>(.*?)</a>").matcher(pageHtml(web));
            while (a.find()) {
                String text = plain(a.group(2));
                if (exact ? !text.equalsIgnoreCase(s) : !text.toLowerCase().contains(s.toLowerCase())) continue;
                ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
                String href = a.group(1).replace("&amp;", "&");
                // A relative href is resolved against the page's base URL when the page has one.
                open(web, page.baseUrl == null ? href : java.net.URI.create(page.baseUrl).resolve(href).toString());
                return true;
            }
        }
        return false;
    }

    /** Goes to a link as the browser engine would: the WebView's client gets it, else the WebView loads it. */
    private static void open(WebView web, String link) {
        Uri url = Uri.parse(link);
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        // Only when there is no client, or the client does not take the link, is it loaded. A
        // javascript: link loaded this way runs in the next settle through script().
        if (client == null || !client.shouldOverrideUrlLoading(web, request)) web.loadUrl(link);
    }

    /** The top window's first shown WebView, or null. */
    private WebView web() {
        // The last window that holds any shown WebView wins, and its first WebView is returned.
        List<WebView> webs = new ArrayList<>();
        for (View r : roots()) {
            List<WebView> found = new ArrayList<>();
            webViews(r, found);
            if (!found.isEmpty()) webs = found;
        }
        return webs.isEmpty() ? null : webs.get(0);
    }

    /** Sends the shown page's form with the given fields, as the page's script does: galaBrowser.sendPost, else (the older bridge) loadAdUrl. */
    private void submit(String fields) throws Exception {
        WebView web = web();
        ShadowWebView.LoadDataWithBaseURL page = web == null ? null : shadowOf(web).getLastLoadDataWithBaseURL();
        // The form's action is taken from the raw page data; without a form, submit fails before
        // calling the bridge.
        Matcher form = Pattern.compile("(?i)<form[^>]*action=\"([^\"]*)\"").matcher(page == null ? "" : page.data);
        if (!form.find()) throw new IllegalStateException("no form shown");
        org.json.JSONObject data = new org.json.JSONObject();
        // Fields without '=' are ignored, and a repeated name keeps its last value.
        for (String f : fields.trim().split("\\s+")) {
            if (f.contains("=")) data.put(f.substring(0, f.indexOf('=')), f.substring(f.indexOf('=') + 1));
        }
        String url = form.group(1).replace("&amp;", "&");
        // sendPost is tried with the action, the JSON and "1"; loadAdUrl with the action and the
        // JSON is tried only when that is missing.
        if (!call(web, "sendPost", url, data.toString(), "1") && !call(web, "loadAdUrl", url, data.toString())) throw new IllegalStateException("no galaBrowser");
    }

    private static void webViews(View v, List<WebView> found) {
        if (v instanceof WebView && v.isShown()) found.add((WebView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), found);
        }
    }

    /** The top-most shown view whose id, content description or text is s (exact, else contained). */
    private View findView(String s) {
        // Four passes: 0 the id name, 1 the content description, 2 the text, both matched whole
        // without case, and 3 part of either. A hit in an earlier pass on a lower window beats a
        // later-pass hit on the top window.
        View v = null;
        for (int pass = 0; pass < 4 && v == null; pass++) v = findView(s, pass);
        if (v == null) throw new IllegalArgumentException("no view " + s);
        return v;
    }

    private View findView(String s, int pass) {
        List<View> r = roots();
        // Windows are searched top-most first, and within a window depth first in child order.
        for (int i = r.size() - 1; i >= 0; i--) {
            View v = find(r.get(i), s, pass);
            if (v != null) return v;
        }
        return null;
    }

    private View find(View v, String s, int pass) {
        if (!v.isShown()) return null;
        if (pass == 0 && s.equals(idName(v))) return v;
        // pass 1: content description, 2: text, 3: a part of either (no case)
        CharSequence text = pass == 1 || (pass == 3 && !(v instanceof TextView)) ? v.getContentDescription()
                : v instanceof TextView ? ((TextView) v).getText() : null;
        if (pass > 0 && text != null) {
            String t = text.toString();
            // The substring pass needs non-empty text, so empty views never match.
            if (pass < 3 ? t.equalsIgnoreCase(s) : !t.isEmpty() && t.toLowerCase().contains(s.toLowerCase())) return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), s, pass);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Clicks the view (else a link of a shown page) as a finger would: its nearest clickable parent,
     * a list's row through its AdapterView's item click, a RecyclerView's row through the row.
     */
    private void click(String s) throws Exception {
        View v = null;
        // Exact views come first, then an exact page link or notification, then a partial view,
        // and only then a partial link or notification.
        for (int pass = 0; pass < 3 && v == null; pass++) v = findView(s, pass);
        if (v == null && (followLink(s, true) || tapNotification(s, true))) return;
        if (v == null) v = findView(s, 3);
        if (v == null && (followLink(s, false) || tapNotification(s, false))) return;
        if (v == null) throw new IllegalArgumentException("no view " + s);
        View c = v;
        // Climbs from the found view. A list parent gets an item click for that row. A clickable
        // view, or a view whose parent is a RecyclerView, takes the click. If the root is reached
        // with nothing clickable, the found view itself is clicked.
        while (true) {
            ViewParent p = c.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
            if (c.isClickable() || p instanceof RecyclerView) break;
            if (!(p instanceof View)) {
                c = v;
                break;
            }
            c = (View) p;
        }
        // A disabled target is reported instead of being clicked.
        if (!c.isEnabled()) throw new IllegalStateException(s + " is disabled");
        c.performClick();
    }

    private NotificationManager notifications() { return (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE); }

    /** A tap on the posted notification whose title or text is s (exact, else contained): the system sends its content intent (and drops an auto-cancel one). */
    private boolean tapNotification(String s, boolean exact) throws PendingIntent.CanceledException {
        // The title is checked before the text. An auto-cancel notification is removed before its
        // intent is sent, and an activity the intent starts waits for the next settle.
        for (StatusBarNotification n : notifications().getActiveNotifications()) {
            for (String key : new String[]{Notification.EXTRA_TITLE, Notification.EXTRA_TEXT}) {
                CharSequence t = n.getNotification().extras.getCharSequence(key);
                if (t == null || (exact ? !t.toString().equalsIgnoreCase(s) : !t.toString().toLowerCase().contains(s.toLowerCase()))) continue;
                if ((n.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) notifications().cancel(n.getTag(), n.getId());
                if (n.getNotification().contentIntent != null) n.getNotification().contentIntent.send();
                return true;
            }
        }
        return false;
    }

    /**
     * touch / doubletap / drag ID X Y [X2 Y2]: real MotionEvents (in the view's own pixels) through
     * the view's dispatchTouchEvent, the looper's clock moving between them as a finger's would.
     */
    private void touch(String arg, int taps) {
        String[] a = arg.trim().split("\\s+");
        View v = findView(a[0]);
        // Coordinates are parsed before the count is checked, so a word in their place fails with
        // a number format error.
        float[] p = new float[a.length - 1];
        for (int i = 0; i < p.length; i++) p[i] = Float.parseFloat(a[i + 1]);
        if (p.length < (taps == 0 ? 4 : 2)) throw new IllegalArgumentException("give " + (taps == 0 ? "X1 Y1 X2 Y2" : "X Y"));
        long down = SystemClock.uptimeMillis();
        // A drag sends a down event, then 10 moves 16 ms apart on a straight line, then an up
        // event. From X 0 to 100 the moves land at 10, 20 and so on up to 100.
        if (taps == 0) {
            send(v, down, MotionEvent.ACTION_DOWN, p[0], p[1]);
            for (int i = 1; i <= 10; i++) {
                step(16);
                send(v, down, MotionEvent.ACTION_MOVE, p[0] + (p[2] - p[0]) * i / 10, p[1] + (p[3] - p[1]) * i / 10);
            }
            send(v, down, MotionEvent.ACTION_UP, p[2], p[3]);
        }
        // Each tap is a down and an up 50 ms apart with its own down time, and taps are 100 ms
        // apart, so two taps form a double tap.
        for (int i = 0; i < taps; i++) {
            if (i > 0) step(100);
            down = SystemClock.uptimeMillis();
            send(v, down, MotionEvent.ACTION_DOWN, p[0], p[1]);
            step(50);
            send(v, down, MotionEvent.ACTION_UP, p[0], p[1]);
        }
    }

    private static void send(View v, long down, int action, float x, float y) {
        // Event times come from the Robolectric uptime clock, which step() advances.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private static void step(long ms) {
        // Advances only the looper's clock, running what falls due, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void png(String file) throws Exception {
        List<View> r = roots();
        // The image takes the size of the first shown window, at least 1 by 1. With no shown
        // window, get(0) throws and the command fails.
        View base = r.get(0);
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, base.getWidth()), Math.max(1, base.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Windows are drawn in order, each centred on the image, so later ones such as dialogs
        // cover earlier ones.
        for (View v : r) {
            canvas.save(); // windows smaller than the screen (dialogs) are centred
            canvas.translate((bmp.getWidth() - v.getWidth()) / 2f, (bmp.getHeight() - v.getHeight()) / 2f);
            v.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(file).getAbsolutePath());
    }
}
