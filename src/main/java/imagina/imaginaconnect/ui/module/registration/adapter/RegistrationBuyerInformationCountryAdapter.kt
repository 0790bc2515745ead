/*
 * Feeds CountryProposal titles to a spinner. The closed view and each drop-down row both go
 * through one helper, which paints drop-down rows white and greys the id 0 entry only in the
 * closed view.
 */
package imagina.imaginaconnect.ui.module.registration.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import imagina.imaginaconnect.R

class RegistrationBuyerInformationCountryAdapter(
    context: Context,
    dataSet: List<RegistrationFormAdapter.CountryProposal>
) :
    ArrayAdapter<RegistrationFormAdapter.CountryProposal>(context, R.layout.item_spinner_form, dataSet) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getViewInternal(position, convertView, parent, false)
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return getViewInternal(position, convertView, parent, true)
    }

    private fun getViewInternal(position: Int, convertView: View?, parent: ViewGroup, fromDropDown: Boolean): View {
        // Reuses the recycled row when given, otherwise inflates the same layout passed to the
        // superclass.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_spinner_form, parent, false)

        // A null item leaves the text empty and falls to black below.
        val item = getItem(position)

        val textView = view.findViewById<TextView>(R.id.tvSpinner)
        textView.text = item?.title
        // The closed view never sets a background here and keeps the layout's own.
        if (fromDropDown) textView.setBackgroundColor(Color.WHITE)

        // The placeholder entry (id 0) is greyed out in the closed spinner
        if (fromDropDown || item == null || item.id != 0) {
            textView.setTextColor(Color.BLACK)
        } else {
            textView.setTextColor(Color.parseColor("#AAAAAA"))
        }

        return view
    }
}
