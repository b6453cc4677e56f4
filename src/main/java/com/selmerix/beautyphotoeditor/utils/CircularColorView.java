/*
 * Draws the ImageView's usual content and then, on top, a filled, anti-aliased circle in the
 * colour last passed to setColor.
 */
package com.selmerix.beautyphotoeditor.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Colour swatch: a filled circle of the colour given to setColor.
 */
public class CircularColorView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        // Requests a redraw so the new colour shows at once.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centred, with a radius of half the smaller side, so the circle touches the shorter
        // edges; for example 80x60 gives radius 30.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
                Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
