// Stand-in for the CSJ ad SDK: what every ad of this stand-in fills with, a solid colour with the code id as text.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

final class PlainAd {
    static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /** How long a video plays and a splash stays. */
    static final long SHOW_MS = 3000;
    static final int NO_CODE_ID = 40001;
    static final String NO_CODE_ID_MSG = "no code id in the ad slot";

    /** The view reports onShow once when it first enters a window, and onClick on each tap. */
    static TextView view(Context context, String codeId, int colour, Runnable onShow, Runnable onClick) {
        TextView view = new TextView(context);
        view.setText(codeId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(colour);
        view.setOnClickListener(v -> onClick.run());
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                HANDLER.post(onShow);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return view;
    }

    /** A video: the view over the whole activity; SHOW_MS after it shows, it goes and onEnd runs. */
    static void play(Activity activity, String codeId, int colour, Runnable onShow, Runnable onClick, Runnable onEnd) {
        FrameLayout screen = new FrameLayout(activity);
        screen.addView(view(activity, codeId, colour, () -> {
            onShow.run();
            HANDLER.postDelayed(() -> {
                ((ViewGroup) screen.getParent()).removeView(screen);
                onEnd.run();
            }, SHOW_MS);
        }, onClick));
        activity.addContentView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    static boolean empty(AdSlot slot) {
        return slot.codeId == null || slot.codeId.isEmpty();
    }
}
