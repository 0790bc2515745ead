package imagina.imaginaconnect.ressources.appbarlayout

import android.view.View
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Lightweight, `AppBarLayout` animation system.
 * `CenterViewAnimation` is a non-visual animation class which centers a `view` in relation to the collapsed `AppBarLayout`
 *
 * @see CoverImageAnimation
 * @see ModuleAnimation
 * @see BaseAppBarLayoutAnimation
 */
class CenterViewAnimation @JvmOverloads constructor(private val view: View, private var startHeight: Int = -1,
                          private val endHeight: Int = 0, private val initialTopMargin: Int = 0, private val initialBottomMargin: Int = 0) : BaseAnimation() {

    override val id = ID

    private var prevDifference = 0

    private var initialPos = view.y

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val ratio = abs(verticalOffset / appBarLayout.totalScrollRange.toFloat())

        if (startHeight <= 0)
            startHeight = view.measuredHeight

        if (initialPos <= 0.0f)
            initialPos = view.y

        setY((ratio * ((endHeight - startHeight) / 2)).toInt() - compensateMargin(ratio))
    }

    private fun compensateMargin(ratio: Float): Int {
        return (ratio * initialBottomMargin).toInt()
    }

    private fun setY(difference: Int) {
        val toBeAdded =
            if (prevDifference > difference) prevDifference - difference
            else if (prevDifference < difference) -(difference - prevDifference)
            else 0

        view.y = view.y + toBeAdded
        prevDifference = difference
    }

    /**
     * Resets the animation of a view back to its original position
     */
    fun reset() {
        view.y = initialPos
        prevDifference = 0
        startHeight = -1
    }

    companion object {
        /**
         * The id of this `Animation`.
         * @see BaseAppBarLayoutAnimation.addAnimation
         * @see BaseAppBarLayoutAnimation.getAnimation
         * @see BaseAppBarLayoutAnimation.removeAnimation
         */
        const val ID = "CenterViewAnimation"
    }
}
