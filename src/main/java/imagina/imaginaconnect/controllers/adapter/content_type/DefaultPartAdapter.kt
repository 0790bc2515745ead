/*
 * Shows a form laid out as a flat list of parts and fields, and keeps each field's value in step
 * with its EditText. The companion checks the parts and fields (isValid, canSend), reports the
 * first problem (showError) and serialises the answers (formatFields). After showError, the
 * adapter's showErrors flag makes every later bind paint invalid fields with the error background.
 * A caller sends only when canSend is true; otherwise it calls showError.
 */
package imagina.imaginaconnect.controllers.adapter.content_type

import android.content.Context
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.doOnTextChanged
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.Part
import imagina.imaginaconnect.models.entities.PartField
import imagina.imaginaconnect.models.entities.PartItem
import imagina.imaginaconnect.ui.common.adapter.card.CardBasedAdapter
import imagina.imaginaconnect.ui.common.view_extension.EditTextState
import imagina.imaginaconnect.ui.common.view_extension.applyStateEditTextBackground
import imagina.imaginaconnect.ui.common.view_extension.setMargin
import org.json.JSONArray
import org.json.JSONObject

/**
 * Form made of parts (headers) and their fields, as listed flat: part, its fields, next part...
 * The typed text is written back into each [PartField.value].
 */
class DefaultPartAdapter(items: List<PartItem> = emptyList()) : CardBasedAdapter<PartItem, RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_PART = 0
        private const val TYPE_FIELD = 1

        /**
         * Rules, in order: a hidden field always passes, and a blank value passes only when the
         * field is optional. Otherwise the value must match the Android pattern for its type. For
         * example, an optional EMAIL field holding "abc" fails, while a required TEXT_AREA holding
         * "abc" passes.
         */
        fun isValid(field: PartField): Boolean {
            val value = field.value.orEmpty()
            if (field.isHidden) return true
            if (value.isBlank()) return !field.required
            return when (field.fieldType) {
                PartField.FieldType.EMAIL -> Patterns.EMAIL_ADDRESS.matcher(value).matches()
                PartField.FieldType.URL -> Patterns.WEB_URL.matcher(value).matches()
                PartField.FieldType.PHONE -> Patterns.PHONE.matcher(value).matches()
                else -> true
            }
        }

        /**
         * True when there are no parts, or when every field of every part passes isValid.
         */
        fun canSend(parts: List<Part>): Boolean = parts.all { part -> part.fields.all(::isValid) }

        /**
         * Works only when the RecyclerView's adapter is a DefaultPartAdapter. Then it turns on
         * error display for good and rebinds every row.
         */
        fun showError(items: List<PartItem>, context: Context, recyclerView: RecyclerView) {
            (recyclerView.adapter as? DefaultPartAdapter)?.let {
                it.showErrors = true
                it.notifyDataSetChanged()
            }
            // An index into items, which is taken to match adapter positions. If no field is
            // invalid, the result is -1 and no scroll happens.
            val firstError = items.indexOfFirst { it is PartField && !isValid(it) }
            if (firstError >= 0) recyclerView.smoothScrollToPosition(firstError)
            AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.form_not_completed)
                .setMessage(R.string.required_fields_not_completed)
                .setPositiveButton(R.string.back, null)
                .show()
        }

        /**
         * The answers as a JSON array of {"id", "value"}, one entry per field.
         */
        fun formatFields(parts: List<Part>): String = JSONArray().apply {
            // Fields are written in part order. A null value is sent as "", so every field has an
            // entry.
            parts.forEach { part ->
                part.fields.forEach { field -> put(JSONObject().put("id", field.id).put("value", field.value ?: "")) }
            }
        }.toString()
    }

    /**
     * The adapter's two row types. Any item that is not TYPE_PART is treated as a field and cast
     * to PartField when bound.
     */
    override val itemViewType = listOf(TYPE_PART, TYPE_FIELD)

    private var showErrors = false
    private var lastItemBottomMargin = 0

    init {
        // An empty list is not submitted.
        if (items.isNotEmpty()) submitList(items)
    }

    fun setLastItemBottomMargin(margin: Int) {
        lastItemBottomMargin = margin
    }

    /**
     * Only the item's type decides the row kind.
     */
    override fun getChildItemViewType(position: Int): Int =
        if (getItem(position).type == PartItem.Type.TYPE_PART) TYPE_PART else TYPE_FIELD

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_PART) {
            PartViewHolder(inflater.inflate(R.layout.item_form_part_v2, parent, false))
        } else {
            FieldViewHolder(inflater.inflate(R.layout.item_form_free_question_v2, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, cardItemPosition: CardItemPosition) {
        val item = getItem(position)
        // A hidden item is both GONE and given a height of 0, so it takes no space in the list.
        holder.itemView.visibility = if (item.isHidden) View.GONE else View.VISIBLE
        holder.itemView.layoutParams = holder.itemView.layoutParams.apply {
            height = if (item.isHidden) 0 else ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // Holders are recycled, so every item other than the last has its margin set back to 0.
        holder.itemView.setMargin(bottom = if (position == itemCount - 1) lastItemBottomMargin else 0)
        when (holder) {
            is PartViewHolder -> holder.bind(item as Part)
            is FieldViewHolder -> holder.bind(item as PartField)
        }
    }

    private class PartViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.item_form_part_title)

        fun bind(part: Part) {
            tvTitle.text = part.title
        }
    }

    /**
     * Declared inner so bind can read the adapter's showErrors.
     */
    private inner class FieldViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvLabel: TextView = view.findViewById(R.id.item_form_free_question_title)
        private val etValue: EditText = view.findViewById(R.id.item_form_free_question_answer)
        private var field: PartField? = null

        init {
            // Every edit is written straight back into the bound field's value. Nothing is written
            // while field is null.
            etValue.doOnTextChanged { text, _, _, _ -> field?.value = text.toString() }
        }

        fun bind(field: PartField) {
            // Unbinds first, so the setText below does not write this field's text into the
            // previously bound field.
            this.field = null
            // A required field gets a trailing " *". For example, label "Email" becomes "Email *".
            tvLabel.text = if (field.required) "${field.label.orEmpty()} *" else field.label
            etValue.hint = field.placeholder
            etValue.isEnabled = field.enabled
            etValue.inputType = when (field.fieldType) {
                PartField.FieldType.TEXT_AREA -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                PartField.FieldType.PASSWORD -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                PartField.FieldType.PHONE -> InputType.TYPE_CLASS_PHONE
                PartField.FieldType.EMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                PartField.FieldType.URL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
                else -> InputType.TYPE_CLASS_TEXT
            }
            // Set after inputType, while field is null, so the text watcher does not act on it.
            etValue.setText(field.value)
            etValue.applyStateEditTextBackground(
                when {
                    !field.enabled -> EditTextState.Disabled
                    // A disabled field never shows the error state, even when it is invalid and
                    // errors are shown.
                    showErrors && !isValid(field) -> EditTextState.Error
                    else -> EditTextState.Default
                }
            )
            // Rebound last, so only the user's later edits update the field.
            this.field = field
        }
    }
}
