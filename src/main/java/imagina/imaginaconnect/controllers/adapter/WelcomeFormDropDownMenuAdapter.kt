/*
 * Shows welcome-form propositions by title in a spinner. The closed field and the open list both
 * go through one row builder, which only differs by the drop-down flag.
 */
package imagina.imaginaconnect.controllers.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.content_type.WelcomeFormProposition

class WelcomeFormDropDownMenuAdapter(context: Context, list: List<WelcomeFormProposition>) :
	ArrayAdapter<WelcomeFormProposition>(context, R.layout.item_spinner_form, list) {
	
	override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
		return internalGetView(position, convertView, parent, true)
	}
	
	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		return internalGetView(position, convertView, parent, false)
	}
	
	private fun internalGetView(position: Int, convertView: View?, parent: ViewGroup, isDropDownView: Boolean): View {
		// A recycled row is reused as it is, so every style set below must be set again each time.
		val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_spinner_form, parent, false)
		val proposition = getItem(position)
		val textView = view.findViewById<TextView>(R.id.tvSpinner)
		// A null item leaves the title null, which empties the row.
		textView.text = proposition?.title
		if(isDropDownView) {
			textView.setBackgroundColor(Color.WHITE)
		}
		// The placeholder entry (id -1) is greyed out in the closed spinner
		if (proposition?.id == -1 && !isDropDownView) {
			val color = Color.parseColor("#AAAAAA")
			textView.setTextColor(color)
		} else {
			// Black is set again here because a recycled row may still carry the placeholder grey.
			textView.setTextColor(Color.BLACK)
		}
		
		return view
	}
}
