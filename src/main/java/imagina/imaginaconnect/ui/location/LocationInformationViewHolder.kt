/*
 * Binds one LocationInformation into a card row: its image, its title and a content text that
 * prefers overload over content. Address and web entries are shown in the link color and become
 * clickable, passing the entry to the selection callback. Every other type gets black text and no
 * click listener.
 */
package imagina.imaginaconnect.ui.location

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.location.LocationInformation
import imagina.imaginaconnect.models.entities.location.LocationInformationType
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.view_extension.loadImage

class LocationInformationViewHolder(
    rootLayout: View,
    private val onInformationSelected: (LocationInformation) -> Unit
) : RecyclerView.ViewHolder(rootLayout) {

    private val icon = rootLayout.findViewById<ImageView>(R.id.ivImageWikiInformation)
    private val title = rootLayout.findViewById<TextView>(R.id.tvTitleWikiInformation)
    private val content = rootLayout.findViewById<TextView>(R.id.tvContentWikiInformation)

    fun bind(information: LocationInformation) {
        icon.loadImage(information.image)
        title.text = information.title
        // If overload is not empty, it is shown instead of content; if it is empty, content is
        // shown.
        content.text = information.overload.ifEmpty { information.content }

        when (information.type) {
            LocationInformationType.ADDRESS,
            LocationInformationType.WEB -> {
                content.setTextColor(getCompatColor(R.color.link_color))
                itemView.setOnClickListener { onInformationSelected.invoke(information) }
            }

            else -> {
                content.setTextColor(Color.BLACK)
                // Clearing is needed because holders are recycled; without it, a row that once
                // showed a web entry would stay clickable.
                itemView.setOnClickListener(null)
            }
        }
    }
}
