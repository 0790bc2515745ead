package imagina.imaginaconnect.ressources.appbarlayout

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.google.android.material.appbar.AppBarLayout

class ResizeImageAnimation @JvmOverloads constructor(private val imageView: ImageView,
                           private val minimumImageRatio: Float = 0.3f,
                           private val hideThreshold: Int = 50) : BaseAnimation() {
    companion object {
        const val ID = "ResizeImageAnimation"
    }

    override val id: String = ID

    private var isHidden: Boolean = false
    private var initialBitmap: Bitmap? = null
    private var initialHeight: Int = -1
    private var initialWidth: Int = -1
    private var initialBitmapMargin: Int = -1


    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // verticalOffset runs from 0 down to -totalScrollRange, so the ratio runs from 0 to 1; an
        // offset of -150 on a 300 range gives 0.5.
        val offsetPercentage = Math.abs(verticalOffset.toFloat() / appBarLayout.totalScrollRange)
        setImageVisibility(verticalOffset, appBarLayout.totalScrollRange)
        // While hidden, the scale is not updated, so it keeps its last value until the image is
        // shown again.
        if (!isHidden) {
            resizeBitmap(offsetPercentage)
        }
    }

    /**
     * Set the image visibility from the given appBar vertical offset. We hide the image only if the remaining scroll goes below the hide threshold.
     * @param verticalOffset Appbar vertical offset
     * @param totalScrollRange Appbar total scroll range
     */
    private fun setImageVisibility(verticalOffset: Int, totalScrollRange: Int) {
        // The isHidden guard starts the fade only once per crossing instead of on every offset
        // change. A remaining scroll exactly equal to hideThreshold matches neither branch and
        // keeps the current state.
        if (totalScrollRange - Math.abs(verticalOffset) < hideThreshold && !isHidden) {
            isHidden = true
            hideView()
        } else if (totalScrollRange - Math.abs(verticalOffset) > hideThreshold) {
            isHidden = false
            showView()
        }
    }

    /**
     * Scale the logo's view from the given ratio.
     * @param offsetRatio Animation's ratio
     */
    private fun resizeBitmap(offsetRatio: Float) {
        var ratio = 1 - offsetRatio

        // Clamped so the image never shrinks below minimumImageRatio. An offset ratio of 0.8 gives
        // 0.2, which becomes 0.3 with the default.
        if (ratio < minimumImageRatio) {
            ratio = minimumImageRatio.toFloat()
        }

        if (imageView.drawable != null) {
            // Assumes the drawable is a BitmapDrawable; any other drawable type throws here.
            val bitmap = (imageView.drawable as BitmapDrawable).bitmap

            // Captured only once per image; setImage resets them to -1 or null so the next resize
            // reads the new bitmap.
            if (initialHeight == -1 || initialWidth == -1) {
                initialHeight = bitmap.height
                initialWidth = bitmap.width
            }

            if (initialBitmap == null) {
                initialBitmap = bitmap
            }

            if (initialBitmapMargin == -1) {
                // Requires the layout params to be MarginLayoutParams, otherwise the cast throws.
                initialBitmapMargin = (imageView.layoutParams as ViewGroup.MarginLayoutParams).topMargin
            }

            // Only the view is scaled; the bitmap itself is left unchanged.
            imageView.scaleX = ratio
            imageView.scaleY = ratio
        }
    }

    /**
     * Animate the view with an alpha and then hide it.
     */
    private fun hideView() {
        imageView.alpha = 1f
        // INVISIBLE keeps the view's layout space, so the surrounding layout does not shift when
        // the image fades out.
        imageView.animate().alpha(0.0f).setDuration(100).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                imageView.visibility = View.INVISIBLE
            }

            // A cancelled fade restores full visibility instead of leaving the image partly
            // transparent.
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                showView()
            }
        })
    }

    /**
     * Show the view with a default visibility an an alpha set to 1.
     */
    private fun showView() {
        imageView.animate().setListener(null).cancel()
        imageView.alpha = 1f
        imageView.visibility = View.VISIBLE
    }

    /**
     * Set the new images and reset logo's heights.
     * @param bitmap New Image's Bitmap
     */
    fun setImage(bitmap: Bitmap) {
        initialBitmap = null
        initialWidth = -1
        initialHeight = -1
        initialBitmapMargin = -1
        imageView.setImageBitmap(bitmap)
    }
}
