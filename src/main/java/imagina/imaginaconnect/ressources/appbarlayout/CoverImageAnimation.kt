package imagina.imaginaconnect.ressources.appbarlayout

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.google.android.material.appbar.AppBarLayout
import com.vansuita.gaussianblur.GaussianBlur
import kotlin.math.abs

/**
 * Lightweight, `AppBarLayout` animation system.
 * `CoverImageAnimation` is a visual animation class which keeps an `imageView` on top while the `AppBarLayout` collapses
 * and, past the [finalHeight], sets a blurred copy of the current image to the `imageView`
 *
 * @see CenterViewAnimation
 * @see ModuleAnimation
 * @see BaseAppBarLayoutAnimation
 */
class CoverImageAnimation @JvmOverloads constructor(private val imageView: ImageView,
                          private val finalHeight: Int, private val blurColor: Int = Color.parseColor("#80555555")) : BaseAnimation() {
    override val id = ID

    private var initialHeight = -1
    private var initialWidth = -1


    private var verticalOffset: Int = 0

    private var initialBitmap: Bitmap? = null

    private var finalImage: Bitmap? = null

    private var scrollRange = Int.MAX_VALUE

    private var prevOffset = 0

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        scrollRange = appBarLayout.totalScrollRange
        this.verticalOffset = verticalOffset

        keepImageOnTop(verticalOffset)
        changeImage()
    }

    private fun changeImage() {

        if (initialHeight == -1)
            initialHeight = imageView.height

        if (initialBitmap == null)
            initialBitmap = (imageView.drawable as BitmapDrawable).bitmap

        if (finalImage == null)
            finalImage = GaussianBlur.with(imageView.context).render((imageView.drawable as BitmapDrawable).bitmap)

        if (!canStartResizing(scrollRange, verticalOffset)) {
            imageView.setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_OVER)
            imageView.setImageBitmap(initialBitmap)
        } else {
            imageView.setColorFilter(blurColor, PorterDuff.Mode.SRC_OVER)
            imageView.setImageBitmap(finalImage)
        }
    }

    fun setImage(bitmap: Bitmap) {
        initialBitmap = null
        finalImage = null
        initialWidth = -1
        initialHeight = -1

        imageView.setImageBitmap(bitmap)
        changeImage()
    }

    private fun keepImageOnTop(verticalOffset: Int) {
        val toBeAdded =
            if (prevOffset > verticalOffset) -(abs(prevOffset) - abs(verticalOffset))
            else if (prevOffset < verticalOffset) abs(verticalOffset) - abs(prevOffset)
            else 0

        imageView.y = imageView.y + toBeAdded
        prevOffset = verticalOffset
    }

    /**
     * Given the [totalScrollRange] of the `AppBarLayout` and this animation's [finalHeight],
     * tells whether the [imageView] has scrolled past the user-defined [finalHeight]
     */
    private fun canStartResizing(totalScrollRange: Int, verticalOffset: Int): Boolean {
        val startResizingScrollRange = totalScrollRange - (initialHeight - finalHeight)
        return startResizingScrollRange < abs(verticalOffset) ||
                (abs(verticalOffset) < startResizingScrollRange && imageView.height != initialHeight)
    }

    companion object {
        /**
         * The id of this `Animation`.
         * @see BaseAppBarLayoutAnimation.addAnimation
         * @see BaseAppBarLayoutAnimation.getAnimation
         * @see BaseAppBarLayoutAnimation.removeAnimation
         */
        const val ID = "CoverImageAnimation"
    }
}
