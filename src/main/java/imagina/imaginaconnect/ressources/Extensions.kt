/*
 * Extension helpers: null-tolerant org.json reads, view visibility and layout shortcuts,
 * navigation-stack removal for MainActivity, and builders that turn HTML or string resources into
 * clickable link text. The JSON readers return null, empty strings or empty objects instead of
 * throwing. Each link builder attaches a WebLinkSpan plus a ForegroundColorSpan over the link
 * range, sets the text, then installs LinkMovementMethod so taps reach the spans. parseContent
 * only rewrites plain text into HTML anchors.
 */
package imagina.imaginaconnect.ressources

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Annotation
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.util.Patterns
import android.view.View
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent

import java.util.Stack

import org.json.JSONArray
import org.json.JSONObject

/**
 * Retourne true si la valeur de key est null ou une chaîne vide
 */
fun JSONObject.isNullOrEmpty(key: String) = isNull(key) || getString(key).isEmpty()

/**
 * A missing key counts as null here, since org.json's isNull is true for absent keys, so this
 * returns null instead of throwing.
 */
fun JSONObject.getStringOrNull(key: String) =
    if (isNullOrEmpty(key)) null
    else getString(key)

fun JSONObject.getStringOrEmpty(key: String) =
    if (isNullOrEmpty(key)) ""
    else getString(key)

/**
 * Si JSONObject == null, retourne JSONObject vide
 */
fun JSONObject.getJSONObjectOrEmpty(key: String): JSONObject = optJSONObject(key) ?: JSONObject()
/**
 * An index out of range or an element that is not an object both give a new empty JSONObject.
 */
fun JSONArray.getJSONObjectOrEmpty(index: Int): JSONObject = optJSONObject(index) ?: JSONObject()

/**
 * Gives 0 until length(), so an empty array yields an empty range and a loop over it runs zero
 * times.
 */
fun JSONArray.indices(): IntRange = 0 until length()
val JSONArray.indices: IntRange get() = indices()

fun RecyclerView.disableAnimation() {
    // Turns off all item animations
    itemAnimator?.apply {
        addDuration = 0
        changeDuration = 0
        moveDuration = 0
        removeDuration = 0
    }
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/**
 * false maps to GONE, never INVISIBLE, so the hidden view takes no layout space.
 */
fun View.setVisibility(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun Fragment.getDrawableCompat(@DrawableRes resId: Int): Drawable {

    // fetching drawable from current context resources
    return ResourcesCompat.getDrawable(resources, resId, null)

    // if that has failed, fall back to Resources.getDrawable
        ?: resources.getDrawable(resId, null)

}

@JvmOverloads
fun View.roundBackground(radius: Float, backgroundColor: Int, strokeSize: Int = 0, strokeColor: Int = Color.WHITE) {
    // Arguments are passed in a different order than this signature: colour, radius, stroke
    // colour, stroke size.
    Tools.roundBackgroundCorner(this, backgroundColor, radius, strokeColor, strokeSize)
}

/**
 * Waits for the next layout pass instead of reading height now, which would be 0 before the view
 * is laid out.
 */
fun View.getHeightAsync(callback: (height: Int) -> Unit) {
    val listener = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            v: View,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            // E.g. top 20 and bottom 140 give 120; removing the listener afterwards makes the
            // callback fire only once.
            val height = bottom - top
            callback.invoke(height)
            removeOnLayoutChangeListener(this)
        }
    }
    addOnLayoutChangeListener(listener)
}

/**
 * Accepts both {"result":{"contents":…}} and {"contents":…} shapes; if no contents object is
 * found, an empty JSONObject comes back.
 */
fun Module.getContentJSONObject() = (`object`.optJSONObject("result") ?: `object`).optJSONObject("contents") ?: JSONObject()

fun ModuleContent.getContentJSONObject() = (`object`.optJSONObject("result") ?: `object`).optJSONObject("contents") ?: JSONObject()
/**
 * JvmName is needed because this getter would otherwise compile to the same JVM signature as the
 * getContentJSONObject extension function.
 */
val Module.contentJSONObject: JSONObject @JvmName("moduleContentJSONObject") get() = getContentJSONObject()
val ModuleContent.contentJSONObject: JSONObject @JvmName("moduleContentContentJSONObject") get() = getContentJSONObject()

fun MainActivity.removeFragment(vararg fragments: Fragment) {
    val navigationStack = getNavigationStack(selectedNavigationTab)
    for (fragment in fragments) {
        removeFragmentFromStack(navigationStack, fragment)
    }
}

private fun removeFragmentFromStack(navigationStack: Stack<Fragment>, fragment: Fragment) {
    // indexOf gives -1 when absent; e.g. in [A, B, C], removing A (index 0) is ignored, while
    // removing C removes index 2.
    val index = navigationStack.indexOf(fragment)
    // Only delete fragment if it's in the stack and not the root
    if (index in 1 until navigationStack.size) {
        navigationStack.removeAt(index)
    }
}

/**
 * The view's context must be an AppCompatActivity, because each link's WebLinkSpan is built from
 * it; null text clears the view.
 */
