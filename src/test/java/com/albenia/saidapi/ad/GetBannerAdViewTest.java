/*
 * Robolectric tests of the SAID banner view and the union banner fetch, run against a SaidHost
 * whose server, tracked hits and recorded listener calls the assertions read. The banner helper
 * creates one host lazily, re-initialises the SDK for a channel and waits until the listener has
 * answered, so one test can try several channels. The cases cover showing and refreshing, the
 * click actions, no-ad answers including an unreachable server, and union banners loaded at the
 * same time.
 */
package com.albenia.saidapi.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.FrameLayout;
import com.albenia.saidapi.util.SdkConfig;
import com.albenia.saidapi.view.SdCommonWbActivity;
import com.albenia.saidunion.ad.FetchBannerAD;
import com.albenia.saidunion.ad.SaidUnionAdManager;
import com.albenia.saidunion.network.UnionNetClient;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetBannerAdViewTest {
    /**
     * JUnit builds a fresh test instance per test, so each test starts with no host until banner
     * or unionBanners creates one.
     */
    private SaidHost host;
    private final FrameLayout container = new FrameLayout(org.robolectric.RuntimeEnvironment.getApplication());

    @After
    public void stop() {
        host.server.stop();
    }

    /** A banner as FetchBannerAD makes it, for the ad of the channel, shown. */
    private GetBannerAdView banner(String channel) throws Exception {
        // Later calls reuse the host and container, so several channels can be tried within one
        // test.
        if (host == null) {
            host = new SaidHost(channel);
            host.content.addView(container);
        }
        SaidApiInit.init(host.activity, channel);
        // Calls are cleared first, so the assertions see only this load's callbacks.
        host.calls.clear();
        GetBannerAdView view = new GetBannerAdView(host.activity, container, "banner1", host.listener(GetBannerADListener.class));
        view.loadAD();
        // Returns once any callback has arrived, whether a show or onNoAD.
        host.until("answer", () -> !host.calls.isEmpty());
        return view;
    }

    private Intent started() {
        // Robolectric removes the intent it returns, so each call gives the next start, or null
        // once none is left.
        return shadowOf(host.activity).getNextStartedActivity();
    }

    @Test
    public void showsRefreshesOpensAndCloses() throws Exception {
        GetBannerAdView view = banner("demo");
        assertEquals(Arrays.asList("onAdReceive", "onAdShow"), host.calls);
        // The image arrives after the show callbacks, so it is polled; the intrinsic width of 64
        // checks that the host's image was decoded.
        host.until("image", () -> view.adImage.getDrawable() != null);
        assertEquals(64, view.adImage.getDrawable().getIntrinsicWidth());
        assertEquals(view, container.getChildAt(0));
        host.until("impression", () -> host.tracked("/t/imp?ad=banner"));

        view.setRefresh(10);
        // Running refreshTask directly triggers one refresh without waiting for the timer; it must
        // produce a second receive, show and impression.
        view.refreshTask.run();
        host.until("second show", () -> host.calls.size() == 4);
        host.until("second impression", () -> host.server.tracked.stream().filter("/t/imp?ad=banner"::equals).count() == 2);
        // The refreshed ad replaces the old child instead of adding a second one.
        assertEquals(1, view.getChildCount());

        // A tap at (5, 3) must fill both the down and up coordinate macros, as the expected click
        // tracking URL shows.
        SaidHost.tap(view.adImage, 5, 3);
        // For this click, onAdLeftApplication comes before onAdClicked.
        assertEquals(Arrays.asList("onAdReceive", "onAdShow", "onAdReceive", "onAdShow", "onAdLeftApplication", "onAdClicked"), host.calls);
        host.until("click tracking", () -> host.tracked("/t/clk?ad=banner&dx=5&dy=3&ux=5&uy=3"));
        Intent page = started();
        // The demo click opens SdCommonWbActivity, passing the page URL in the "weburlpath" extra.
        assertEquals(SdCommonWbActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(host.server.base + "/page/banner.html", page.getStringExtra("weburlpath"));
        // After the click the banner has left the container.
        assertEquals(0, container.getChildCount());

        view.closeButton.performClick();
        // Closing also clears refreshTimer, so no further refresh happens.
        assertTrue(host.calls.contains("onadclosed"));
        assertNull(view.refreshTimer);

        // refresh stops once the activity is destroyed
        GetBannerAdView gone = new GetBannerAdView(Robolectric.buildActivity(Activity.class).setup().destroy().get(), container, "banner1", host.listener(GetBannerADListener.class));
        gone.setRefresh(10);
        gone.refreshTask.run();
        assertNull(gone.refreshTimer);
    }

    @Test
    public void clickActions() throws Exception {
        // a deeplink that an app handles opens it and reports the deep tracking
        Intent deeplink = new Intent(Intent.ACTION_VIEW, Uri.parse("saidapp://open?ad=deeplink"));
        // Registering this ResolveInfo makes the package manager report an app that handles the
        // deeplink.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "com.other";
        app.activityInfo.name = "Main";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(deeplink, app);
        SaidHost.tap(banner("deeplink").adImage, 1, 1);
        // The started intent carries the deeplink itself.
        assertEquals(deeplink.getData(), started().getData());
        host.until("deep tracking", () -> host.tracked("/t/deep?ad=deeplink"));

        // a click URL ending in .apk, and actiontype "2", download it; a deeplink that no app
        // handles, with no click URL, opens nothing
        SaidHost.tap(banner("deeponly").adImage, 1, 1);
        SaidHost.tap(banner("apk").adImage, 1, 1);
        SaidHost.tap(banner("download").adImage, 1, 1);
        DownloadManager dm = (DownloadManager) host.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The two requests come from the apk and download channels; deeponly queues nothing.
        assertEquals(2, shadowOf(dm).getRequestCount());
        // getRequest(1) is the second request queued, the one from the download channel.
        assertEquals(host.server.base + "/download/app.apk", shadowOf(shadowOf(dm).getRequest(1)).getUri().toString());
        // None of these three taps started an activity; the deeplink start was already taken at
        // the earlier check.
        assertNull(started());

        // actiontype "1": the deeplink no app handles falls back to the browser
        SaidHost.tap(banner("wake").adImage, 1, 1);
        // The wake deeplink has no registered handler, so its click URL opens in the browser
        // instead.
        assertEquals(host.server.base + "/page/wake.html", started().getDataString());

        // any other actiontype leaves the app for the browser
        SaidHost.tap(banner("browser").adImage, 1, 1);
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(host.server.base + "/page/browser.html", browser.getDataString());
        // banner cleared the calls, so only the browser channel's callbacks are listed.
        assertEquals(Arrays.asList("onAdReceive", "onAdShow", "onAdLeftApplication", "onAdClicked"), host.calls);
        host.until("click tracking", () -> host.tracked("/t/clk?ad=browser&dx=1&dy=1&ux=1&uy=1"));
    }

    @Test
    public void noAd() throws Exception {
        for (String channel : new String[] {"noclick", "unknown", "video"}) {
            GetBannerAdView view = banner(channel);
            // The channel is the assertion message, so a failure names its case; video adds the
            // unsupported-type text after noAd.
            assertEquals(channel, "onNoAD [204, " + ("video".equals(channel) ? "noAd,不支持的广告类型]" : "noAd]"), host.calls.get(0));
            assertEquals(0, container.getChildCount());
            assertNotNull(view);
        }
        host.server.stop();
        // With the server stopped, pointing apiUrl at it makes the request fail, and that must
        // still reach the listener as onNoAD 204 noAd.
        SdkConfig.apiUrl = host.server.apiUrl();
        banner("demo");
        assertEquals("onNoAD [204, noAd]", host.calls.get(0));
    }

    /** Union banners as BannerView makes them: two at once, each in its own container; an empty strategy. */
    @Test
    public void unionBanners() throws Exception {
        host = new SaidHost("demo");
        // Sends union requests to the host's server.
        UnionNetClient.baseUrl = host.server.base;
        // setup makes isInitialized true and gives ReportUtils.getUuid a context, so fetch goes on
        // to the strategy request.
        SaidUnionAdManager.getInstance().setup(host.activity, "demo");
        FrameLayout other = new FrameLayout(host.activity);
        com.albenia.saidunion.ad.GetBannerADListener listener = host.listener(com.albenia.saidunion.ad.GetBannerADListener.class);
        // The two fetches share a listener but not a container; each container must end up with
        // exactly one child.
        new FetchBannerAD(host.activity, container, listener, 0);
        new FetchBannerAD(host.activity, other, listener, 0);
        host.until("two banners", () -> container.getChildCount() == 1 && other.getChildCount() == 1);
        // The "empty" channel's strategy has no SAID entry to show, so loadNext ends with 30005.
        SaidUnionAdManager.getInstance().setup(host.activity, "empty");
        new FetchBannerAD(host.activity, container, listener, 0);
        host.until("no ad", () -> host.calls.contains("onNoAD [SAID, 30005, 无可用广告]"));
    }
}
