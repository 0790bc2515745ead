/*
 * Extension functions restyle a TextView's typeface, attach one compound drawable, and fill the
 * view with text in which links become clickable. Both setCompoundDrawable overloads size, tint
 * and place the drawable the same way. The resource overload applies it at once. The URL overload
 * applies it only when Glide delivers the image. setTextWithOptions rewrites plain text into HTML
 * anchors and parses it into spans. It then swaps every URLSpan for a WebLinkSpan plus a color
 * span.
 */
package imagina.imaginaconnect.ui.common.view_extension

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.method.MovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.util.Log
import android.util.Patterns
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.TextViewCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import imagina.imaginaconnect.ressources.WebLinkSpan
import imagina.imaginaconnect.ui.common.resources.getCompatDrawable

/**
 * Change le style de la font
 */
fun TextView.updateTypeface(@TypefaceStyle style: Int) {
    // The new typeface is derived from the current one, so only the style changes and the font
    // family is kept.
    this.setTypeface(Typeface.create(this.typeface, style))
}

/**
 * Ajoute le drawable  compound
 */
fun TextView.setCompoundDrawable(
    drawable: Int,
    position: CompoundDrawablePosition,
    padding: Int = 0,
    size: Int = -1,
    tint: Int? = null
) {
    // The result is nullable; when it is null, every slot passed to setCompoundDrawables below is
    // null, so the call clears all compound drawables.
    val compoundDrawable = getCompatDrawable(drawable)

    // A size of -1 or less means intrinsic size; size 24 gives 24x24 bounds. Bounds must be set
    // here because setCompoundDrawables draws with whatever bounds the drawable already has.
    if (size > -1) {
        compoundDrawable?.setBounds(0, 0, size, size)
    } else {
        compoundDrawable?.setBounds(0, 0, compoundDrawable.intrinsicWidth, compoundDrawable.intrinsicHeight)
    }

    // The tint list applies to all of the view's compound drawables. A null tint leaves any
    // earlier tint in place.
    tint?.let {
        TextViewCompat.setCompoundDrawableTintList(this, ColorStateList.valueOf(it))
    }

    this.compoundDrawablePadding = padding
    // Only the slot matching the position receives the drawable. The other three are set to null,
    // so drawables set earlier in other slots are removed.
    this.setCompoundDrawables(
        if (position == CompoundDrawablePosition.Start) {
            compoundDrawable
        } else {
            null
        },
        if (position == CompoundDrawablePosition.Top) {
            compoundDrawable
        } else {
            null
        },
        if (position == CompoundDrawablePosition.End) {
            compoundDrawable
        } else {
            null
        },
        if (position == CompoundDrawablePosition.Bottom) {
            compoundDrawable
        } else {
            null
        }
    )
}

/**
 * Ajoute le drawable  compound
 */
fun TextView.setCompoundDrawable(
    url: String?,
    position: CompoundDrawablePosition,
    padding: Int = 0,
    size: Int = -1,
    tint: Int? = null
) {
    // A null or empty url does nothing, and drawables set earlier stay.
    if (!url.isNullOrEmpty()) {
        // Glide.with(this) ties the request to the view. The function returns before the image is
        // loaded, and the drawable appears only in onResourceReady.
        Glide.with(this)
            .asDrawable()
            .load(url)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    // The sizing, tint and slot rules here are the same as in the resource
                    // overload, applied to the loaded drawable.
                    if (size > -1) {
                        resource.setBounds(0, 0, size, size)
                    } else {
                        resource.setBounds(0, 0, resource.intrinsicWidth, resource.intrinsicHeight)
                    }

                    tint?.let {
                        TextViewCompat.setCompoundDrawableTintList(
                            this@setCompoundDrawable,
                            ColorStateList.valueOf(it)
                        )
                    }

                    this@setCompoundDrawable.compoundDrawablePadding = padding
                    this@setCompoundDrawable.setCompoundDrawables(
                        if (position == CompoundDrawablePosition.Start) {
                            resource
                        } else {
                            null
                        },
                        if (position == CompoundDrawablePosition.Top) {
                            resource
                        } else {
                            null
                        },
                        if (position == CompoundDrawablePosition.End) {
                            resource
                        } else {
                            null
                        },
                        if (position == CompoundDrawablePosition.Bottom) {
                            resource
                        } else {
                            null
                        }
                    )
                }

                // On clear the compound drawables are removed from the view.
                override fun onLoadCleared(placeholder: Drawable?) {
                    this@setCompoundDrawable.setCompoundDrawables(null, null, null, null)
                }
            })
    }
}

