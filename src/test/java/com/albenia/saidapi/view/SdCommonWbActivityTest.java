/*
 * Opens the web activity with a title and a URL in its intent extras, and checks that both reach
 * the screen. The back key steps back through the page history before it finishes the activity,
 * and the back view finishes it at once.
 */
package com.albenia.saidapi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import com.albenia.saidapi.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdCommonWbActivityTest {

    private SdCommonWbActivity open() {
        // "webtitletext" and "weburlpath" are the extra keys the activity reads; the ad tests
        // check the same weburlpath key.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SdCommonWbActivity.class)
                .putExtra("webtitletext", "精彩推荐").putExtra("weburlpath", "http://127.0.0.1/page/a.html");
        return Robolectric.buildActivity(SdCommonWbActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePageAndGoesBack() {
        SdCommonWbActivity page = open();
        assertEquals("精彩推荐", page.titleView.getText().toString());
        assertEquals("http://127.0.0.1/page/a.html", shadowOf(page.webView).getLastLoadedUrl());

        // the back key goes back in the page's history first, then closes
        shadowOf(page.webView).setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(page.webView).setCanGoBack(false);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

        // A new activity is opened, since the first one is already finishing.
        SdCommonWbActivity other = open();
        other.findViewById(R.id.sd_webview_back).performClick();
        assertTrue(other.isFinishing());
    }
}
