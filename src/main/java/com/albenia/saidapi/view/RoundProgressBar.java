/*
 * Draws a skip button: a translucent dark disc, a red ring that grows clockwise from the top as
 * progress rises, and a white centred label. setProgress stores the value and calls invalidate, so
 * onDraw repaints all three layers from the current width, height and progress.
 */
package com.albenia.saidapi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 跳过按钮: a ring around the word 跳过 that fills as the progress goes from 0 to 1000.
 */
public class RoundProgressBar extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();
    public int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring is a twelfth of the width thick; e.g. a view 120 px wide gets a 10 px ring.
        float w = getWidth(), h = getHeight(), ring = w / 12;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        canvas.drawCircle(w / 2, h / 2, Math.min(w, h) / 2, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ring);
        paint.setColor(Color.RED);
        // Insetting the oval by half the stroke width keeps the whole ring inside the view.
        oval.set(ring / 2, ring / 2, w - ring / 2, h - ring / 2);
        // Progress is on a 0 to 1000 scale starting at 12 o'clock; e.g. 250 sweeps 90 degrees and
        // 500 sweeps 180.
        canvas.drawArc(oval, -90, 360f * progress / 1000, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextSize(h / 3);
        paint.setTextAlign(Paint.Align.CENTER);
        // Shifting the baseline by half of ascent plus descent centres the text vertically.
        canvas.drawText("跳过", w / 2, (h - paint.ascent() - paint.descent()) / 2, paint);
    }
}
