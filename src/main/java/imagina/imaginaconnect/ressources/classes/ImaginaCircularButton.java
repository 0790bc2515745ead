/*
 * A loading button built on CircularProgressButton whose background is a rounded GradientDrawable,
 * recolored to match its enabled state. XML attributes set the radius, the enabled and disabled
 * colors and the disabled alpha, and init then paints the background and the spinner. The color
 * field keeps the enabled color, which setEnabled reads when it repaints. startAnimation morphs
 * the button into the spinner and sets a running flag. revertAnimation restores the button and
 * repaints it, and only resetAnimation clears the flag.
 */
package imagina.imaginaconnect.ressources.classes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import imagina.imaginaconnect.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ImaginaCircularButton extends CircularProgressButton {

    private int color;
    private int disabledColor;
    /**
     * Used as the view alpha while the button is disabled. It stays 0.5 only when no attributes
     * are given, since init reads a default of 1 from XML.
     */
    private float disabledAlpha = .5f;

    private float radius;

    /**
     * Field initializers run after the super constructor returns and before init, so these
     * resource values are ready when init hands them to the spinner.
     */
    private float spinningBarWidth = getResources().getDimension(R.dimen.circular_button_bar_width);
    private int spinningBarColor = Color.WHITE;
    private float spinningBarPadding = getResources().getDimension(R.dimen.circular_button_bar_padding);

    private boolean isAnimationRunning = false;

    public ImaginaCircularButton(Context context) {
        super(context);
    }

    public ImaginaCircularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ImaginaCircularButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public ImaginaCircularButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (attrs != null) {
            // Indices: 0 radius, 1 color, 2 disabled alpha, 3 disabled color
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImaginaCircularButton, 0, 0);
            this.radius = a.getDimension(0, getResources().getDimension(R.dimen.default_button_radius));
            this.color = a.getColor(1, getResources().getColor(R.color.colorBlueMedium));
            this.disabledColor = a.getColor(3, getResources().getColor(R.color.colorBlueDark));
            // When the attribute is absent the disabled alpha becomes 1, so the disabled state
            // differs only by color.
            this.disabledAlpha = a.getFloat(2, 1f);
            a.recycle();
        }

        // Clearing the state list animator removes the default press elevation animation on API
        // levels above Lollipop.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            setStateListAnimator(null);

        roundBackgroundCorner(radius, color);
        this.setSpinningBarWidth(spinningBarWidth);
        this.setSpinningBarColor(spinningBarColor);
        this.setPaddingProgress(spinningBarPadding);
        // Re-applying the current enabled state repaints with the enabled or disabled color and
        // sets the matching alpha.
        this.setEnabled(isEnabled());
    }

    @Override
    public void setBackground(Drawable background) {

        // A non-null drawable is also passed to the library's setDrawableBackground. Every repaint
        // done through roundBackgroundCorner ends here, so each repaint reaches it as well.
        super.setBackground(background);
        if (background != null)
            setDrawableBackground(background);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // This repaint uses the auth button corner radius rather than the radius field. The next
        // setEnabled call restores the field's radius.
        setBackgroundColor(color, (int)getResources().getDimension(R.dimen.button_auth_corner_radius), 1);
    }

    public void setBackgroundColor(int color, int borderRadius, int strokeSize) {
        setBackgroundColor(color, borderRadius, color, strokeSize);
    }

    public void setBackgroundColor(int color, int borderRadius, int strokeColor, int strokeSize) {
        roundBackgroundCorner(borderRadius, color);
    }

    public void roundBackgroundCorner(int borderRadius) {
        roundBackgroundCorner(borderRadius, getResources().getColor(R.color.colorBlueMedium));
    }

    public void roundBackgroundCorner(int borderRadius, int color) {
        this.color = color;
        GradientDrawable background;
        // An existing GradientDrawable is edited in place rather than replaced, so repeated
        // recolors reuse one drawable.
        if (getBackground() instanceof GradientDrawable)
            background = (GradientDrawable) getBackground();
        else
            background = new GradientDrawable();
        background.setCornerRadius(borderRadius);
        background.setColor(color);
        setBackground(background);
    }

    /**
     * The float overload truncates the radius, so 12.7 px becomes 12 px.
     */
    public void roundBackgroundCorner(float borderRadius, int color) {
        roundBackgroundCorner((int) borderRadius, color);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            roundBackgroundCorner(radius, color);
            setAlpha(1f);
        } else {
            // Keep the enabled color so it can be restored later
            int color = this.color;
            roundBackgroundCorner(radius, disabledColor);
            this.color = color;
            setAlpha(this.disabledAlpha);
        }
    }

    @Override
    public void startAnimation() {
        // The end callback does nothing. The running flag is set as soon as the morph starts, not
        // when it ends.
        super.startAnimation(() -> null);
        this.isAnimationRunning = true;
    }

    @Override
    public void revertAnimation() {
        this.revertAnimation(() -> null);
        setEnabled(isEnabled());
    }

    @Override
    public void revertAnimation(Function0<Unit> onAnimationEndListener) {
        super.revertAnimation(onAnimationEndListener);
        // Repaints with the color matching the current enabled state.
        setEnabled(isEnabled());
    }

    public void resetAnimation() {
        // All running animations are stopped before reverting, and then the running flag is
        // cleared, which revertAnimation alone never does.
        this.stopAnimation();
        this.stopMorphAnimation();
        this.stopProgressAnimation();
        this.revertAnimation();
        isAnimationRunning = false;
    }

    /**
     * Ends the loading state after a failed action so the button can be pressed again.
     */
    public void displayError() {
        resetAnimation();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDisabledColor(int disabledColor) {
        this.disabledColor = disabledColor;
    }

    public void setColors(int color, int disabledColor) {
        this.color = color;
        this.disabledColor = disabledColor;
    }

    public void setDisabledAlpha(float disabledAlpha) {
        this.disabledAlpha = disabledAlpha;
    }

    public boolean isAnimationRunning() {
        return isAnimationRunning;
    }
}
