/*
 * Shows one part content row. The TextView is found once at construction, and each bind passes the
 * content's value to setupHtmlText, replacing what a recycled row held.
 */
package imagina.imaginaconnect.ui.module.dynamic.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.dynamic.DynamicPartContent
import imagina.imaginaconnect.ressources.setupHtmlText

class DynamicPartContentViewHolder(
    view: View
): RecyclerView.ViewHolder(view) {

    private val tvContent : TextView

    init {
        tvContent   = view.findViewById(R.id.item_dynamic_part_content_value)
    }

    fun bind(content: DynamicPartContent) {
        tvContent.setupHtmlText(content.value)
    }
}
