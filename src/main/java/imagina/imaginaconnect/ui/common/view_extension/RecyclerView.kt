/*
 * Reports the RecyclerView's vertical scroll offset on every scroll event, clamped into
 * minRange..maxRange.
 */
package imagina.imaginaconnect.ui.common.view_extension

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.doOnScroll(
    callback: (scroll: Int) -> Unit,
    minRange: Int = 0,
    maxRange: Int = 0
) = addOnScrollListener(object : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val verticalScrollOffset = recyclerView.computeVerticalScrollOffset()
        // With min 0 and max 200, an offset of 350 gives callback(200). With both defaults left at
        // 0, the callback always receives 0.
        if (verticalScrollOffset in (minRange..maxRange))
            callback(verticalScrollOffset)
        else {
            if (verticalScrollOffset > maxRange) callback(maxRange)
            else if (verticalScrollOffset < minRange) callback(minRange)
        }
    }
})
