/*
 * Tests the flutter_csj plugin through EngineHost: init on the method channel, the full-screen and
 * reward videos, and the banner and splash platform views. Ads report their life back to Dart, and
 * EngineHost records each of those calls in its events list as "channel method arguments"; the
 * tests compare that list in order. Timed steps, such as a video ending or a splash closing, run
 * only when later advances the main looper's clock. The order of calls and idling therefore
 * decides which events have arrived.
 */
package com.example.flutter_csj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import testing.EngineHost;

@RunWith(RobolectricTestRunner.class)
public class FlutterCsjPluginTest {
    /**
     * Kept as a field so the rotation test can drive the activity callbacks on the same instance
     * the engine holds.
     */
    private final FlutterCsjPlugin plugin = new FlutterCsjPlugin();
    private final EngineHost host = new EngineHost(plugin);

    private EngineHost.Reply init(String appID) {
        // Every init passes the same flags, so only the app id varies between tests.
        return host.call("flutter_csj", "init", Map.of("appID", appID, "allowShowPageWhenScreenLock", true, "isDebug", true));
    }

    private void later(long ms) {
        // Advances the main looper's clock by ms, running the delayed posts due in that span, such
        // as a video's end or a splash's close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void initStartsTheSdkOnce() {
        // without an app id the SDK fails to start, and a later init tries again
        assertEquals(List.of("error 4000"), init("").answers);
        EngineHost.Reply first = init("5001121");
        assertEquals(List.of("success"), first.answers);
        assertEquals(0, first.value);
        // started: a second init answers 0 without starting again (an empty app id would fail)
        EngineHost.Reply second = init("");
        assertEquals(List.of("success"), second.answers);
        assertEquals(0, second.value);
    }

    @Test
    public void videoAdsShowAndAnswerOnce() {
        init("5001121");
        EngineHost.Reply full = host.call("flutter_csj", "showFullScreenVideoAd", Map.of("slotID", "945000001", "isPortraitUp", true));
        EngineHost.Reply reward = host.call("flutter_csj", "showRewardVideo", Map.of("slotID", "945000002", "userID", "u1", "extra", "coins"));
        // Both videos show before any time passes; after 3000 ms both end, so both show events
        // come first, followed by the closes with the reward check between them.
        later(3000);
        assertEquals(List.of("success"), full.answers);
        assertEquals(List.of("success"), reward.answers);
        assertEquals(Arrays.asList("flutter_csj onFullScreenVideoAdShow null", "flutter_csj onRewardVideoAdShow null",
                "flutter_csj onFullScreenVideoAdClose null", "flutter_csj onRewardVerify true", "flutter_csj onRewardVideoAdClose null"), host.events);
        // An empty slot id answers error 40001 at once, without showing anything.
        assertEquals(List.of("error 40001"), host.call("flutter_csj", "showFullScreenVideoAd", Map.of("slotID", "", "isPortraitUp", true)).answers);
        assertEquals(List.of("error 40001"), host.call("flutter_csj", "showRewardVideo", Map.of("slotID", "", "userID", "u1", "extra", "")).answers);
    }

    @Test
    public void bannerViewShowsTheAdOnceDartAnswers() {
        ViewGroup container = (ViewGroup) host.view("flutter_csj/banner_view", 1,
                Map.of("adSlotID", "945000003", "width", 320, "height", 50, "slideIntervalTime", 0)).getView();
        // The container's first child is the ad; tapping its first two children gives onAdClicked
        // and then onDislikeSelected.
        ViewGroup ad = (ViewGroup) container.getChildAt(0);
        ad.getChildAt(0).performClick();
        ad.getChildAt(1).performClick();
        host.idle();
        // Each view's channel is the view type plus "_" and the view id; the render size comes
        // back as floats, so 320 becomes 320.0.
        assertEquals(Arrays.asList("flutter_csj/banner_view_1 onAdLoad null", "flutter_csj/banner_view_1 onRenderSuccess {width=320.0, height=50.0}",
                "flutter_csj/banner_view_1 onAdShow null", "flutter_csj/banner_view_1 onAdClicked null",
                "flutter_csj/banner_view_1 onDislikeSelected {position=0, value=dislike}"), host.events.subList(0, 5));
        // No adSlotID in the arguments, so the load fails with the no-code-id message on view 2's
        // channel.
        host.view("flutter_csj/banner_view", 2, Map.of("width", 320, "height", 50, "slideIntervalTime", 0));
        assertEquals("flutter_csj/banner_view_2 onError no code id in the ad slot", host.events.get(5));
        // a Dart side that does not answer success leaves the container empty
        host.engine.getDartExecutor().setDartSide((channel, call, reply) -> {
            if (reply != null) {
                reply.notImplemented();
            }
        });
        ViewGroup empty = (ViewGroup) host.view("flutter_csj/banner_view", 3,
                Map.of("adSlotID", "945000003", "width", 320, "height", 50, "slideIntervalTime", 0)).getView();
        assertEquals(0, empty.getChildCount());
    }

    @Test
    public void splashViewLoadsIsTappedAndCloses() {
        ViewGroup container = (ViewGroup) host.view("flutter_csj/splash_view", 1, Map.of("adSlotID", "887000004")).getView();
        container.getChildAt(0).performClick();
        host.idle();
        // The splash is clicked first, and then its 3000 ms run out, which gives onClose.
        later(3000);
        // Without adSlotID the splash fails, and the message joins the error code and text as
        // "onSplashLoadFail:code - text".
        host.view("flutter_csj/splash_view", 2, Map.of());
        assertEquals(Arrays.asList("flutter_csj/splash_view_1 onLoad null", "flutter_csj/splash_view_1 onClicked null",
                "flutter_csj/splash_view_1 onClose null", "flutter_csj/splash_view_2 onError onSplashLoadFail:40001 - no code id in the ad slot"), host.events);
    }

    @Test
    public void viewsAfterARotationGetTheNewActivity() {
        Activity rotated = Robolectric.buildActivity(Activity.class).setup().get();
        // Simulates a rotation: detach for config changes, then reattach with a binding that
        // yields the new activity.
        plugin.onDetachedFromActivityForConfigChanges();
        plugin.onReattachedToActivityForConfigChanges(() -> rotated);
        // A view created after reattaching must use the new activity as its context.
        assertSame(rotated, host.view("flutter_csj/splash_view", 1, Map.of()).getView().getContext());
    }
}
