/*
 * Listens to an AppBarLayout's offset changes and passes each new offset to every registered
 * animation, then to move listeners, then to fully-collapsed and fully-expanded listeners, in that
 * order. An offset equal to the previous one triggers no dispatch. It also keeps collapsed and
 * expanded flags and, when given a parent SwipeRefreshLayout, allows pull-to-refresh only at
 * offset 0. Duplicate animations are detected by id through BaseAnimation.equals.
 */
package imagina.imaginaconnect.ressources.appbarlayout

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Lightweight, `AppBarLayout` animation system.
 * `BaseAppBarLayoutAnimation` is a class which acts as a helper to manage
 * and select the appropriate `BaseAnimation`'s. This approach abstracts the animation from
 * the `AppBarLayout` itself.
 * @see BaseAnimation
 * @see CenterViewAnimation
 * @see CoverImageAnimation
 * @see ModuleAnimation
 */

class BaseAppBarLayoutAnimation(vararg animations: BaseAnimation) : AppBarLayout.OnOffsetChangedListener {

    private val animations: MutableList<BaseAnimation>

    private val onFullyCollapsedListeners: MutableList<OnFullyCollapsedListener>

    private val onFullyExpandedListeners: MutableList<OnFullyExpandedListener>

    private val onMoveListeners: MutableList<OnMoveListener>

    private var parentSwipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * When false, the parent SwipeRefreshLayout's enabled state is never changed here.
     */
    var autoManageParentState = true

    var isExpanded = true
        private set

    var isCollapsed = false
        private set

    /**
     * Compared with each new offset so that repeated offsets skip all dispatching; starts at -1
     * before any callback.
     */
    var previousOffset = -1
        private set


    init {
        this.animations = animations.toMutableList()
        onFullyCollapsedListeners = ArrayList()
        onFullyExpandedListeners = ArrayList()
        onMoveListeners = ArrayList()
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        if (appBarLayout == null) return

        parentSwipeRefreshLayout?.also { refreshLayout ->
            if (!refreshLayout.isRefreshing && autoManageParentState) {
                // Refresh is enabled only when fully expanded, and is left alone while a refresh
                // is running so it is not disabled mid-refresh.
                refreshLayout.isEnabled = verticalOffset == 0
            }
        }


        if (previousOffset != verticalOffset) {
            dispatchAnimation(appBarLayout, verticalOffset)
            dispatchMoveEvent(appBarLayout.totalScrollRange, verticalOffset)


            // Offsets run from 0 (expanded) to -totalScrollRange (collapsed), e.g. range 300 and
            // offset -300 means collapsed; with a range of 0, offset 0 counts as both collapsed
            // and expanded.
            if (appBarLayout.totalScrollRange == abs(verticalOffset)) {
                isCollapsed = true
                dispatchFullyCollapsedEvent()
            } else {
                isCollapsed = false
            }

            if (verticalOffset == 0) {
                isExpanded = true
                dispatchFullyExpandedEvent()
            } else {
                isExpanded = false
            }
        }

        previousOffset = verticalOffset
    }

    /**
     * autoEnabled becomes autoManageParentState, so passing false only stores the parent.
     */
    fun insideSwipeRefreshLayout(parent: SwipeRefreshLayout, autoEnabled: Boolean = true) {
        parentSwipeRefreshLayout = parent
        autoManageParentState = autoEnabled
    }

    private fun dispatchAnimation(appBarLayout: AppBarLayout, verticalOffset: Int) {
        for (baseAnimation in animations) {
            baseAnimation.onOffsetChanged(appBarLayout, verticalOffset)
        }
    }

    private fun dispatchFullyCollapsedEvent() {
        for (fullyCollapsedListener in onFullyCollapsedListeners) {
            fullyCollapsedListener.onFullyCollapsed()
        }
    }

    private fun dispatchFullyExpandedEvent() {
        for (fullyExpandedListener in onFullyExpandedListeners) {
            fullyExpandedListener.onFullyExpanded()
        }
    }

    private fun dispatchMoveEvent(totalRange: Int, offset: Int) {
        for (onMoveListener in onMoveListeners) {
            onMoveListener.onMove(totalRange, offset)
        }
    }

    fun addAnimation(animation: BaseAnimation) {
        // contains goes through BaseAnimation.equals, so a second animation with an existing id is
        // not added.
        if (!animations.contains(animation))
            animations.add(animation)
    }

    fun removeAnimation(animation: BaseAnimation) {
        // Removes the first animation whose id matches, not necessarily the same instance.
        animations.remove(animation)
    }

    /**
     * T must match the stored type; the cast is unchecked, so a mismatch shows up where the caller
     * uses the result.
     */
    fun <T: BaseAnimation>  getAnimation(id: String): T? {
        for (animation in animations) {
            if (animation.id == id)
                return animation as T
        }

        return null
    }

    /**
     * Removes animations only; listeners and the parent SwipeRefreshLayout stay registered.
     */
    fun clear() {
        animations.clear()
    }

    fun addOnFullyCollapsedListener(listener: OnFullyCollapsedListener) {
        // A listener is added at most once, so it gets one callback per event.
        if (!onFullyCollapsedListeners.contains(listener))
            onFullyCollapsedListeners.add(listener)
    }

    fun removeOnFullyCollapsedListener(listener: OnFullyCollapsedListener) {
        onFullyCollapsedListeners.remove(listener)
    }

    fun addOnFullyExpandedListener(listener: OnFullyExpandedListener) {
        if (!onFullyExpandedListeners.contains(listener))
            onFullyExpandedListeners.add(listener)
    }

    fun removeOnFullyExpandedListener(listener: OnFullyExpandedListener) {
        onFullyExpandedListeners.remove(listener)
    }

    fun addOnMoveListener(listener: OnMoveListener) {
        if (!onMoveListeners.contains(listener))
            onMoveListeners.add(listener)
    }

    fun removeOnMoveListener(listener: OnMoveListener) {
        onMoveListeners.remove(listener)
    }
}
