package imagina.imaginaconnect.ressources.appbarlayout

import android.graphics.drawable.BitmapDrawable
import com.google.android.material.appbar.AppBarLayout
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView
import kotlin.math.abs

/**
 * Lightweight, `AppBarLayout` animation system.
 * `ModuleAnimation` is a visual animation class which shrinks an `imageView` in relation to the collapsed `AppBarLayout`.
 * It's only compatible with a [CircleSmartImageView]
 *
 * @see CenterViewAnimation
 * @see CoverImageAnimation
 * @see BaseAppBarLayoutAnimation
 */
class ModuleAnimation(private val imageView: CircleSmartImageView, private val minimumImageRatio: Float = 0.5f) : BaseAnimation() {

    override val id = ID

    private var initialScale: Float = -1f
    private var initialHeight = -1
    private var initY: Float = -1f

    /**
     * When set and no image is loaded yet, the next resize waits until the image has loaded
     */
    var isRestoringState = false

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val ratio = abs(verticalOffset / appBarLayout.totalScrollRange.toFloat())

        if (ratio.isNaN()) return

        if (isRestoringState && imageView.drawable == null) {
            imageView.setOnPostImageLoadedListener {
                resizeBitmap(ratio)
            }
            isRestoringState = false
        } else {
            imageView.setOnImageLoadListener(null)
            resizeBitmap(ratio)
        }
    }

    /**
     * Scales the [imageView] and keeps it vertically centered on its initial position
     */
    private fun resizeBitmap(ratio: Float) {
        var toDp = 1 - ratio

        if (toDp < minimumImageRatio)
            toDp = minimumImageRatio

        val drawable = imageView.drawable

        if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap

            if (initialHeight == -1)
                initialHeight = bitmap.height

            if (initialScale == -1f)
                initialScale = imageView.scaleY

            if (initY == -1f)
                initY = imageView.y

            imageView.scaleX = toDp
            imageView.scaleY = toDp

            val heightDifference = (initialHeight * initialScale) - (initialHeight * toDp)

            imageView.y = initY + (heightDifference / 2)
        }
    }

    companion object {
        /**
         * The id of this `Animation`.
         * @see BaseAppBarLayoutAnimation.addAnimation
         * @see BaseAppBarLayoutAnimation.getAnimation
         * @see BaseAppBarLayoutAnimation.removeAnimation
         */
        const val ID = "ModuleAnimation"
    }
}
