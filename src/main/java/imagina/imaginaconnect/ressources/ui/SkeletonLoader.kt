/*
 * Shows a column of grey placeholder rows, each one pulsing its alpha, while real content loads.
 * The outer layout creates enough rows to cover the screen when it is constructed, then fans start
 * and stop calls out to every child row. Each row owns one ObjectAnimator that drives the alpha of
 * its icon, title and content views. Calling hide stops the animation and collapses both this view
 * and the optional enclosing scroll view.
 */
package imagina.imaginaconnect.ressources.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import kotlin.math.ceil

class SkeletonLoader : LinearLayout {

    /**
     * Guards start and stop so that repeated calls don't restart or re-cancel the rows' animators;
     * only this class can change it.
     */
    var isRunning = false
        private set
    /**
     * Each row copies this value when it is created in a constructor, so changing it afterwards
     * doesn't reach rows that already exist.
     */
    var duration = 1000L
    /**
     * When set, this is hidden together with the loader in hide, so its scroll container doesn't
     * stay on screen empty.
     */
    var scrollView: NestedScrollView? = null

    @JvmOverloads
    constructor(context: Context) :
        super(context) {
        // The inclusive range 0..nbRow adds nbRow + 1 rows, and all three constructors build the
        // same rows.
        val nbRow = getNbRow()
        this.orientation = VERTICAL
        for (i in 0..nbRow) {
            val row = SkeletonRow(getContext())
            row.duration = duration
            addView(row)
        }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?) :
        super(context, attrs) {
        val nbRow = getNbRow()
        this.orientation = VERTICAL
        for (i in 0..nbRow) {
            val row = SkeletonRow(getContext())
            row.duration = duration
            addView(row)
        }
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
        super(context, attrs, defStyleAttr) {
        val nbRow = getNbRow()
        this.orientation = VERTICAL
        for (i in 0..nbRow) {
            val row = SkeletonRow(getContext())
            row.duration = duration
            addView(row)
        }
    }

    // Enough rows to cover the screen height, plus a small margin
    private fun getNbRow(): Int {
        // The pixel height divided by the Float dimension gives a Float before ceil; for example,
        // 2000 px / 120 px = 16.67, which rounds up to 17, plus 2 makes 19, so the constructor
        // adds 20 rows.
        return ceil(getDeviceHeight() / resources.getDimension(R.dimen.skeleton_row_height))
            .toInt() + 2
    }

    private fun getDeviceHeight(): Int {
        return resources.displayMetrics.heightPixels
    }

    fun start() {
        if (!isRunning) {
            isRunning = true

            // The safe cast skips any child that isn't a SkeletonRow, so views added from
            // elsewhere are left alone.
            for (i in 0 until childCount) {
                val skeletonRow = getChildAt(i) as? SkeletonRow
                skeletonRow?.startAnimate()
            }

        }
    }

    /**
     * Cancels every row's animator and drops it, so the next start builds fresh animators.
     */
    fun stop() {
        if (isRunning) {
            isRunning = false
            for (i in 0 until childCount) {
                val skeletonRow = getChildAt(i) as? SkeletonRow
                skeletonRow?.stopAnimate()
            }
        }
    }

    /**
     * Stops first so the infinite animators don't keep running on a view that is gone.
     */
    fun hide() {
        this.stop()
        this.visibility = GONE
        scrollView?.visibility = GONE
    }

    /**
     * Draws one placeholder entry inflated from a layout, styles its parts, and animates their
     * alpha on request.
     */
    class SkeletonRow : FrameLayout {

        private val image: View
        private val title: View
        private val content: View
        private val container: View
        /**
         * Null until the first startAnimate, and reset to null by stopAnimate.
         */
        private var animator: ObjectAnimator? = null
        var duration: Long = 1000

        @JvmOverloads
        constructor(context: Context) : super(context) {
            // Inflating must come before the findViewById calls, because the non-null view fields
            // are assigned from the inflated layout.
            inflate(getContext(), R.layout.skeleton_row_loader, this)
            image = findViewById(R.id.skeleton_icon)
            title = findViewById(R.id.skeleton_title)
            content = findViewById(R.id.skeleton_content)
            container = findViewById(R.id.skeleton_container)

            // The icon uses the image size as its corner radius, which makes it round, while the
            // title and content blocks use the small radius.
            image.applyRoundBackground(
                cornerRadius = getDimension(R.dimen.default_image_size),
                backgroundColor = getCompatColor(R.color.light_skeleton_loader_color),
            )

            title.applyRoundBackground(
                cornerRadius = getDimension(R.dimen.small_corner_radius),
                backgroundColor = getCompatColor(R.color.light_skeleton_loader_color),
            )

            content.applyRoundBackground(
                cornerRadius = getDimension(R.dimen.small_corner_radius),
                backgroundColor = getCompatColor(R.color.light_skeleton_loader_color),
            )

            // The card background is drawn without a ripple, so the placeholder gives no touch
            // feedback.
            container.applyCardBackground(
                useRippleEffect = false
            )
        }

        @JvmOverloads
        constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
            inflate(getContext(), R.layout.skeleton_row_loader, this)
            image = findViewById(R.id.skeleton_icon)
            title = findViewById(R.id.skeleton_title)
            content = findViewById(R.id.skeleton_content)
            container = findViewById(R.id.skeleton_container)

            image.applyRoundBackground(
                cornerRadius = getDimension(R.dimen.default_image_size),
                backgroundColor = getCompatColor(R.color.light_skeleton_loader_color),
            )

            title.applyRoundBackground(
                cornerRadius = getDimension(R.dimen.small_corner_radius),
                backgroundColor = getCompatColor(R.color.light_skeleton_loader_color),
            )

            content.applyRoundBackground(
                cornerRadius = getDimension(R.dimen.small_corner_radius),
                backgroundColor = getCompatColor(R.color.light_skeleton_loader_color),
            )

            container.applyCardBackground(
                useRippleEffect = false
            )
        }

        @JvmOverloads
        constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
        ) {
            inflate(getContext(), R.layout.skeleton_row_loader, this)
            image = findViewById(R.id.skeleton_icon)
            title = findViewById(R.id.skeleton_title)
            content = findViewById(R.id.skeleton_content)
            container = findViewById(R.id.skeleton_container)

            image.applyRoundBackground(
                cornerRadius = getDimension(R.dimen.default_image_size),
                backgroundColor = getCompatColor(R.color.light_skeleton_loader_color),
            )

            title.applyRoundBackground(
                cornerRadius = getDimension(R.dimen.small_corner_radius),
                backgroundColor = getCompatColor(R.color.light_skeleton_loader_color),
            )

            content.applyRoundBackground(
                cornerRadius = getDimension(R.dimen.small_corner_radius),
                backgroundColor = getCompatColor(R.color.light_skeleton_loader_color),
            )

            container.applyCardBackground(
                useRippleEffect = false
            )
        }

        /**
         * An animator that already exists is reused and started again rather than recreated, so
         * its duration stays at the value captured when it was built.
         */
        fun startAnimate() {
            if (animator == null) {
                animator = ObjectAnimator().apply {
                    duration = this@SkeletonRow.duration
                    repeatMode = ObjectAnimator.REVERSE
                    repeatCount = ObjectAnimator.INFINITE
                    interpolator = LinearInterpolator()
                    // With REVERSE and INFINITE repeats, alpha runs from 1 down to 0.5 and back
                    // again, so one full pulse lasts twice the duration, for example 2000 ms at
                    // 1000 ms.
                    setFloatValues(1f, 0.5f)
                    // The animator has no target object, so this listener is what actually applies
                    // each frame's value to the three views.
                    addUpdateListener { valueAnimator ->
                        val value = valueAnimator.animatedValue as Float
                        image.alpha = value
                        title.alpha = value
                        content.alpha = value
                    }
                }
            }
            animator!!.start()
        }

        /**
         * Cancelling leaves the views at their last alpha and does not reset them to 1; nulling
         * the field makes the next startAnimate create a new animator.
         */
        fun stopAnimate() {
            animator?.cancel()
            animator = null
        }
    }
}
