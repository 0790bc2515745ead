/*
 * Fills a category spinner using one text layout for both the closed view and the dropdown rows,
 * and reuses convertView when one is given. A category whose id is Int.MIN_VALUE is styled as a
 * placeholder, in smaller grey text, only in the closed view; in the dropdown it looks like any
 * other entry.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_reporting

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
import imagina.imaginaconnect.models.entities.content_type.Reporting

/**
 * ReportingCategoryAdapter
 *
 * Custom adapter used to fill the dropdown of [Reporting.Category].
 *
 */
class ReportingCategoryAdapter(context : Context, dataSet : List<Reporting.Category>) : ArrayAdapter<Reporting.Category>(context, R.layout.item_spinner_form, dataSet) {

    override fun getView(position : Int, convertView : View?, parent : ViewGroup) : View {
        return getViewInternal(position, convertView, parent, false)
    }

    override fun getDropDownView(position : Int, convertView : View?, parent : ViewGroup) : View {
        return getViewInternal(position, convertView, parent, true)
    }

    private fun getViewInternal(position : Int, convertView : View?, parent : ViewGroup, dropDown : Boolean): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_spinner_form, parent, false)
        val item = getItem(position)
        view.findViewById<TextView>(R.id.tvSpinner).apply {
            text = item?.title
            // Both branches set color and size, so a reused view never keeps the placeholder
            // style: 13sp medium grey for the placeholder, otherwise 15sp black.
            if (!dropDown && item?.id == Int.MIN_VALUE) {
                setTextColor(ResourcesCompat.getColor(resources, R.color.colorMediumGray, null))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F)
            } else {
                setTextColor(Color.BLACK)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F)
            }
        }
        return view
    }
}
