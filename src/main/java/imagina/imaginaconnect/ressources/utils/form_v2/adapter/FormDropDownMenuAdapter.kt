/*
 * Adapts a list of form propositions to a spinner, using the same layout for the closed view and
 * for the drop-down rows. Both public overrides route into one private builder that reuses or
 * inflates the row, sets the title, and chooses colors depending on whether the row is in the open
 * drop-down.
 */
package imagina.imaginaconnect.ressources.utils.form_v2.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem.UIFormProposition
import imagina.imaginaconnect.ui.common.resources.getCompatColor

class FormDropDownMenuAdapter(
    context: Context,
    list: List<UIFormProposition>
) : ArrayAdapter<UIFormProposition>(
    context, R.layout.item_spinner_form, list
) {
    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        return getView(position, convertView, parent, true)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getView(position, convertView, parent, false)
    }

    private fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup,
        isDropDown: Boolean
    ): View {
        // A recycled view is reused as is; otherwise the row is inflated with the parent for
        // layout params but not attached, because the spinner attaches it itself.
        val view = convertView ?: LayoutInflater.from(context).inflate(
            R.layout.item_spinner_form,
            parent,
            false
        )

        val item = getItem(position)
        val tvSpinner = view.findViewById<TextView>(R.id.tvSpinner)

        tvSpinner.text = item?.title

        // Only drop-down rows get a white background, so the closed spinner keeps the background
        // from the layout.
        if (isDropDown) {
            tvSpinner.setBackgroundColor(Color.WHITE)
        }
        // The placeholder entry (id -1) is shown greyed out in the closed spinner
        if (item?.id == UIFormProposition.DEFAULT_PROPOSITION_ID && !isDropDown) {
            tvSpinner.setTextColor(
                tvSpinner.getCompatColor(R.color.light_gray_color)
            )
        } else {
            // The text color is set again on every call because a recycled view may still carry
            // the grey of the placeholder row.
            tvSpinner.setTextColor(Color.BLACK)
        }

        return view
    }
}