/**
 * Ajoute du texte pour une textView et défini quelques options du texte
 */
fun TextView.setTextWithOptions(
    text: String?,
    options: List<TextOptions> = listOf(),
    clickableColor: Int = Color.parseColor("#4682b4"),
    movementMethod: MovementMethod = LinkMovementMethod.getInstance()
) {
    // Null text clears the view and applies no movement method.
    if (text != null) {
        var html: String = text

        // Options run in list order, and each one rewrites the HTML produced by the previous one.
        options.forEach {
            when (it) {
                TextOptions.DetectWebLink -> {
                    // The regex needs one non-quote character before and after the URL. A URL
                    // already inside href="..." is therefore not matched, and neither is one at
                    // the very start or end of the text.
                    html = html.replace(
                        "[^\"](https|http)://${Patterns.WEB_URL}[^\"]".toRegex()
                    ) { matches ->
                        val last = matches.value[matches.value.length - 1]

                        // The leading and trailing characters are removed from the match; the trailing one
                        // is put back after the link
                        val value =
                            matches.value.drop(1)
                                .dropLast(1)

                        Log.w("WikiParser", "value=$value")
                        " <a href=\"$value\" style=\"color: blue;\">$value </a>$last"
                    }
                }
                TextOptions.DetectMailAddress -> {
                    html =
                        html.replace(Patterns.EMAIL_ADDRESS.toRegex()) { matches ->
                            "<a href=\"mailto:${matches.value}\" style=\"color: blue;\">${matches.value}</a>"
                        }
                }
                // The match is linked only when it holds at least 9 digits once non-digits are
                // dropped. For example, "+33 6 12 34 56 78" has 11 digits and is linked, while
                // "12-34-56" has 6 and stays plain text.
                TextOptions.DetectPhoneNumber -> {
                    html =
                        html.replace(Patterns.PHONE.toRegex()) { matches ->
                            val value = matches.value.filter { char ->
                                char.isDigit()
                            }

                            if (value.length >= 9) {
                                "<a href=\"tel:${matches.value}\" style=\"color: blue;\">${matches.value}</a>"
                            } else {
                                matches.value
                            }

                        }
                }
            }
        }

        // Spans only receive clicks when a movement method such as LinkMovementMethod is set.
        this.movementMethod = movementMethod

        // FROM_HTML_MODE_COMPACT exists only from API 24 (N), so older devices use the
        // one-argument fromHtml.
        val spannable = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            SpannableStringBuilder.valueOf(
                Html.fromHtml(
                    html,
                    Html.FROM_HTML_MODE_COMPACT
                )
            )
        } else {
            SpannableStringBuilder.valueOf(Html.fromHtml(html))
        }

        // These URLSpans come from every <a> tag, including those added by the options and any
        // already present in the input text.
        val urlSpans = spannable.getSpans(0, spannable.length, URLSpan::class.java)

        // Each URLSpan is replaced by a WebLinkSpan and a color span over the same range. The
        // original is removed so that only WebLinkSpan handles the click.
        urlSpans.forEach {
            spannable.setSpan(
                WebLinkSpan(this.context as AppCompatActivity, it.url),
                spannable.getSpanStart(it),
                spannable.getSpanEnd(it),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            spannable.setSpan(
                ForegroundColorSpan(clickableColor),
                spannable.getSpanStart(it),
                spannable.getSpanEnd(it),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )

            spannable.removeSpan(it)
        }

        // trim drops leading and trailing whitespace, such as the space the web-link replacement
        // puts before an anchor at the start.
        this.text = spannable.trim()
    } else {
        this.text = null
    }

}
