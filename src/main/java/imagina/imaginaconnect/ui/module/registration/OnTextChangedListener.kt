package imagina.imaginaconnect.ui.module.registration

import android.text.Editable
import android.text.TextWatcher

/**
 * A [TextWatcher] that only exposes the [OnTextChangedListener.onTextChanged] method, representing
 * the updated text.
 */
interface OnTextChangedListener : TextWatcher {

    /**
     * A null text is passed on as an empty string, so implementations never receive null.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
        onTextChanged((s ?: "").toString())

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun afterTextChanged(s: Editable?) = Unit

    /**
     * Newly updated text.
     */
    fun onTextChanged(text: String)
}
