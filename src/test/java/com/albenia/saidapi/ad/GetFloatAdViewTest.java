/*
 * Checks the floating ad view against the local ad server that SaidHost starts for a channel,
 * driving each view through loadAD and reading the listener calls that SaidHost records. One ad is
 * loaded, sized, tapped, and checked for its tracking and the web page it opens. A second ad is
 * closed with its button, and a deeplink-only ad and a position with no ad cover the remaining
 * paths. All views share one container, so each step relies on the step before having emptied it.
 */
package com.albenia.saidapi.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import com.albenia.saidapi.view.SdCommonWbActivity;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetFloatAdViewTest {
    /**
     * Set by the test, so that stop() can shut down the server it started.
     */
    private SaidHost host;

    @After
    public void stop() {
        host.server.stop();
    }

    @Test
    public void showsAtItsSizeOpensAndCloses() throws Exception {
        host = new SaidHost("demo");
        FrameLayout container = new FrameLayout(host.activity);
        // The container's 150x120 layout size is what the view is expected to take, whatever the
        // size of the ad image.
        host.content.addView(container, new FrameLayout.LayoutParams(150, 120));
        // as FetchFloatAD makes it for a saidad entry: the entry's adspaceid and the float's ad type
        GetFloatAdView view = new GetFloatAdView(host.activity, container, "float1", "5", host.listener(GetFloatADListener.class));
        view.loadAD();
        host.until("image", () -> view.adImage.getDrawable() != null);
        assertEquals(Arrays.asList("onAdReceive", "onAdShow"), host.calls);
        // The drawable keeps its intrinsic 16-pixel width, while the view takes the container's
        // 150 width and the image view its 120 height.
        assertEquals(16, view.adImage.getDrawable().getIntrinsicWidth());
        assertEquals(150, view.getWidth());
        assertEquals(120, view.adImage.getHeight());
        host.until("impression", () -> host.tracked("/t/imp?ad=float"));

        // Down and up land on the same point, so (7, 9) appears as both dx/dy and ux/uy in the
        // tracked click URL.
        SaidHost.tap(view.adImage, 7, 9);
        // onAdLeftApplication is recorded before onAdClicked.
        assertEquals(Arrays.asList("onAdReceive", "onAdShow", "onAdLeftApplication", "onAdClicked"), host.calls);
        host.until("click tracking", () -> host.tracked("/t/clk?ad=float&dx=7&dy=9&ux=7&uy=9"));
        Intent page = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(SdCommonWbActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(host.server.base + "/page/float.html", page.getStringExtra("weburlpath"));
        // After the click the view has removed itself, so the second view can be the container's
        // only child.
        assertEquals(0, container.getChildCount());

        GetFloatAdView second = new GetFloatAdView(host.activity, container, "float1", "5", host.listener(GetFloatADListener.class));
        second.loadAD();
        host.until("second show", () -> container.getChildCount() == 1);
        second.closeButton.performClick();
        assertTrue(host.calls.contains("onadclosed"));
        assertEquals(0, container.getChildCount());

        // a deeplink that no app handles, with no click URL, opens nothing
        GetFloatAdView deeponly = new GetFloatAdView(host.activity, container, "deeponly", "5", host.listener(GetFloatADListener.class));
        deeponly.loadAD();
        host.until("deeplink ad", () -> container.getChildCount() == 1);
        SaidHost.tap(deeponly.adImage, 1, 1);
        assertNull(shadowOf(host.activity).getNextStartedActivity());

        host.calls.clear();
        new GetFloatAdView(host.activity, container, "nofloat", "5", host.listener(GetFloatADListener.class)).loadAD();
        // calls was cleared just before, so this entry can only come from the nofloat load; the
        // proxy records onNoAD(204, "noAd") in this form.
        host.until("no ad", () -> host.calls.contains("onNoAD [204, noAd]"));
    }
}
