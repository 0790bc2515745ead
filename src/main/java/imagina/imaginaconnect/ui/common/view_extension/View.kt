/*
 * Extension functions on View that set visibility, margins, rounded or card backgrounds and
 * outline clipping. Each background helper builds a fresh GradientDrawable with fill, optional
 * stroke and corner radii, then assigns it as the background, so it replaces any earlier one. The
 * edit-text helpers take their radius, stroke and colour defaults from resources and pass them to
 * applyRoundBackground. The state variant picks the border colour from an EditTextState. The
 * margin helpers change the current MarginLayoutParams in place and then assign them back.
 */
@file:JvmName("ViewKt")

package imagina.imaginaconnect.ui.common.view_extension

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.ViewGroup

import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.Px
import androidx.core.content.ContextCompat
import androidx.core.view.MarginLayoutParamsCompat

import imagina.imaginaconnect.R
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.resources.setAlpha
import imagina.imaginaconnect.ui.common.view.RoundedViewOutlineProvider

/**
 * GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
 */
fun View.setVisibility(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

/**
 * Each default reads the margin the view already has, so a call with named arguments changes only
 * the sides it names; the cast below throws if layoutParams is null or is not MarginLayoutParams.
 */
fun View.setMargin(
    top: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
    start: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0,
    end: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginEnd(it) } ?: 0,
    bottom: Int = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
) {
    val params = layoutParams as ViewGroup.MarginLayoutParams
    params.topMargin = top
    params.marginStart = start
    params.marginEnd = end
    params.bottomMargin = bottom
    // Assigning layoutParams back goes through setLayoutParams, which requests a new layout;
    // changing the fields alone would not trigger one.
    layoutParams = params
}

/**
 * Example: setMargin(8, 16) gives top and bottom 8 and start and end 16, all in pixels.
 */
fun View.setMargin(vertical: Int, horizontal: Int) {
    setMargin(vertical, horizontal, horizontal, vertical)
}

fun View.setMargin(@DimenRes resId: Int) {
    // getDimension gives pixels as a float and toInt truncates, so 12.75 becomes 12 on all four
    // sides.
    val margin = getDimension(resId).toInt()
    setMargin(margin, margin, margin, margin)
}

fun View.applyRoundBackground(
    cornerRadius: Float = 0f,
    @ColorInt backgroundColor: Int = Color.WHITE,
    borderStroke: Int = 0,
    @ColorInt borderColor: Int = Color.WHITE
) {
    // A new GradientDrawable is a rectangle; cornerRadius rounds all four corners, and a stroke
    // width of 0 draws no border.
    GradientDrawable().apply {
        this.cornerRadius = cornerRadius
        this.setColor(ColorStateList.valueOf(backgroundColor))
        this.setStroke(borderStroke, borderColor)
    }.also {
        background = it
    }
}

fun View.applyRoundBackground(
    cornerRadius: Float = 0f,
    @ColorInt backgroundColor: Int = Color.WHITE,
    borderStroke: Int = 0,
    @ColorInt borderColor: Int = Color.WHITE,
    topStart: Float = 0f,
    topEnd: Float = 0f,
    bottomStart: Float = 0f,
    bottomEnd: Float = 0f
) {
    GradientDrawable().apply {
        // Uniform radius unless any individual corner is given
        if (topStart == 0f && topEnd == 0f && bottomStart == 0f && bottomEnd == 0f) {
            this.cornerRadius = cornerRadius
        } else {
            // cornerRadii takes eight values, an x and y radius for each corner, in the order
            // top-left, top-right, bottom-right, bottom-left, which is why bottomEnd comes before
            // bottomStart.
            this.cornerRadii = floatArrayOf(
                topStart, topStart,
                topEnd, topEnd,
                bottomEnd, bottomEnd,
                bottomStart, bottomStart
            )
        }
        this.setColor(ColorStateList.valueOf(backgroundColor))
        this.setStroke(borderStroke, borderColor)
    }.also {
        background = it
    }
}

fun View.applyCardBackground(
    @ColorInt cardColor: Int = ContextCompat.getColor(context, R.color.card_background_color),
    @Px cornerRadius: Float = resources.getDimension(R.dimen.card_corner_radius),
    @Px elevation: Float = resources.getDimension(R.dimen.card_elevation),
    useRippleEffect: Boolean = true
) {
    // Passes the same radius to every corner and hands off to the per-corner overload below.
    applyCardBackground(cardColor, cornerRadius, cornerRadius, cornerRadius, cornerRadius, elevation, useRippleEffect)
}

