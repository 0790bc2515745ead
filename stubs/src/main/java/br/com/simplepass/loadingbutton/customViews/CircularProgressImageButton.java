// Stand-in for the loading-button-android class CircularProgressImageButton: an ImageButton that turns into a spinning
// circle while loading (startAnimation) and back into the button it was (revertAnimation); callers set the image.
package br.com.simplepass.loadingbutton.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class CircularProgressImageButton extends ImageButton {

    private ProgressMorph morph;

    public CircularProgressImageButton(Context context) {
        super(context);
    }

    public CircularProgressImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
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
        morph().start(onAnimationEndListener);
    }

    public void revertAnimation() {
        revertAnimation((Function0<Unit>) null);
    }

    public void revertAnimation(Function0<Unit> onAnimationEndListener) {
        morph().revert(onAnimationEndListener);
    }

    public void stopAnimation() {
        morph().stop();
    }

    /**
     * Empty in this stub, while the library cancels a running morph animation here.
     */
    public void stopMorphAnimation() {
    }

    public void stopProgressAnimation() {
        morph().stop();
    }

    /**
     * Stored but never drawn here, unlike the library, which paints the button with it while
     * morphing.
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
     * The corners are stored but unused; the library animates the radius between them.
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
