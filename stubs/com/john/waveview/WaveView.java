/*
 * Stand-in for the WaveView widget: a fill rising from the bottom to the level of the progress
 * (0 to 100).
 */
package com.john.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {
    private final Paint paint = new Paint();
    private int progress;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x29, 0xB6, 0xF6));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float level = getHeight() * (100 - progress) / 100f;
        canvas.drawRect(0, level, getWidth(), getHeight(), paint);
    }
}
