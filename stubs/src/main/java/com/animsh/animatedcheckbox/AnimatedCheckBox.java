// Stand-in for the animatedcheckbox library class AnimatedCheckBox: a check box view drawn on a canvas that a tap
// toggles and that reports each change of state to its listener.
package com.animsh.animatedcheckbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedCheckBox extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(AnimatedCheckBox checkBox, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;
    private int checkedColor = Color.parseColor("#2196F3");
    private OnCheckedChangeListener listener;

    public AnimatedCheckBox(Context context) {
        this(context, null);
    }

    public AnimatedCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimatedCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        setChecked(!checked, true);
        return super.performClick();
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        setChecked(checked, false);
    }

    public void setChecked(boolean checked, boolean animate) {
        if (this.checked == checked) return;
        this.checked = checked;
        invalidate();
        if (listener != null) listener.onCheckedChanged(this, checked);
    }

    public int getCheckedColor() {
        return checkedColor;
    }

    public void setCheckedColor(int color) {
        checkedColor = color;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight()), stroke = size / 12f;
        RectF box = new RectF(stroke, stroke, size - stroke, size - stroke);
        int alpha = isEnabled() ? 255 : 128;
        paint.setStrokeWidth(stroke);
        paint.setColor(checked ? checkedColor : Color.GRAY);
        paint.setAlpha(alpha);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawRoundRect(box, size / 6f, size / 6f, paint);
        if (checked) {
            Path tick = new Path();
            tick.moveTo(size * 0.25f, size * 0.52f);
            tick.lineTo(size * 0.43f, size * 0.70f);
            tick.lineTo(size * 0.76f, size * 0.33f);
            paint.setColor(Color.WHITE);
            paint.setAlpha(alpha);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke * 1.5f);
            canvas.drawPath(tick, paint);
        }
    }
}
