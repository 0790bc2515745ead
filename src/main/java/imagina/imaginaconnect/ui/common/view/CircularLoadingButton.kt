/*
 * A rounded, colourable loading button built on CircularProgressButton. Colour, disabled colour
 * and corner radius start from app resources, and any XML attributes set on the view override
 * them. Every setter stores its value and calls updateDrawable. updateDrawable rebuilds the
 * background as a GradientDrawable whose ColorStateList switches between the two colours on the
 * enabled state.
 */
package imagina.imaginaconnect.ui.common.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.AttributeSet

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton

import imagina.imaginaconnect.R
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.setAlpha

class CircularLoadingButton : CircularProgressButton {

    private var color: Int = getCompatColor(R.color.primary_color)
    /**
     * This default is derived from the primary colour, not from any XML buttonColor. If the XML
     * sets buttonColor but not disabledColor, the disabled colour stays at 40% of the primary
     * colour.
     */
    private var disabledColor: Int = color.setAlpha(DEFAULT_DISABLED_ALPHA)
    private var radius: Float = getDimension(R.dimen.small_corner_radius)

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init(context, attributeSet)
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        init(context, attributeSet)
    }

    /**
     * Reads each attribute with the current field value as its default, so attributes left out of
     * the XML keep the resource defaults.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        attrs?.let {
            // The TypedArray must be recycled after reading.
            context.obtainStyledAttributes(it, R.styleable.ImaginaCircularButton, 0, 0).apply {
                radius = getDimension(R.styleable.ImaginaCircularButton_radius, radius)
                color = getColor(R.styleable.ImaginaCircularButton_buttonColor, color)
                disabledColor = getColor(
                    R.styleable.ImaginaCircularButton_disabledColor,
                    disabledColor
                )
                recycle()
            }
        }
        // Clears the default state-based animator so that presses do not animate elevation. This
        // runs only on API levels above LOLLIPOP.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            stateListAnimator = null
        }
        updateDrawable()
    }


    /**
     * Non-null backgrounds are also passed to the base class's setDrawableBackground. This
     * includes the one that updateDrawable assigns.
     */
    override fun setBackground(background: Drawable?) {

        super.setBackground(background)
        background?.let { setDrawableBackground(it) }
    }

    /**
     * Overridden so that a background colour recolours the rounded gradient instead of replacing
     * it with a flat colour.
     */
    override fun setBackgroundColor(color: Int) {
        this.color = color
        updateDrawable()
    }

    fun setRadius(cornerRadius: Float) {
        this.radius = cornerRadius
        updateDrawable()
    }

    fun setColor(color: Int) {
        this.color = color
        updateDrawable()
    }

    fun setDisabledColor(disabledColor: Int) {
        this.disabledColor = disabledColor
        updateDrawable()
    }

    fun setColors(color: Int, disabledColor: Int) {
        this.color = color
        this.disabledColor = disabledColor
        updateDrawable()
    }

    fun resetAnimation() {
        stopAnimation()
        stopMorphAnimation()
        stopProgressAnimation()
        revertAnimation()
    }

    /**
     * Reuses an existing GradientDrawable, changing its radius and colours in place. Otherwise it
     * creates a new one. Assigning background goes through the overridden setBackground.
     */
    private fun updateDrawable() {
        val initialGradient = background as? GradientDrawable
        val gradientDrawable =
            if (initialGradient != null) {
                initialGradient.apply {
                    cornerRadius = radius
                    setColor(createColorStateList())
                }
            } else {
                createGradientDrawable()
            }
        this.background = gradientDrawable
    }

    private fun createGradientDrawable() = GradientDrawable().apply {
        cornerRadius = this@CircularLoadingButton.radius
        setColor(createColorStateList())
    }

    /**
     * The enabled state is matched first. Any state without enabled, which is the disabled one,
     * falls through to disabledColor.
     */
    private fun createColorStateList() = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_enabled),
            intArrayOf(-android.R.attr.state_enabled)
        ),
        intArrayOf(color, disabledColor)
    )

    companion object {
        private const val DEFAULT_DISABLED_ALPHA = 0.4F
        // Derives the disabled colour at 40% of the main colour's alpha, so an opaque main colour
        // gets alpha 102.
        fun CircularLoadingButton.setMainColor(mainColor: Int) {
            setColors(mainColor, mainColor.setAlpha(DEFAULT_DISABLED_ALPHA))

        }
    }
}
