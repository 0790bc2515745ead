// Part of the stand-in for loading-button-android: the state both progress buttons share. Loading hides the
// content, narrows the view to a circle and spins an arc; revert puts back what was saved.
package br.com.simplepass.loadingbutton.customViews;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class ProgressMorph {

    enum State { IDLE, PROGRESS, STOPPED }

    private final View view;
    State state = State.IDLE;
    float spinningBarWidth = 10f;
    int spinningBarColor = Color.BLACK;
    float paddingProgress;
    float initialCorner;
    float finalCorner;
    Drawable drawableBackground;
    private boolean saved;
    private int savedWidth;
    private boolean savedClickable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    ProgressMorph(View view) {
        this.view = view;
        paint.setStyle(Paint.Style.STROKE);
    }

    void saveInitialState() {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        savedWidth = params != null ? params.width : ViewGroup.LayoutParams.WRAP_CONTENT;
        savedClickable = view.isClickable();
        saved = true;
    }

    /** Returns true when the view must hide its content. */
    boolean start(Function0<Unit> onEnd) {
        if (state == State.PROGRESS) return false;
        if (!saved) saveInitialState();
        state = State.PROGRESS;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null && view.getHeight() > 0) {
            // The width jumps to the height at once; the library animates this morph.
            params.width = view.getHeight();
            view.setLayoutParams(params);
        }
        view.setClickable(false);
        view.invalidate();
        // The listener runs at once, before any frame is drawn, whereas the library calls it when
        // the morph animation ends.
        if (onEnd != null) onEnd.invoke();
        return true;
    }

    void stop() {
        if (state == State.PROGRESS) state = State.STOPPED;
        view.invalidate();
    }

    /** Returns true when the view must show its content again. */
    boolean revert(Function0<Unit> onEnd) {
        boolean wasMorphed = state != State.IDLE;
        if (wasMorphed) {
            state = State.IDLE;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params != null && saved) {
                params.width = savedWidth;
                view.setLayoutParams(params);
            }
            view.setClickable(savedClickable);
            view.invalidate();
        }
        if (onEnd != null) onEnd.invoke();
        return wasMorphed;
    }

    void draw(Canvas canvas) {
        if (state != State.PROGRESS) return;
        float size = Math.min(view.getWidth(), view.getHeight());
        float inset = paddingProgress + spinningBarWidth / 2f;
        float left = (view.getWidth() - size) / 2f + inset, top = (view.getHeight() - size) / 2f + inset;
        RectF box = new RectF(left, top, left + size - 2 * inset, top + size - 2 * inset);
        paint.setColor(spinningBarColor);
        paint.setStrokeWidth(spinningBarWidth);
        float angle = (SystemClock.uptimeMillis() % 1000L) * 0.36f;
        canvas.drawArc(box, angle, 270f, false, paint);
        view.postInvalidateOnAnimation();
    }
}
