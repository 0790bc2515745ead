/*
 * Snaps a RecyclerView to one item at a time and reports each change of snapped position as an
 * (old, new) pair. The snap helper is attached at construction. Scroll callbacks only arrive
 * between registerScrollListener and unregisterScrollListener. scrollToPosition moves to another
 * item by computing a pixel offset from the MapPointAdapterV3 width and margin settings.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3

import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

internal class MapPointSnapHelper(
    private val recyclerView: RecyclerView,
    private val onSnapPositionChanged: (Int, Int) -> Unit
): RecyclerView.OnScrollListener() {

    private val snapHelper: PagerSnapHelper = PagerSnapHelper()
    /**
     * Stops a second register call from adding this listener twice, which would report every
     * change twice.
     */
    private var isListenerSet = false
    /**
     * Starts at NO_POSITION, so the first snapped item is reported with NO_POSITION as the old
     * value.
     */
    private var currentSnapPosition = NO_POSITION

    // EVENT --------------------------------------------------------------------------------------

    fun registerScrollListener() {
        if (!isListenerSet) {
            isListenerSet = true
            recyclerView.addOnScrollListener(this)
        }
    }

    fun unregisterScrollListener() {
        recyclerView.removeOnScrollListener(this)
        isListenerSet = false
    }

    /**
     * Checks the snap position on every scroll frame but fires the callback only when the position
     * actually changes.
     */
    override fun onScrolled(recyclerView: androidx.recyclerview.widget.RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val snapPosition = getSnapPosition()
        if (currentSnapPosition != snapPosition) {
            onSnapPositionChanged(currentSnapPosition, snapPosition)
            currentSnapPosition = snapPosition
        }
    }

    // HELPERS ------------------------------------------------------------------------------------

    // initialisation
    init {
        // attach the pager snap helper
        snapHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * Returns NO_POSITION when there is no layout manager or no view to snap to, for example an
     * empty list.
     */
    fun getSnapPosition(): Int {
        val snapView = snapHelper.findSnapView(recyclerView.layoutManager)
        return snapView?.let { view ->
            recyclerView.layoutManager?.getPosition(view) ?: NO_POSITION
        } ?: NO_POSITION
    }

    /**
     * Assumes every item has the same width. For example, moving from 1 to 3 with itemWidth 300
     * and defaultMargin 20 scrolls 2 × 320 = 640 px, and a negative delta scrolls the other way.
     */
    fun scrollToPosition(position: Int) {
        val adapter = recyclerView.adapter
        if (adapter is MapPointAdapterV3) {
            adapter.run {
                var currentPosition = getSnapPosition()
                // With nothing snapped yet, the offset is counted from the first item.
                if (currentPosition == NO_POSITION) currentPosition = 0
                val positionRange = dataSetRange
                if (position in positionRange && position != currentPosition) {
                    // calc offset to scroll
                    val positionDelta = position - currentPosition
                    // This needs itemWidth to be a real pixel width. The MATCH_PARENT default is
                    // negative and would give a wrong offset.
                    val widthToAdd = positionDelta * (itemWidth + defaultMargin)

                    // scroll recyclerview
                    recyclerView.scrollBy(widthToAdd, 0)
                }
            }
        }
    }

    companion object {
        const val NO_POSITION = -1
    }
}
