// Stand-in for the GDT ad SDK (not served by any registry here): a banner that a load with a code
// id fills with a plain view; no code id is an error.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private final UnifiedBannerADListener listener;
    private int refreshSeconds;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    /** Fills the banner on the main thread, then loads again every refresh interval. */
    public void loadAD() {
        handler.post(() -> {
            if (posId == null || posId.isEmpty()) {
                listener.onNoAD(new AdError(4001, "no code id"));
                return;
            }
            TextView ad = new TextView(getContext());
            ad.setText("GDT " + posId);
            ad.setBackgroundColor(Color.rgb(30, 136, 229));
            ad.setOnClickListener(v -> {
                listener.onADClicked();
                listener.onADLeftApplication();
            });
            removeAllViews();
            addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onADReceive();
            listener.onADExposure();
            if (refreshSeconds > 0) {
                handler.postDelayed(this::loadAD, refreshSeconds * 1000L);
            }
        });
    }

    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
    }
}
