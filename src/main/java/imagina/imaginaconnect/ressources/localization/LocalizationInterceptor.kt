/*
 * ViewPump interceptor that runs after each inflation. For a TextView it sets the text and hint
 * again from their string resource ids, so they are resolved through the view's context resources,
 * which can be localized ones. Other views, and results with no view or no attributes, pass
 * through unchanged.
 */
package imagina.imaginaconnect.ressources.localization

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.annotation.AttrRes
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

internal object LocalizationInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): InflateResult {
        val response = chain.proceed(chain.request())
        return response.toBuilder()
            .view(onViewIntercepted(response.view, response.attrs))
            .build()
    }

    private fun onViewIntercepted(view: View?, attrs: AttributeSet?): View? =
        if (view != null && attrs != null && view is TextView) onTextViewIntercepted(view, attrs)
        else view

    private fun onTextViewIntercepted(view: TextView, attrs: AttributeSet): View {
        val context = view.context
        val textResourceId = getStringResourceId(context, attrs, android.R.attr.text)
        val hintResourceId = getStringResourceId(context, attrs, android.R.attr.hint)
        // An attribute holding a literal string, or no attribute at all, yields -1 and leaves the
        // inflated value as is.
        if (textResourceId > 0) view.setText(textResourceId)
        if (hintResourceId > 0) view.setHint(hintResourceId)
        return view
    }

    private fun getStringResourceId(context: Context, attrs: AttributeSet, @AttrRes attrRes: Int) =
        context.obtainStyledAttributes(attrs, intArrayOf(attrRes)).run {
            // Index 0 refers to the single attribute requested. The array is recycled before the
            // id is returned.
            val resId = getResourceId(0, -1)
            recycle()
            resId
        }


}
