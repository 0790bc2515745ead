/*
 * Binds form propositions to a spinner and renders both the closed view and the drop-down rows
 * through one shared routine. Each row shows the proposition title. When counts apply, the number
 * of remaining options is appended to it. Unavailable items are disabled and drawn
 * half-transparent. The default proposition is greyed out only in the closed view, where it acts
 * as a placeholder.
 */
package imagina.imaginaconnect.ressources.utils.form

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import imagina.imaginaconnect.R

open class BaseFormDropDownMenu(context: Context, list: List<BaseFormProposition>, val questionValue: Int, private val dropDownMenuRes: Int = R.layout.item_spinner_form) : ArrayAdapter<BaseFormProposition>(context, dropDownMenuRes, list) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return internalGetView(position, convertView, parent, true, questionValue)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return internalGetView(position, convertView, parent, false, questionValue)
    }

    /**
     * A missing or unavailable item returns false, so that row cannot be selected.
     */
    override fun isEnabled(position: Int): Boolean {
        return getItem(position)?.isAvailable ?: false
    }

    private fun internalGetView(position: Int, convertView: View?, parent: ViewGroup, fromDropDown: Boolean, questionValue: Int): View {

        val view = convertView ?: LayoutInflater.from(context).inflate(dropDownMenuRes, parent, false)
        val item = getItem(position)
        val tvSpinner = view.findViewById<TextView>(R.id.tvSpinner)

        // The count suffix appears only when initialCount is positive and the item id differs from
        // questionValue. For example, optionsCount 3 uses the plural string, 1 uses the singular,
        // and 0 or less shows the bare title.
        tvSpinner.text =
                if (item?.initialCount != null && item.initialCount > 0 && questionValue != item.id) {
                    if (item.optionsCount == 1) {
                        "${item.title} (${item.optionsCount} ${context.getString(R.string.available)})"
                    } else if (item.optionsCount > 1) {
                        "${item.title} (${item.optionsCount} ${context.getString(R.string.availables)})"
                    } else {
                        item.title
                    }
                } else {
                    item?.title
                }

        // Only drop-down rows get a white background. A recycled closed view keeps whatever
        // background its layout gives it.
        if (fromDropDown) {
            tvSpinner.setBackgroundColor(Color.WHITE)
        }

        if (item?.id == BaseFormProposition.DEFAULT_PROPOSITION_ID && !fromDropDown) {
            tvSpinner.setTextColor(Color.parseColor("#AAAAAA"))
        } else {
            tvSpinner.setTextColor(Color.BLACK)
        }

        tvSpinner.alpha = item?.let { if (it.isAvailable) 1F else 0.5F } ?: 1F

        return view
    }
}
