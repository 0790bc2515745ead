/*
 * Loads a URL into an ImageView through Glide, optionally circle-cropped or with rounded corners,
 * and the two fuller overloads also set padding and a rounded, bordered background through
 * applyRoundBackground. Every loader does nothing at all, not even padding or background, when the
 * URL is null or empty. setFavoriteDrawable tints the image by favorite state and adds a rounded
 * background only if no GradientDrawable is already set.
 */
package imagina.imaginaconnect.ui.common.view_extension

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.favorite.Favorite
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension

fun ImageView.loadImage(url: String?, asCircle: Boolean = false): Unit {
    if (!url.isNullOrEmpty()) {
        Glide.with(this)
            .asBitmap()
            .run { if (asCircle) circleCrop() else this }
            .load(url)
            .into(this)
    }
}

/**
 * Two arguments fill the two-parameter overload exactly, so Kotlin picks it over the defaulted one
 * and no padding or background is applied.
 */
fun ImageView.loadImageAsCircle(url: String?): Unit {
    this.loadImage(url,true)

}

fun ImageView.loadImage(
    url: String?,
    asCircle: Boolean = true,
    cornerRadius: Float = 0f,
    backgroundCornerRadius: Float = 0f,
    backgroundColor: Int = Color.WHITE,
    borderStroke: Int = 1,
    borderColor: Int = this.getCompatColor(R.color.light_gray_color),
    padding: Int = 1
) {
    if (!url.isNullOrEmpty()) {
        Glide.with(this)
            .asBitmap()
            .run { if (asCircle) circleCrop() else this }
            .run {
                // The corner radius is ignored for circle crops; RoundedCorners takes whole
                // pixels, so 12.7f becomes 12.
                if (cornerRadius > 0 && !asCircle) {
                    transform(RoundedCorners(cornerRadius.toInt()))
                } else this
            }
            .load(url)
            .into(this)


        // The padding defaults to 1, matching the default border stroke of 1, so the image does
        // not cover the border drawn by the background.
        setPadding(padding, padding, padding, padding)

        // The background radius is separate from the image cornerRadius, so the two can differ.
        applyRoundBackground(
            cornerRadius = backgroundCornerRadius,
            backgroundColor = backgroundColor,
            borderStroke = borderStroke,
            borderColor = borderColor
        )
    }
}

fun ImageView.loadImage(url: String?, options: ImageOptions) {
    if (!url.isNullOrEmpty()) {
        Glide.with(this)
            .asBitmap()
            .run {
                // A topStartRadius of CIRCLE_RADIUS selects a circle crop, and the other three
                // radii are then ignored.
                if (options.topStartRadius == ImageOptions.CIRCLE_RADIUS) {
                    circleCrop()
                } else {
                    transform(
                        GranularRoundedCorners(
                            options.topStartRadius,
                            options.topEndRadius,
                            options.bottomEndRadius,
                            options.bottomStartRadius,
                        )
                    )

                }
            }.load(url)
            .into(this)

        setPadding(options.padding, options.padding, options.padding, options.padding)

        // Only backgroundOptions.topStartRadius is used, so the background gets one radius on all
        // corners.
        applyRoundBackground(
            cornerRadius = options.backgroundOptions.topStartRadius,
            backgroundColor = options.backgroundOptions.color,
            borderStroke = options.strokeOptions.size,
            borderColor = options.strokeOptions.color
        )
    }
}


fun ImageView.setFavoriteDrawable(
    favorite: Favorite,
    cornerRadius: Float = getDimension(R.dimen.toolbar_icon_size)
): Unit {
    // An existing GradientDrawable background is kept, so repeated calls do not replace a
    // background set earlier.
    if (background !is GradientDrawable)
        applyRoundBackground(cornerRadius = cornerRadius)
    // Blue when isFavorite is true, yellow otherwise.
    imageTintList = ColorStateList.valueOf(if (favorite.isFavorite) Color.BLUE else Color.YELLOW)
}
