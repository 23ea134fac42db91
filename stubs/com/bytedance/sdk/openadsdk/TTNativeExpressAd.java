// Stand-in for the CSJ ad SDK: an express (banner) ad, the plain view with a "dislike" mark in its corner.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTNativeExpressAd {
    /** The plain view opens nothing and has no app to download. */
    private static final int INTERACTION_TYPE = 0;
    private final FrameLayout view;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislike;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.slot = slot;
        view = new FrameLayout(context);
        view.addView(PlainAd.view(context, slot.codeId, 0xFF2E6FD8,
                () -> listener.onAdShow(view, INTERACTION_TYPE), () -> listener.onAdClicked(view, INTERACTION_TYPE)));
        TextView mark = new TextView(context);
        mark.setText("dislike");
        mark.setBackgroundColor(Color.DKGRAY);
        mark.setTextColor(Color.WHITE);
        mark.setOnClickListener(v -> dislike.onSelected(0, mark.getText().toString(), false));
        view.addView(mark, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislike = callback;
    }

    /** One ad, nothing to slide between. */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public int getInteractionType() {
        return INTERACTION_TYPE;
    }

    /** There is no download to report on. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /** Renders on the main looper at the size the slot accepts. */
    public void render() {
        PlainAd.HANDLER.post(() -> listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight));
    }

    /** Takes the ad's view out of where it shows. */
    public void destroy() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
