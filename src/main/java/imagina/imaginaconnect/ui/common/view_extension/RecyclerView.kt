package imagina.imaginaconnect.ui.common.view_extension

import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.doOnScroll(
    callback: (scroll: Int) -> Unit,
    minRange: Int = 0,
    maxRange: Int = 0
) = addOnScrollListener(object : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset()
        // The offset is clamped into minRange..maxRange, so range 0..200 with offset 350 reports
        // 200. With both defaults, 0 is always reported.
        if (computeVerticalScrollOffset in (minRange..maxRange))
            callback(computeVerticalScrollOffset)
        else {
            if (computeVerticalScrollOffset > maxRange) callback(maxRange)
            else if (computeVerticalScrollOffset < minRange) callback(minRange)
        }
    }
})