fun TextView.setupHtmlText(text: String?) {
    if (text != null) {
        val spannableString = SpannableStringBuilder.valueOf(Html.fromHtml(text))
        // Each URLSpan from the HTML is swapped for a WebLinkSpan with the same url and range,
        // coloured with a fixed colour.
        spannableString.getSpans(0, spannableString.length, URLSpan::class.java).forEach {
            spannableString.setSpan(
                WebLinkSpan(context as AppCompatActivity, it.url),
                spannableString.getSpanStart(it),
                spannableString.getSpanEnd(it),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.setSpan(
                ForegroundColorSpan(Color.parseColor("#4682b4")),
                spannableString.getSpanStart(it),
                spannableString.getSpanEnd(it),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            spannableString.removeSpan(it)
        }
        // trim() drops leading and trailing whitespace, such as newlines Html.fromHtml leaves
        // after a paragraph, while keeping the spans.
        this.text = spannableString.trim()
        movementMethod = LinkMovementMethod.getInstance()
    } else this.text = null
}

@JvmOverloads
fun TextView.setRequiredText(text: String? = getText().toString()) {
    setText(resources.getString(R.string.required_field_value_format, text))
}

fun TextView.setRequiredText(@StringRes textId: Int) {
    setRequiredText(resources.getString(textId))
}

/**
 * E.g. prefix "Read", text "terms" and suffix "now" give "Read terms now"; link and colour cover 5
 * until 10, and the separating spaces stay outside.
 */
fun TextView.setStringWithWebLink(activity: AppCompatActivity, url: String, @StringRes textRes: Int, @StringRes prefixRes: Int? = null, @StringRes suffixRes: Int? = null, color: Int = Color.parseColor("#4682b4")) {
    val startText = if (prefixRes != null) "${resources.getString(prefixRes)} " else ""
    val endText = if (suffixRes != null) " ${resources.getString(suffixRes)}" else ""
    val textToDisplay = resources.getString(textRes)
    val textStr = "$startText$textToDisplay$endText"
    val spannableBuilder = SpannableStringBuilder(textStr)
    spannableBuilder.setSpan(StyleSpan(Typeface.NORMAL), 0, startText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    spannableBuilder.setSpan(StyleSpan(Typeface.NORMAL), startText.length + textToDisplay.length, textStr.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    spannableBuilder.setSpan(WebLinkSpan(activity, url), startText.length, startText.length + textToDisplay.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    spannableBuilder.setSpan(ForegroundColorSpan(color), startText.length, startText.length + textToDisplay.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    setText(spannableBuilder)
    movementMethod = LinkMovementMethod.getInstance()
    highlightColor = Color.TRANSPARENT
}

/**
 * The resource must be styled text, else the cast throws; every annotation with key "style"
 * becomes a link to the same url.
 */
fun TextView.setStringWithWebLink(@StringRes res: Int, activity: AppCompatActivity, url: String, color: Int = Color.parseColor("#4682b4")) {
    val spannedText = resources.getText(res) as SpannedString
    val annotations = spannedText.getSpans(0, spannedText.length, Annotation::class.java)
    val spannableBuilder = SpannableStringBuilder(spannedText)
    for (annotation in annotations) {
        if (annotation.key == "style") {
            // Positions come from spannedText but apply to the builder, which holds the same
            // characters, so the offsets line up.
            spannableBuilder.setSpan(StyleSpan(Typeface.NORMAL), spannedText.getSpanStart(annotation), spannedText.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableBuilder.setSpan(WebLinkSpan(activity, url), spannedText.getSpanStart(annotation), spannedText.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableBuilder.setSpan(ForegroundColorSpan(color), spannedText.getSpanStart(annotation), spannedText.getSpanEnd(annotation), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
    setText(spannableBuilder)
    movementMethod = LinkMovementMethod.getInstance()
    highlightColor = Color.TRANSPARENT
}

/**
 * Existing anchors are stripped first, so the phone and email passes rebuild links from bare text
 * rather than wrapping an anchor inside another.
 */
fun parseContent(content: String, removeLinkTags: Boolean = true): String {
    var mutable = content
    if (removeLinkTags) {
        mutable = content.replace("<a[^>]*>".toRegex(), "")
        mutable = mutable.replace("</a>".toRegex(), "")
    }
    val phoneRegexReplaced = mutable.replace(Patterns.PHONE.toRegex()) { matchResult ->
        val phoneNumber = matchResult.value
        val digitsOnly = phoneNumber.filter { it.isDigit() }
        // Short matches are left as text: e.g. "01 23 45 67 89" has 10 digits and becomes a tel:
        // link, while a match with fewer than 9 digits stays unchanged.
        if (digitsOnly.length >= 9)
            "<a href=\"tel:$phoneNumber\" style=\"color: blue;\">$phoneNumber</a>"
        else
            phoneNumber
    }
    return phoneRegexReplaced.replace(Patterns.EMAIL_ADDRESS.toRegex()) { matchResult ->
        "<a href=\"mailto:${matchResult.value}\" style=\"color: blue;\">${matchResult.value}</a>"
    }
}
