/*
 * Lists a contact part's fields as editable rows and writes user edits straight back into the
 * field objects the adapter returns from getItem. Each holder attaches one text watcher when it is
 * created and keeps it across binds. The watcher looks up the item by the holder's current adapter
 * position, so an edit goes to whichever field the row shows now. Binding styles the edit box,
 * fills the label and text, then sets input type, line count and gravity from the field type. The
 * caller can reserve extra space under the last row through setLastBottomMargin.
 */
package imagina.imaginaconnect.ui.module.badge_reader.adapter

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.badge_reader.BadgeReader
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.setMargin

import org.droidparts.widget.ClearableEditText

class BadgeReaderEditContactFieldAdapter : MultipleHeaderAdapter<BadgeReader.Field, BadgeReaderEditContactFieldAdapter.BadgeReaderEditContactFieldViewHolder>() {

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BadgeReaderEditContactFieldViewHolder {
        return BadgeReaderEditContactFieldViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_badge_reader_edit_contact_item, parent, false))
    }

    /**
     * Bottom margin of the last row, so it stays clear of the floating validate button.
     */
    private var lastBottomMargin = 0

    /**
     * Takes effect on the next bind; rows already on screen keep their old margin until they are
     * bound again.
     */
    fun setLastBottomMargin(margin: Int) {
        lastBottomMargin = margin
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Non-last rows get 0, so a recycled holder that used to be last drops the extra space.
        holder.itemView.setMargin(bottom = if (position == itemCount - 1) lastBottomMargin else 0)
        if (holder is BadgeReaderEditContactFieldViewHolder) {
            holder.bind(getItem(position))
        }
    }

    // --------------------------------------
    // View holder
    // --------------------------------------

    inner class BadgeReaderEditContactFieldViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvLabel = view.findViewById<TextView>(R.id.adapter_badge_reader_edit_contact_text)
        private val etField = view.findViewById<ClearableEditText>(R.id.adapter_badge_reader_edit_contact_field)

        init {
            // Write every edit back into the bound field
            etField.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // The edit is stored on the item that getItem returns, so no separate callback
                    // is needed to carry it out.
                    getItem(bindingAdapterPosition).value = s.toString()
                }

                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        fun bind(field: BadgeReader.Field) {
            // Styling is reapplied on every bind, with the corner radius, stroke width and border
            // color read from resources.
            etField.applyRoundBackground(
                cornerRadius = getDimension(R.dimen.small_corner_radius),
                borderStroke = getDimensionAsInt(R.dimen.outline_text_stroke),
                borderColor = getCompatColor(R.color.gray_color)
            )

            tvLabel.text = field.label
            // setText also fires the watcher added in init, which stores the same text back on the
            // item.
            etField.setText(field.value)
            // Update the ui depending on the type of field
            when (field.fieldType) {
                "textarea" -> etField.apply {
                    // Every branch sets input type, line count and gravity together, because a
                    // recycled box would otherwise keep the settings of a field of another type. A
                    // textarea gets 5 lines anchored at the top start.
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    setLines(5)
                    gravity = Gravity.START or Gravity.TOP
                }
                "email" -> etField.apply {
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    setLines(1)
                    gravity = Gravity.START
                }
                else -> etField.apply {
                    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    setLines(1)
                    gravity = Gravity.START
                }
            }
        }
    }
}
