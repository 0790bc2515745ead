/*
 * Fills a spinner with reporting categories, using one row layout for both the closed spinner and
 * its drop-down list. Both getView and getDropDownView go through getViewInternal, which reuses
 * the recycled row when one is given. A category whose id is Int.MIN_VALUE acts as a placeholder
 * and is drawn grey and smaller, but only in the closed spinner.
 */
package imagina.imaginaconnect.ui.module.reporting.adapter

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.reporting.Reporting

class ReportingCategoryAdapter(
    context: Context,
    dataSet: List<Reporting.Category>
) : ArrayAdapter<Reporting.Category>(context, R.layout.item_spinner_form, dataSet) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getViewInternal(position, convertView, parent, fromDropDown = false)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getViewInternal(position, convertView, parent, fromDropDown = true)
    }

    /**
     * Both branches below set color and size so that a recycled row never keeps the styling of the
     * item it showed before.
     */
    private fun getViewInternal(position: Int, convertView: View?, parent: ViewGroup, fromDropDown: Boolean): View {
        val row = convertView ?: LayoutInflater
            .from(context).inflate(R.layout.item_spinner_form, parent, false)

        val item: Reporting.Category? = getItem(position)
        val textView = row.findViewById<TextView>(R.id.tvSpinner)
        // A null item leaves the row with no text.
        textView.text = item?.title

        // The placeholder category is shown greyed out in the closed spinner
        if (!fromDropDown && item?.id == Int.MIN_VALUE) {
            textView.setTextColor(ResourcesCompat.getColor(textView.resources, R.color.colorMediumGray, null))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        } else {
            textView.setTextColor(Color.BLACK)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        }

        return row
    }
}
