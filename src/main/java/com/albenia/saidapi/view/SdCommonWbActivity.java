/*
 * In-app browser activity. onCreate reads a title, a URL and two flags from the launching Intent,
 * sets up the WebView in initWebView and loads the URL. Links whose scheme is not http or https
 * are handed to another app through ACTION_VIEW when some activity can resolve them, while http(s)
 * links stay inside the WebView. Both the back key and the back button close the activity, but the
 * back key first walks back through WebView history. onDestroy releases the WebView.
 */
package com.albenia.saidapi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.albenia.saidapi.R;

import java.util.List;

/**
 * 通用的内置浏览器Activity
 *
 */
public class SdCommonWbActivity extends Activity {
    /**
     * These keys are the Intent extras callers must set; missing extras give a null title and URL
     * and false flags.
     */
    public final static String KEY_WEB_TITLE = "webtitletext";//网页标题文字KEY值
    public final static String KEY_WEB_URL = "weburlpath";//URL的KEY值
    public final static String KEY_IS_START = "isstart";//是否当启动页，true:是 false：普通网页
    public final static String KEY_IS_BANNER = "isbanner";//是否当启动banner，true:是 false：普通网页
    public TextView titleView;
    public WebView webView;
    public ImageButton backButton;
    public String webUrl;
    public boolean isStartPage;//是否App第一页
    public boolean isBannerPage; //是否banner页面

    private void initWebView() {
        WebSettings ws = webView.getSettings();
        // This cache mode is overridden by the LOAD_NO_CACHE call further down, which is the one
        // in effect.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        ws.setJavaScriptEnabled(true);//支持js

        // From KitKat on, images load at once. On older versions image loading starts off and
        // onPageFinished turns it on, so text shows before images.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }

        webView.setWebChromeClient(new WebChromeClient());

        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //设置在图片资源加载完后才去显示图片
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-http links such as a tel: link are consumed here by returning true, even
                // when no app can open them, so the WebView never tries to load them.
                if (isNotHttpUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Checking first means startActivity is only called when some activity
                    // resolves the intent, so it never starts an intent with no handler.
                    if (canHandleIntent(getApplicationContext(), intent)) {
                        startActivity(intent);
                    }
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Private app directory used as the geolocation database path set below.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();//设置定位的数据库路径
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setGeolocationDatabasePath(dir);
        webView.getSettings().setDomStorageEnabled(true);

    }

    /**
     * Returns true when at least one activity resolves the intent; a NullPointerException from the
     * lookup counts as false.
     */
    public static boolean canHandleIntent(Context context, Intent intent) {
        List<ResolveInfo> list = null;
        try {
            list = context.getPackageManager().queryIntentActivities(intent, 0);
        } catch (NullPointerException e) {
            return false;
        }

        if (list == null || list.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isNotHttpUrl(String url) {
        return !isHttpUrl(url);
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }

        if (url.startsWith("http:") || url.startsWith("https:")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sdcommon_wb_layout);

        titleView = findViewById(R.id.sd_webview_title);
        webView = findViewById(R.id.sd_webview);
        backButton = findViewById(R.id.sd_webview_back);//返回按钮
        backButton.setBackgroundResource(R.drawable.sd_sp_back);

        String webTitle = getIntent().getStringExtra(KEY_WEB_TITLE);
        webUrl = getIntent().getStringExtra(KEY_WEB_URL);
        isStartPage = getIntent().getBooleanExtra(KEY_IS_START, false);
        isBannerPage = getIntent().getBooleanExtra(KEY_IS_BANNER, false);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SdCommonWbActivity.this.finish();

            }
        });
        // A missing title extra passes null, which leaves the title empty.
        titleView.setText(webTitle);

        // Settings and clients must be in place before loadUrl so that the first page already uses
        // them.
        initWebView();
        webView.loadUrl(webUrl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first pops WebView history; the activity finishes only when there is no page to
            // go back to.
            if (webView.canGoBack()) {  //表示按返回键 时的操作
                webView.goBack();   //后退
                return false;
            } else {
                this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
