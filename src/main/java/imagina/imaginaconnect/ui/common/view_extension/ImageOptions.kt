/*
 * Bundles how an image is framed: four corner radii, padding, a background with its own radii and
 * colour, and a stroke size and colour. The companion factories fill these in for common shapes. A
 * radius of CIRCLE_RADIUS (-1) stands for a circle instead of a real radius, and circleOptions
 * puts it on every corner of both the image and its background.
 */
package imagina.imaginaconnect.ui.common.view_extension

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.Dimension
import androidx.annotation.Dimension.Companion.DP
import androidx.annotation.Px

data class ImageOptions(
    val topStartRadius: Float,
    val topEndRadius: Float,
    val bottomStartRadius: Float,
    val bottomEndRadius: Float,
    @Px @Dimension(unit = DP)
    val padding: Int,
    val backgroundOptions: BackgroundOptions,
    val strokeOptions: StrokeOptions,
) {
    /**
     * Has its own corner radii, separate from the outer ones, so a caller can shape the background
     * differently from the image.
     */
    data class BackgroundOptions(
        val topStartRadius: Float,
        val topEndRadius: Float,
        val bottomStartRadius: Float,
        val bottomEndRadius: Float,
        @ColorInt
        val color: Int
    ) {
        companion object {
            /**
             * Puts one radius on all four corners, with white as the default colour.
             * roundedRectOptions uses it too, for any radius.
             */
            fun circleBackgroundOptions(
                radius: Float,
                @ColorInt color: Int = Color.WHITE,
            ) = BackgroundOptions(
                radius,
                radius,
                radius,
                radius,
                color
            )

            /**
             * With every default the background has square corners and is white.
             */
            fun defaultBackgroundOptions(
                topStartRadius: Float = 0f,
                topEndRadius: Float = 0f,
                bottomStartRadius: Float = 0f,
                bottomEndRadius: Float = 0f,
                @ColorInt color: Int = Color.WHITE
            ) = BackgroundOptions(topStartRadius, topEndRadius, bottomStartRadius, bottomEndRadius, color)
        }
    }

    data class StrokeOptions(
        @Px @Dimension(unit = DP)
        val size: Int,
        @ColorInt
        val color: Int,
    ) {
        companion object {
            /**
             * Defaults to a stroke of size 1 in a fixed, fully opaque colour.
             */
            fun circleStrokeOptions(
                size: Int = 1,
                @ColorInt color: Int = Color.parseColor("#FFE3E3E3"),
            ) = StrokeOptions(size, color)

            /**
             * Size 0 with white is what defaultOptions uses when no stroke is given.
             */
            fun defaultStrokeOptions(
                size: Int = 0,
                @ColorInt color: Int = Color.WHITE,
            ) = StrokeOptions(size, color)
        }
    }

    companion object {
        /**
         * A negative value, so it can't be mistaken for a real corner radius.
         */
        const val CIRCLE_RADIUS = -1f

        /**
         * For example, circleOptions() gives -1 on all image and background corners, padding 1, a
         * white background and a size-1 stroke.
         */
        fun circleOptions(
            @Px @Dimension(unit = DP)
            padding: Int = 1,
            backgroundOptions: BackgroundOptions = BackgroundOptions.circleBackgroundOptions(CIRCLE_RADIUS),
            strokeOptions: StrokeOptions = StrokeOptions.circleStrokeOptions(),
        ) = ImageOptions(
            CIRCLE_RADIUS,
            CIRCLE_RADIUS,
            CIRCLE_RADIUS,
            CIRCLE_RADIUS,
            padding,
            backgroundOptions,
            strokeOptions,
        )

        /**
         * For example, roundedRectOptions(8f) gives 8f on all four image corners and all four
         * background corners, padding 0, a white background and a zero-size white stroke.
         */
        fun roundedRectOptions(
            radius: Float,
            @Px @Dimension(unit = DP)
            padding: Int = 0,
            backgroundOptions: BackgroundOptions = BackgroundOptions.circleBackgroundOptions(radius),
            strokeOptions: StrokeOptions = StrokeOptions(0, Color.WHITE),
        ) = ImageOptions(
            radius,
            radius,
            radius,
            radius,
            padding,
            backgroundOptions,
            strokeOptions,
        )

        /**
         * The background default reads the four radius parameters above it, so
         * defaultOptions(topStartRadius = 4f) gives (4, 0, 0, 0) for both the image and its
         * background. Passing your own backgroundOptions drops this link, so its radii can differ.
         */
        fun defaultOptions(
            topStartRadius: Float = 0f,
            topEndRadius: Float = 0f,
            bottomStartRadius: Float = 0f,
            bottomEndRadius: Float = 0f,
            @Px @Dimension(unit = DP)
            padding: Int = 0,
            backgroundOptions: BackgroundOptions = BackgroundOptions.defaultBackgroundOptions(
                topStartRadius,
                topEndRadius,
                bottomStartRadius,
                bottomEndRadius
            ),
            strokeOptions: StrokeOptions = StrokeOptions.defaultStrokeOptions(),
        ) = ImageOptions(
            topStartRadius,
            topEndRadius,
            bottomStartRadius,
            bottomEndRadius,
            padding,
            backgroundOptions,
            strokeOptions,
        )
    }
}
