package imagina.imaginaconnect.controllers.fragment.module.module_map_v3

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.setVisibility

class DescriptionViewHolder(view: View): RecyclerView.ViewHolder(view) {
    // -- Properties -- //
    private val tvTitle: TextView = view.findViewById(R.id.item_map_legend_description_title)
    private val tvDescription: TextView = view.findViewById(R.id.item_map_legend_description)

    // -- Methods -- //
    /**
     * Initialize the View with a description
     * @param description The description object in order to initialize the current view
     */
    fun bind(description: String) {
        // Both views are made visible on every bind. Only the description text is set, and the
        // title keeps its layout text.
        tvTitle.setVisibility(visible = true)
        tvDescription.setVisibility(visible = true)
        tvDescription.text = description
    }
}
