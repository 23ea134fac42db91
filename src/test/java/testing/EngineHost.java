package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The Flutter engine's part in the tests: plugins added as the registrant adds them, an activity, and Dart's side. */
public class EngineHost {
    public final FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final FrameLayout content = new FrameLayout(activity);
    /** The plugins' calls to Dart, as "channel method arguments". */
    public final List<String> events = new ArrayList<>();

    public EngineHost(FlutterPlugin... plugins) {
        activity.setContentView(content);
        engine.getDartExecutor().setDartSide((channel, call, reply) -> {
            events.add(channel + " " + call.method + " " + call.arguments);
            if (reply != null) {
                reply.success(null);
            }
        });
        for (FlutterPlugin plugin : plugins) {
            engine.getPlugins().add(plugin);
        }
        engine.attachToActivity(activity);
    }

    /** Calls a method as Dart would and lets the main looper run. */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        engine.getDartExecutor().invokeFromDart(channel, new MethodCall(method, arguments), reply);
        idle();
        return reply;
    }

    /** Creates a platform view as Flutter would, and shows it in the activity. */
    public PlatformView view(String type, int id, Object arguments) {
        PlatformView view = engine.getPlatformViewRegistry().getFactory(type).create(activity, id, arguments);
        content.addView(view.getView());
        idle();
        return view;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets ms pass for the main looper, the timers and the background threads. */
    public void waitMs(long ms) throws InterruptedException {
        for (long left = ms; left > 0; left -= 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** A reply as Dart gets it: each answer is kept, so a second one shows. */
    public static class Reply implements MethodChannel.Result {
        public final List<String> answers = new ArrayList<>();
        public Object value;

        @Override
        public void success(Object result) {
            value = result;
            answers.add("success");
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            answers.add("error " + errorCode);
        }

        @Override
        public void notImplemented() {
            answers.add("notImplemented");
        }
    }
}
