// Stand-in for the CSJ ad SDK: a splash ad, the plain view that closes when its time is over.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class CSJSplashAd {
    /** The close type given when the splash's time is over. */
    private static final int CLOSE_TIME_OVER = 2;
    private final View view;
    private SplashAdListener listener;

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    CSJSplashAd(Context context, String codeId) {
        view = PlainAd.view(context, codeId, 0xFFE8891C, () -> {
            listener.onSplashAdShow(this);
            PlainAd.HANDLER.postDelayed(() -> listener.onSplashAdClose(this, CLOSE_TIME_OVER), PlainAd.SHOW_MS);
        }, () -> listener.onSplashAdClick(this));
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    /** The plain view has no further events. */
    public void setAdInteractionListener(TTAdInteractionListener listener) {
    }
}
