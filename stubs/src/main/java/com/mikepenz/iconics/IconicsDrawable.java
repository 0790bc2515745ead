// Stand-in for the iconics library class IconicsDrawable: draws an IIcon's segments in one colour at a size in dp.
package com.mikepenz.iconics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.mikepenz.iconics.typeface.IIcon;

/**
 * Icons are drawn as stroked line segments scaled to the shorter side of the bounds, with a stroke
 * width of one fourteenth of that side, while the iconics library draws font glyphs.
 */
public class IconicsDrawable extends Drawable {

    private final Context context;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IIcon icon;
    private int size = -1;

    public IconicsDrawable(Context context) {
        this.context = context;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public IconicsDrawable icon(IIcon icon) {
        this.icon = icon;
        invalidateSelf();
        return this;
    }

    public IconicsDrawable color(int color) {
        paint.setColor(color);
        invalidateSelf();
        return this;
    }

    public IconicsDrawable sizeDp(int sizeDp) {
        size = Math.round(sizeDp * context.getResources().getDisplayMetrics().density);
        setBounds(0, 0, size, size);
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        if (icon == null) return;
        Rect bounds = getBounds();
        float side = Math.min(bounds.width(), bounds.height());
        paint.setStrokeWidth(side / 14f);
        float[] points = icon.getSegments();
        for (int i = 0; i < points.length; i++) {
            points[i] = (i % 2 == 0 ? bounds.left : bounds.top) + points[i] * side;
        }
        canvas.drawLines(points, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
