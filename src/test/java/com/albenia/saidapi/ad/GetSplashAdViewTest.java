/*
 * Exercises the splash ad view that fetchAndShowIn builds, in image, shake and video modes, and
 * also covers timeout, no-ad, failed-image and deeplink cases against SaidHost's local ad server.
 * The choreographer is paused and the main looper is advanced in 10 ms steps, so countdowns and
 * animations move only when the test moves the clock. Network results are awaited with host.until
 * or Thread.sleep. The channel passed to SaidApiInit.init selects the answer the server gives.
 * Each fetch replaces the splash field, so assertions always target the newest view.
 */
package com.albenia.saidapi.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import com.albenia.saidapi.R;
import com.albenia.saidapi.view.SdCommonWbActivity;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVideoView;

/** The splash as FetchSplashAD creates it: new GetSplashAdView(...).fetchAndShowIn(container, mode). */
@RunWith(RobolectricTestRunner.class)
public class GetSplashAdViewTest {
    /**
     * Set by each test, so that the After method can stop its server.
     */
    private SaidHost host;
    /**
     * Replaced on every fetch, so later assertions in a test see only the newest splash.
     */
    private GetSplashAdView splash;

    /**
     * timeout goes to the view's constructor; the timeout test passes 800 so that onTimeout comes
     * before any answer is shown.
     */
    private void fetch(int mode, int timeout) {
        // Frames come as the test moves the clock: unpaused, Robolectric moves the clock on itself
        // while an animation runs, so the countdown would end at once and the endless rings never.
        ShadowChoreographer.setPaused(true);
        splash = new GetSplashAdView(host.activity, "pos", host.listener(GetSplashADListener.class), timeout);
        splash.fetchAndShowIn(host.content, mode);
    }

    /**
     * Waits, within SaidHost.until's 5 s limit, until the named listener call has been recorded.
     */
    private void shown(String event) throws Exception {
        host.until(event, () -> host.calls.contains(event));
    }

    /** Moves the clock a frame at a time. */
    private void idleFor(long ms) {
        // Each 10 ms step lets the paused choreographer deliver a frame; idleFor(4850) runs 485
        // steps, and a duration that is not a multiple of 10 rounds up, so 4855 runs 486 steps, or
        // 4860 ms.
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void imageAdCountsDownOpensOnTapAndSkips() throws Exception {
        host = new SaidHost("demo");
        // 3000 is the fetch timeout, not the countdown length, which the clock checks below place
        // near 5 s.
        fetch(GetSplashAdView.MODE_IMAGE, 3000);
        shown("onAdShow");
        assertEquals(List.of("onAdLoad", "onAdShow"), host.calls);
        // The splash's content view is added as the first child of the host's content.
        assertEquals(splash.contentView, host.content.getChildAt(0));
        assertEquals(View.VISIBLE, splash.contentView.findViewById(R.id.ad_trips).getVisibility());
        // After 4850 ms the skip ring's progress lies between 900 and 1000 (out of 1000) and
        // onAdTimeOver has not come; 200 ms more bring it to 1000 and make onAdTimeOver the third
        // call.
        idleFor(4850);
        assertTrue(splash.skipButton.progress + "", splash.skipButton.progress > 900 && splash.skipButton.progress < 1000);
        assertEquals(2, host.calls.size());
        idleFor(200);
        assertEquals(1000, splash.skipButton.progress);
        assertEquals("onAdTimeOver", host.calls.get(2));
        host.until("impression", () -> host.tracked("/t/imp?ad=splash"));
        host.until("image", () -> splash.imageView.getDrawable() != null);

        // A tap after the countdown has ended still opens the page, and (30, 40) is tracked as
        // both the down and the up point.
        SaidHost.tap(splash.imageView, 30, 40);
        host.until("click tracking", () -> host.tracked("/t/clk?ad=splash&dx=30&dy=40&ux=30&uy=40"));
        Intent page = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(SdCommonWbActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(host.server.base + "/page/splash.html", page.getStringExtra("weburlpath"));
        splash.skipButton.performClick();
        // onAdClicked is recorded once, and onAdSkip comes last.
        assertEquals(List.of("onAdLoad", "onAdShow", "onAdTimeOver", "onAdClicked", "onAdSkip"), host.calls);
    }

    @Test
    public void shakeOpensTheAdOnce() throws Exception {
        host = new SaidHost("demo");
        SensorManager sensors = (SensorManager) host.activity.getSystemService(SensorManager.class);
        // The accelerometer is added to the shadow SensorManager so that the shake mode has a
        // sensor to register with.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        fetch(GetSplashAdView.MODE_SHAKE, 3000);
        shown("onAdShow");
        assertEquals(View.VISIBLE, splash.contentView.findViewById(R.id.ad_shake).getVisibility());
        assertEquals(View.GONE, splash.contentView.findViewById(R.id.ad_trips).getVisibility());
        // Four x readings alternate between 0 and 300, 60 ms apart in real time; the checks after
        // the loop show they count as a shake and open the ad exactly once.
        for (float x : new float[] {0, 300, 0, 300}) {
            Thread.sleep(60);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 0}).build());
        }
        assertEquals(List.of("onAdLoad", "onAdShow", "onAdClicked"), host.calls);
        assertEquals(host.server.base + "/page/splash.html", shadowOf(host.activity).getNextStartedActivity().getStringExtra("weburlpath"));
        // A second started activity would mean the shake opened the ad twice, and none is there.
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        host.until("click tracking", () -> host.server.tracked.stream().anyMatch(url -> url.startsWith("/t/clk?ad=splash")));

