/*
 * Runs as a single JUnit test under Robolectric, started from main, acting as the Flutter engine's
 * host for a set of plugins and then driving them from a text script. The test method first starts
 * a local ad server and points both client base addresses at it. It then builds a FlutterEngine
 * with the plugins, prints each message the plugins send toward Dart, and attaches the engine to a
 * set-up activity whose FrameLayout holds platform views. Each script line is dispatched by the
 * run(String[]) overload and followed by a main-looper idle. pending and views are the state
 * shared across commands: calls still awaiting a reply, and platform views by id.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host example: does the Flutter engine's part for the plugins, then reads the script that
 * example.script names, a command a line (see README). Run by example/run; it is no test.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Keys of calls made by the call command whose reply has not arrived; reply removes them, and
     * any left at the end of the script are printed as "no reply".
     */
    private final List<String[]> pending = new ArrayList<>();
    /**
     * Platform views created by the view command, keyed by the id the script gave; tree, tap and
     * play look them up here and dispose removes them, so using an id before view or after dispose
     * fails with a NullPointerException.
     */
    private final Map<Integer, PlatformView> views = new HashMap<>();
    private FlutterEngine engine;
    private Activity activity;
    private FrameLayout content;

    public static void main(String[] args) {
        // Runs this class's one test, prints each failure's stack trace to stderr, and exits with
        // 0 on success and 1 otherwise, so a script command that throws gives a failing exit
        // status.
        org.junit.runner.Result result = new JUnitCore().run(ExampleHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // the SAID ad server stand-in, and the SDK pointed at it
        saidserver.SaidAdServer adServer = new saidserver.SaidAdServer();
        // Both base addresses are set before the engine and plugins exist, so any request they
        // make from here on goes to the local server.
        com.albenia.saidapi.util.SdkConfig.apiUrl = adServer.apiUrl();
        com.albenia.saidunion.network.UnionNetClient.baseUrl = adServer.base;
        engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        // as a generated plugin registrant adds them
        engine.getPlugins().add(new com.allator.fake_icon.FakeIconPlugin());
        engine.getPlugins().add(new com.allator.flutter_common_utils.FlutterCommonUtilsPlugin());
        engine.getPlugins().add(new com.example.network_type.NetworkTypePlugin());
        engine.getPlugins().add(new com.example.flutter_csj.FlutterCsjPlugin());
        engine.getPlugins().add(new com.example.flutter_umeng_plus.FlutterUmengPlusPlugin());
        engine.getPlugins().add(new com.allator.flutter_video_utils.FlutterVideoUtilsPlugin());
        engine.getPlugins().add(new com.example.allator_device_information.AllatorDeviceInformationPlugin());
        engine.getPlugins().add(new com.welmevo.plugins.flutter_said_sdk.FlutterSaidSdkPlugin());
        // Answers every message a plugin sends to Dart with success(null) when a reply is wanted,
        // so a plugin waiting on Dart gets an answer; messages sent without a reply are only
        // printed.
        engine.getDartExecutor().setDartSide((channel, call, reply) -> {
            System.out.println("event " + channel + " " + call.method + " " + toJson(call.arguments));
            if (reply != null) {
                reply.success(null);
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // view animations as Android runs them, as views draw: Robolectric's own runner moves the clock
        // on while one runs, and the SAID splash's ring animations never end
        org.robolectric.shadows.ShadowView.setUseRealViewAnimations(true);
        // frames only as `wait` moves the clock: unpaused, Robolectric runs an animator to its end at once
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // Parent of every platform view the view command adds; as the activity's content, the
        // views are laid out inside the activity's window.
        content = new FrameLayout(activity);
        activity.setContentView(content);
        // Attached after setContentView, so plugins that use the activity see it with its content
        // already set.
        engine.attachToActivity(activity);
        // as the app does once its activity is up
        com.example.allator_device_information.AllatorDeviceInformationPlugin.registerViewFactory(
                engine.getPlatformViewRegistry(), engine.getDartExecutor(), activity);

        // Lines are trimmed, and blank lines and lines starting with # are skipped. The split
        // keeps at most four words, so the last may be JSON with spaces: call ch m {"a": 1, "b":
        // 2} gives call, ch, m and {"a": 1, "b": 2}. The idle after each command runs main-looper
        // tasks already due without moving the clock.
        for (String line : Files.readAllLines(new File(System.getProperty("example.script")).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                run(line.split("\\s+", 4));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Calls whose Result was never invoked by the end of the script.
        for (String[] call : pending) {
            System.out.println("< " + call[0] + " " + call[1] + " no reply");
        }
        adServer.stop();
    }

    private void run(String[] words) throws Exception {
        // Commands read their other words by position, so a line with too few words throws
        // ArrayIndexOutOfBoundsException.
        switch (words[0]) {
            case "call":
                call(words[1], words[2], words.length > 3 ? fromJson(words[3]) : null);
                break;
            case "view":
                int id = Integer.parseInt(words[2]);
                // The factory registered under the given view type name; an unknown name gives
                // null and the next line throws.
                PlatformViewFactory factory = engine.getPlatformViewRegistry().getFactory(words[1]);
                PlatformView view = factory.create(activity, id, words.length > 3 ? fromJson(words[3]) : null);
                views.put(id, view);
                content.addView(view.getView());
                System.out.println("view " + id + " " + view.getClass().getName());
                break;
            case "wait":
                // Each 10 ms step sleeps for real, so other threads such as HTTP requests make
                // progress, and moves the paused main-looper clock on by 10 ms, running tasks and
                // frames due in that span. The amount rounds up to whole steps: wait 25 runs three
                // steps, 30 ms; wait 0 runs none.
                for (long left = Long.parseLong(words[1]); left > 0; left -= 10) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
                }
                break;
            case "tree":
                tree(views.get(Integer.parseInt(words[1])).getView(), "");
                break;
            case "tap":
                tap(find(views.get(Integer.parseInt(words[1])).getView(), words[2]));
                break;
            case "started":
                Intent intent;
                // Drains every intent the app has started since the last drain, printing its
                // action or, without one, its component class name, then its data and its extras
                // as JSON.
                while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    System.out.println("started " + (intent.getAction() != null ? intent.getAction() : intent.getComponent().getClassName())
                            + " " + intent.getDataString() + " " + toJson(extras(intent.getExtras())));
                }
                break;
            case "window":
                // Colour as eight hex digits, alpha first, so opaque black prints #FF000000;
                // keepScreenOn is whether FLAG_KEEP_SCREEN_ON is set on the window.
                System.out.println(String.format("window navigationBarColor=#%08X keepScreenOn=%b", activity.getWindow().getNavigationBarColor(),
                        (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));
                break;
            case "play":
                // what Android's player does once the video is ready
                VideoView video = (VideoView) find(views.get(Integer.parseInt(words[1])).getView(), words[2]);
                // The prepared listener gets the player before the rendering-start info is sent,
                // the order in which Android reports them.
                MediaPlayer player = new MediaPlayer();
                shadowOf(video).getOnPreparedListener().onPrepared(player);
                shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                break;
            case "network":
                network(words[1]);
                break;
            case "dispose":
                // Removes the id first, so a later command on it fails, then disposes the view and
                // takes it out of the layout.
                PlatformView disposed = views.remove(Integer.parseInt(words[1]));
                disposed.dispose();
                content.removeView(disposed.getView());
                break;
            default:
                System.out.println("unknown command " + words[0]);
        }
    }

    /** Invokes a method as Dart would, and prints the reply when it comes. */
    private void call(String channel, String method, Object arguments) {
        // A new array per call; List.remove compares arrays by identity, so reply removes exactly
        // this call's entry even when the same channel and method are pending twice.
        String[] key = {channel, method};
        pending.add(key);
        // The Result may be invoked after this method returns, during a later idle or wait, so a
        // reply line can appear after output from later commands.
        engine.getDartExecutor().invokeFromDart(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply("success " + toJson(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply("error " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                reply("notImplemented");
            }

            private void reply(String text) {
                pending.remove(key);
                System.out.println("< " + channel + " " + method + " " + text);
            }
        });
    }

    /** Makes WIFI or MOBILE the device's active network, named as Android names it; none leaves it without one. */
    private void network(String type) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        // Any type other than none and WIFI gives a mobile network.
        if (!"none".equals(type)) {
            int kind = "WIFI".equals(type) ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, kind, 0, true, NetworkInfo.State.CONNECTED);
            // Sets the type name so getTypeName returns WIFI or MOBILE, the string
            // DeviceInfo.getNetworkType sends; with none the active info is null and that method
            // gives an empty string.
            ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(kind));
        }
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    private View find(View root, String name) {
        // "-" names the root itself; any other name is a view id resource in the app's package,
        // searched from root down, and a name that finds nothing makes tap or play fail.
        return "-".equals(name) ? root : root.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /** A finger's tap, down then up, at the middle of the view. */
    private void tap(View view) {
        // Window coordinates of the view's centre: a 200x100 view at (40, 300) is tapped at (140,
        // 350). Both events share the down time as one gesture, go through the decor view so
        // normal touch dispatch finds the target, and are recycled after use.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0);
            activity.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private void tree(View view, String indent) {
        // One line per view: class, resource entry name (- without an id, the number when the id
        // has no entry name), visibility, size, then for images whether a drawable is set and for
        // text views the quoted text, e.g. android.widget.TextView title VISIBLE 300x40 text="Hi".
        // Children follow, indented two more spaces per level.
        String name = "-";
        if (view.getId() != View.NO_ID) {
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                name = String.valueOf(view.getId());
            }
        }
        // Any visibility other than VISIBLE and GONE prints INVISIBLE.
        String visibility = view.getVisibility() == View.VISIBLE ? "VISIBLE" : view.getVisibility() == View.GONE ? "GONE" : "INVISIBLE";
        StringBuilder line = new StringBuilder(indent + view.getClass().getName() + " " + name + " " + visibility
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ImageView) {
            line.append(" drawable=").append(((ImageView) view).getDrawable() != null);
        }
        if (view instanceof TextView) {
            line.append(" text=").append(JSONObject.quote(String.valueOf(((TextView) view).getText())));
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                tree(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static Map<String, Object> extras(Bundle bundle) {
        // The LinkedHashMap keeps the bundle's key iteration order; a null bundle prints as {}.
        Map<String, Object> map = new LinkedHashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                map.put(key, bundle.get(key));
            }
        }
        return map;
    }

    /** JSON object to Map, array to List, whole number to Integer (Long when large), decimal to Double. */
    static Object fromJson(String text) throws Exception {
        // Reads only the first JSON value in the text; anything after it is ignored.
        return toObject(new JSONTokener(text).nextValue());
    }

    /**
     * Converts nested values recursively; JSONObject.NULL becomes null, and strings, booleans and
     * numbers come back as parsed.
     */
    private static Object toObject(Object json) throws Exception {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toObject(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toObject(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    static String toJson(Object value) {
        // wrap turns maps, collections and arrays into JSON types, and null into JSONObject.NULL,
        // printed as null; a String comes back as itself, so it is quoted here: hi prints as "hi".
        Object json = JSONObject.wrap(value);
        return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
    }
}