fun View.applyCardBackground(
    @ColorInt cardColor: Int = ContextCompat.getColor(context, R.color.card_background_color),
    @Px topStart: Float = 0f,
    @Px topEnd: Float = 0f,
    @Px bottomStart: Float = 0f,
    @Px bottomEnd: Float = 0f,
    @Px elevation: Float = resources.getDimension(R.dimen.card_elevation),
    useRippleEffect: Boolean = true
) {
    // Always sets cornerRadii, so any corner left at 0 is square; no stroke is set on cards.
    GradientDrawable().apply {
        this.cornerRadii = floatArrayOf(
            topStart, topStart,
            topEnd, topEnd,
            bottomEnd, bottomEnd,
            bottomStart, bottomStart
        )
        this.setColor(ColorStateList.valueOf(cardColor))
    }.also {
        // RippleDrawable takes the ripple colour, the GradientDrawable as its content layer and a
        // null mask; with no mask the ripple is masked by the content, so it keeps the rounded
        // corners.
        background = if (useRippleEffect) {
            RippleDrawable(
                ColorStateList.valueOf(this@applyCardBackground.getCompatColor(R.color.ripple_color)),
                it,
                null
            )
        } else {
            it
        }
    }

    // Elevation casts a shadow shaped by the view's outline, which by default comes from the
    // background set above.
    this.elevation = elevation
}

fun View.applyEditTextBackground(
    cornerRadius: Float = getDimension(R.dimen.tiny_corner_radius),
    @ColorInt backgroundColor: Int = Color.WHITE,
    borderStroke: Int = getDimensionAsInt(R.dimen.outline_text_stroke),
    @ColorInt borderColor: Int = getCompatColor(R.color.light_gray_color)
) {
    applyRoundBackground(
        cornerRadius = cornerRadius,
        backgroundColor = backgroundColor,
        borderStroke = borderStroke,
        borderColor = borderColor
    )
}

fun View.applyStateEditTextBackground(
    state: EditTextState,
    cornerRadius: Float = getDimension(R.dimen.tiny_corner_radius),
    @ColorInt backgroundColor: Int = Color.WHITE,
    borderStroke: Int = getDimensionAsInt(R.dimen.outline_text_stroke),
    @ColorInt defaultBorderColor: Int = getCompatColor(R.color.light_gray_color),
    @ColorInt disabledBorderColor: Int = defaultBorderColor.setAlpha(0.4f),
    @ColorInt errorBorderColor: Int = getCompatColor(R.color.colorRedRefused),
    topStart: Float = 0f,
    topEnd: Float = 0f,
    bottomStart: Float = 0f,
    bottomEnd: Float = 0f
) {
    // The when covers every EditTextState case that is handled here and yields only the border
    // colour; radius, fill and stroke width do not depend on state.
    val borderColor = when (state) {
        EditTextState.Default -> defaultBorderColor
        EditTextState.Disabled -> disabledBorderColor
        EditTextState.Error -> errorBorderColor
    }

    // With all corners at 0 the per-corner overload would also fall back to cornerRadius, so both
    // branches give the same result in that case; otherwise cornerRadius is ignored.
    if (topStart == 0f && topEnd == 0f && bottomStart == 0f && bottomEnd == 0f) {
        applyRoundBackground(
            cornerRadius = cornerRadius,
            backgroundColor = backgroundColor,
            borderStroke = borderStroke,
            borderColor = borderColor
        )
    } else {
        applyRoundBackground(
            cornerRadius = cornerRadius,
            backgroundColor = backgroundColor,
            borderStroke = borderStroke,
            borderColor = borderColor,
            topStart = topStart,
            topEnd = topEnd,
            bottomStart = bottomStart,
            bottomEnd = bottomEnd
        )
    }
}

fun View.applyDefaultEditTextBackground(
    cornerRadius: Float = getDimension(R.dimen.tiny_corner_radius),
    @ColorInt backgroundColor: Int = Color.WHITE,
    borderStroke: Int = getDimensionAsInt(R.dimen.outline_text_stroke),
    @ColorInt borderColor: Int = getCompatColor(R.color.light_gray_color)
) {
    applyRoundBackground(
        cornerRadius = cornerRadius,
        backgroundColor = backgroundColor,
        borderStroke = borderStroke,
        borderColor = borderColor
    )
}

fun View.applyDisabledEditTextBackground(
    cornerRadius: Float = getDimension(R.dimen.tiny_corner_radius),
    @ColorInt backgroundColor: Int = Color.WHITE,
    borderStroke: Int = getDimensionAsInt(R.dimen.outline_text_stroke),
    @ColorInt borderColor: Int = getCompatColor(R.color.light_gray_color).setAlpha(0.4f)
) {
    applyRoundBackground(
        cornerRadius = cornerRadius,
        backgroundColor = backgroundColor,
        borderStroke = borderStroke,
        borderColor = borderColor
    )
}

fun View.applyErrorEditTextBackground(
    cornerRadius: Float = getDimension(R.dimen.small_corner_radius),
    @ColorInt backgroundColor: Int = Color.WHITE,
    borderStroke: Int = getDimensionAsInt(R.dimen.outline_text_stroke),
    @ColorInt borderColor: Int = getCompatColor(R.color.colorRedRefused)
) {
    applyRoundBackground(
        cornerRadius = cornerRadius,
        backgroundColor = backgroundColor,
        borderStroke = borderStroke,
        borderColor = borderColor
    )
}

fun View.clip(
    @Px radius: Float,
    clipToOutline: Boolean = true
) {
    // The outline provider shapes the shadow; with clipToOutline false the outline still drives
    // the shadow, but children and content are not clipped to the rounded shape.
    outlineProvider = RoundedViewOutlineProvider(radius)
    this.clipToOutline = clipToOutline
}
