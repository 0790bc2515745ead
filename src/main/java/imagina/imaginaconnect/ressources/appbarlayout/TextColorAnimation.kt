package imagina.imaginaconnect.ressources.appbarlayout

import android.graphics.Color
import android.widget.TextView

import com.google.android.material.appbar.AppBarLayout

class TextColorAnimation @JvmOverloads constructor(
    private val textView: TextView,
    startColor: Int = Color.BLACK,
    endColor: Int = Color.WHITE
) : BaseAnimation() {
    companion object {
        const val ID = "TextColorAnimation"
    }

    override val id: String = ID
    /**
     * Changing either color re-blends at once, using the last offset received.
     */
    var startColor: Int = startColor
        set(value) {
            field = value
            invalidate()
        }
    var endColor: Int = endColor
        set(value) {
            field = value
            invalidate()
        }

    private var verticalOffset: Int = 0
    private var scrollRange: Int = 0


    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        scrollRange = appBarLayout.totalScrollRange
        this.verticalOffset = verticalOffset
        changeColor()
    }

    /**
     * Linear blend per channel. With ratio 0.5, black and white give 127 per channel, because
     * 127.5 is truncated.
     */
    private fun blendColors(color1: Int, color2: Int, ratio: Float): Int {
        val inverseRatio = 1f - ratio
        val a = Color.alpha(color1) * inverseRatio + Color.alpha(color2) * ratio
        val r = Color.red(color1) * inverseRatio + Color.red(color2) * ratio
        val g = Color.green(color1) * inverseRatio + Color.green(color2) * ratio
        val b = Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio

        return Color.argb(a.toInt(), r.toInt(), g.toInt(), b.toInt())
    }

    private fun changeColor() {
        //if verticalOffset is equal to 0, we need to paint it with start color
        if (verticalOffset == 0) {
            textView.setTextColor(startColor)
        } else if (Math.abs(verticalOffset) == scrollRange) {
            //otherwise if we are at the end of our scroll
            textView.setTextColor(endColor)
        } else {
            //finally if we are between these two cases, we need to compute a ratio to blend colors
            val offsetRatio = Math.abs(verticalOffset.toFloat() / scrollRange)
            textView.setTextColor(blendColors(startColor, endColor, offsetRatio))
        }
    }

    fun invalidate() {
        changeColor()
    }
}
