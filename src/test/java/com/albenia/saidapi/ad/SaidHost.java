package com.albenia.saidapi.ad;

import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.albenia.saidapi.util.SdkConfig;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import saidserver.SaidAdServer;
import testing.EngineHost;

/** A host with the ad server stand-in, the SDK pointed at it, and listeners that record their calls. */
public class SaidHost extends EngineHost {
    public final SaidAdServer server = new SaidAdServer();
    /** Listener calls, as "method" or "method [args]". */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public SaidHost(String channelId) throws Exception {
        SdkConfig.apiUrl = server.apiUrl();
        SaidApiInit.init(activity, channelId);
    }

    @SuppressWarnings("unchecked")
    public <T> T listener(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            calls.add(method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
            return null;
        });
    }

    /** Lets time pass until the condition holds, or fails after 5 s. */
    public void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            waitMs(10);
        }
        if (!condition.getAsBoolean()) {
            fail("no " + what + "; calls " + calls + ", tracked " + server.tracked);
        }
    }

    public boolean tracked(String pathAndQuery) {
        return server.tracked.contains(pathAndQuery);
    }

    /** A finger's tap, down then up, at x, y of the view. */
    public static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
        }
    }
}
