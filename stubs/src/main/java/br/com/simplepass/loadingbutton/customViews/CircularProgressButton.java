// Stand-in for the loading-button-android class CircularProgressButton: a Button that turns into a spinning
// circle while loading (startAnimation) and back into the button it was (revertAnimation).
package br.com.simplepass.loadingbutton.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class CircularProgressButton extends Button {

    private ProgressMorph morph;
    private CharSequence savedText;

    public CircularProgressButton(Context context) {
        super(context);
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ProgressMorph morph() {
        if (morph == null) morph = new ProgressMorph(this);
        return morph;
    }

    public void saveInitialState() {
        morph().saveInitialState();
    }

    public void startAnimation() {
        startAnimation((Function0<Unit>) null);
    }

    public void startAnimation(Function0<Unit> onAnimationEndListener) {
        CharSequence text = getText();
        if (morph().start(onAnimationEndListener)) {
            savedText = text;
            setText("");
        }
    }

    public void revertAnimation() {
        revertAnimation((Function0<Unit>) null);
    }

    public void revertAnimation(Function0<Unit> onAnimationEndListener) {
        if (morph().revert(null) && savedText != null) setText(savedText);
        if (onAnimationEndListener != null) onAnimationEndListener.invoke();
    }

    public void stopAnimation() {
        morph().stop();
    }

    /**
     * Empty in this stub, while the library's stopMorphAnimation cancels a running morph
     * animation.
     */
    public void stopMorphAnimation() {
    }

    public void stopProgressAnimation() {
        morph().stop();
    }

    /**
     * Only stored: this stub never draws the drawable, whereas the library paints the button with
     * it while morphing.
     */
    public void setDrawableBackground(Drawable drawable) {
        morph().drawableBackground = drawable;
    }

    public float getSpinningBarWidth() { return morph().spinningBarWidth; }
    public void setSpinningBarWidth(float width) { morph().spinningBarWidth = width; }
    public int getSpinningBarColor() { return morph().spinningBarColor; }
    public void setSpinningBarColor(int color) { morph().spinningBarColor = color; }
    public float getPaddingProgress() { return morph().paddingProgress; }
    public void setPaddingProgress(float padding) { morph().paddingProgress = padding; }
    public float getInitialCorner() { return morph().initialCorner; }
    /**
     * Stored but unused here; the library morphs the corner radius from the initial to the final
     * value.
     */
    public void setInitialCorner(float corner) { morph().initialCorner = corner; }
    public float getFinalCorner() { return morph().finalCorner; }
    public void setFinalCorner(float corner) { morph().finalCorner = corner; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        morph().draw(canvas);
    }
}
