/*
 * Binds one WikiInformation row: an icon, a title and clickable content text whose colour shows
 * whether the entry has a defined type.
 */
package imagina.imaginaconnect.ui.module.wiki.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.wiki.WikiInformation
import imagina.imaginaconnect.models.entities.module.wiki.WikiInformationType
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.view_extension.loadImage

class WikiInformationViewHolder(
    view: View,
    private val onActionPerformed: (WikiAction) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val ivIcon = view.findViewById<ImageView>(R.id.ivImageWikiInformation)
    private val tvTitle = view.findViewById<TextView>(R.id.tvTitleWikiInformation)
    private val tvContent = view.findViewById<TextView>(R.id.tvContentWikiInformation)

    fun bind(information: WikiInformation) {
        ivIcon.loadImage(information.image)
        tvTitle.text = information.title
        // The overload text is shown when it is non-empty; otherwise the content is shown.
        tvContent.text = information.overload.ifEmpty { information.content }

        // Only the content text is clickable. The listener is replaced on each bind so it reports
        // the current item.
        tvContent.setOnClickListener {
            onActionPerformed(WikiAction.WikiInformationClickAction(information))
        }

        // Both branches set a colour so a recycled view never keeps the link colour of a previous
        // typed entry.
        tvContent.setTextColor(
            if (information.type != WikiInformationType.NOT_DEFINED) {
                getCompatColor(R.color.link_color)
            } else {
                Color.BLACK
            }
        )
    }
}
