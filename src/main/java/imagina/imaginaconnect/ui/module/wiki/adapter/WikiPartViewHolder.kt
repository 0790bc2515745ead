/*
 * Shows a WikiPart heading by writing its string into the single title TextView of the
 * item_wiki_part layout.
 */
package imagina.imaginaconnect.ui.module.wiki.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R

class WikiPartViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val tvTitle = view.findViewById<TextView>(R.id.item_wiki_part_title)

    fun bind(part: WikiPart) {
        tvTitle.text = part.value
    }
}
