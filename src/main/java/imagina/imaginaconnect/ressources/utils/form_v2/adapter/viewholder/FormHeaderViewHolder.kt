/*
 * Header row that shows the form's description text in a card-styled TextView.
 */
package imagina.imaginaconnect.ressources.utils.form_v2.adapter.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground

class FormHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val tvDescription: TextView = view.findViewById(R.id.item_form_header_tv_description)
    init {
        // The card background is applied once at creation with zero elevation, so bind only has to
        // replace the text.
        tvDescription.applyCardBackground(elevation = 0f)
    }

    fun bind(description: String) {
        tvDescription.text = description
    }
}
