/*
 * Shows a part's title row. The TextView is found once when the holder is built, so each bind only
 * replaces its text with the part's title.
 */
package imagina.imaginaconnect.ui.module.dynamic.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.dynamic.DynamicPart

class DynamicPartViewHolder(
    view: View
): RecyclerView.ViewHolder(view) {

    private val tvPart : TextView

    init {
        tvPart      = view.findViewById(R.id.item_dynamic_part_title)
    }

    fun bind(part: DynamicPart) {
        tvPart.text = part.title
    }
}
