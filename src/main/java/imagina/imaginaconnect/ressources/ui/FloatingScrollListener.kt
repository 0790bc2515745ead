/*
 * Drives a floating view's side margins, background corner radius and elevation from a
 * RecyclerView's vertical scroll offset. The offset is clamped into minRange..maxRange and the
 * clamped value is used both as the start/end margin and as the corner radius. Elevation switches
 * on once the clamp reaches maxRange. The three public fields are read on every scroll event, so
 * they can be changed while the listener is attached.
 */
package imagina.imaginaconnect.ressources.ui

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.Tools

class FloatingScrollListener(private val floatingView: View) : RecyclerView.OnScrollListener() {

    var minRange = 0                    // Start of allowed range
    var maxRange = 0                    // End of allowed range - determines when to set elevation.
    var backgroundColor = Color.WHITE   // Background color to be set

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val scrollOffset = recyclerView.computeVerticalScrollOffset()

        val cornerRadius: Float
        val scrollMargin: Int

        // Example with minRange 0 and maxRange 40: an offset of 25 gives margin 25 and radius 25
        // with no elevation, while an offset of 60 clamps to 40 and turns elevation on.
        if (scrollOffset in minRange..maxRange) {
            scrollMargin = scrollOffset
            cornerRadius = scrollOffset.toFloat()
        }
        else if (scrollOffset > maxRange) {
            scrollMargin = maxRange
            cornerRadius = maxRange.toFloat()
        }
        else if (scrollOffset < minRange) {
            scrollMargin = minRange
            cornerRadius = minRange.toFloat()
        }
        else {
            scrollMargin = 0
            cornerRadius = 0F
        }

        // Change margins
        val layoutParams = floatingView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.marginStart = scrollMargin
        layoutParams.marginEnd = scrollMargin

        // Change elevation
        if (cornerRadius >= maxRange)
            floatingView.elevation = floatingView.resources.getDimension(R.dimen.default_margin)
        else
            floatingView.elevation = 0F

        // Make the layout changes
        floatingView.layoutParams = layoutParams

        // Change background corner size
        Tools.roundBackgroundCorner(floatingView, backgroundColor, cornerRadius)
    }
}