        // skipped, the ad stops listening for shakes
        fetch(GetSplashAdView.MODE_SHAKE, 3000);
        // adShown is polled instead of a listener call, because calls still holds the first ad's
        // events.
        host.until("second show", () -> splash.adShown);
        splash.skipButton.performClick();
        // After skip, no sensor listener is left registered.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void videoAdShowsItsFrameThenCountsDownFromRendering() throws Exception {
        host = new SaidHost("video");
        // Robolectric's retriever answers this 9x16 bitmap for the video URL at time 1; the view
        // shows it as the video view's background, whose height of 16 is checked below.
        ShadowMediaMetadataRetriever.addFrame(host.server.base + "/splash.mp4", new HashMap<>(), 1, Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888));
        fetch(GetSplashAdView.MODE_VIDEO, 3000);
        shown("onAdLoad");
        assertEquals(View.VISIBLE, splash.videoParent.getVisibility());
        // The skip button stays hidden until the video starts rendering.
        assertEquals(View.GONE, splash.skipButton.getVisibility());
        host.until("frame", () -> splash.videoView.getBackground() instanceof BitmapDrawable);
        assertEquals(16, ((BitmapDrawable) splash.videoView.getBackground()).getBitmap().getHeight());
        ShadowVideoView video = shadowOf(splash.videoView);
        assertEquals(host.server.base + "/splash.mp4", video.getVideoURIString());
        // 3000 ms of frames pass with only onAdLoad recorded, so the video countdown does not
        // start before rendering.
        idleFor(3000);
        assertEquals(List.of("onAdLoad"), host.calls);

        MediaPlayer player = new MediaPlayer();
        // Preparation and the start of rendering are delivered by hand through the shadow's
        // listeners.
        video.getOnPreparedListener().onPrepared(player);
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        assertEquals(List.of("onAdLoad", "onAdShow"), host.calls);
        assertEquals(View.VISIBLE, splash.skipButton.getVisibility());
        // Once rendering has started, the countdown runs for 2000 ms, so idleFor(2100) passes it
        // and adds onAdTimeOver.
        assertEquals(2000, splash.countdownAnimator.getDuration());
        idleFor(2100);
        assertEquals(List.of("onAdLoad", "onAdShow", "onAdTimeOver"), host.calls);
        host.until("impression", () -> host.tracked("/t/imp?ad=video"));

        // in image mode, a tap on the video opens the ad once
        host.calls.clear();
        // With the video channel still set, image mode shows the video view, and one tap on it
        // records a single onAdClicked.
        fetch(GetSplashAdView.MODE_IMAGE, 3000);
        shown("onAdLoad");
        SaidHost.tap(splash.videoView, 1, 1);
        assertEquals(List.of("onAdLoad", "onAdClicked"), host.calls);
    }

    @Test
    public void timeoutDropsTheLateAnswerAndNoAdReportsNoAD() throws Exception {
        host = new SaidHost("demo");
        // Although the timeout is 800 ms, nothing is recorded in the first second; the loop below
        // then waits up to 5 s (100 x 50 ms) for onTimeout.
        fetch(GetSplashAdView.MODE_IMAGE, 800);
        Thread.sleep(1000);
        assertTrue(host.calls.isEmpty());
        for (int i = 0; i < 100 && host.calls.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(List.of("onTimeout"), host.calls);
        // After 300 ms more, onTimeout is still the only call and nothing has been added to the
        // content, so the late answer is dropped.
        host.waitMs(300);
        assertEquals(List.of("onTimeout"), host.calls);
        assertEquals(0, host.content.getChildCount());

        // Each of the channels "none" and "noclick" gives exactly one call, onNoAD with 204 and
        // "noAd".
        for (String channel : new String[] {"none", "noclick"}) {
            host.calls.clear();
            SaidApiInit.init(host.activity, channel);
            fetch(GetSplashAdView.MODE_IMAGE, 3000);
            shown("onNoAD [204, noAd]");
            assertEquals(1, host.calls.size());
        }

        // an image that fails: onNoAD, and the countdown ends without onAdTimeOver
        host.calls.clear();
        SaidApiInit.init(host.activity, "noimage");
        fetch(GetSplashAdView.MODE_IMAGE, 3000);
        shown("onNoAD [204, noAd]");
        // 5100 ms is past the countdown seen in the image test, yet no onAdTimeOver follows the
        // onNoAD.
        idleFor(5100);
        assertEquals(List.of("onAdLoad", "onAdShow", "onNoAD [204, noAd]"), host.calls);

        // a deeplink that no app handles, with no click URL: a tap opens nothing
        SaidApiInit.init(host.activity, "deeponly");
        // Channel deeponly serves an ad with a deeplink that no app handles and no click URL.
        fetch(GetSplashAdView.MODE_IMAGE, 3000);
        host.until("deeplink ad", () -> splash.adShown);
        SaidHost.tap(splash.imageView, 1, 1);
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }
}
