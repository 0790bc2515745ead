/*
 * Section title row that shows a form part's title and holds no listener or other state.
 */
package imagina.imaginaconnect.ressources.utils.form_v2.adapter.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.utils.form_v2.adapter.entity.UIFormItem

class FormPartViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val tvPart: TextView = view.findViewById(R.id.item_form_part_title)

    fun bind(part: UIFormItem.UIFormPart) {
        tvPart.text = part.title
    }
}
