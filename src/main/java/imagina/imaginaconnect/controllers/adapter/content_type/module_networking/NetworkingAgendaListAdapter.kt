/*
 * Binds each NetworkingAgenda item to one row of the agenda list layout, using the dataset, layout
 * and click listener held by DefaultRecyclerViewAdapter. Each bind looks up the row's views by id,
 * fills the image, title, category, begin date and location texts, loads three icons from URLs,
 * and then shows a status label in an optional color.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_networking

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.TextView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingAgenda
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView
import imagina.imaginaconnect.ressources.classes.URLImageView
import imagina.imaginaconnect.ressources.utils.DefaultRecyclerViewAdapter
import imagina.imaginaconnect.ressources.utils.DefaultViewHolder
import imagina.imaginaconnect.ressources.utils.OnItemClickListener

/**
 * Agenda Adapter to load and show all agenda
 */
class NetworkingAgendaListAdapter(
    dataset: MutableList<NetworkingAgenda>,
    listener: OnItemClickListener<NetworkingAgenda>
) : DefaultRecyclerViewAdapter<NetworkingAgenda>(dataset, R.layout.adapter_meeting_agenda_list, listener) {

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: DefaultViewHolder<NetworkingAgenda>, position: Int) {
        // The base adapter binds the row first, and then the agenda fields are written into its
        // views.
        super.onBindViewHolder(holder, position)

        // Get the agenda from position in the data set
        val agenda = getItemAt(position)

        // Set the data into the view
        holder.itemView.findViewById<CircleSmartImageView>(R.id.adapter_meeting_agenda_image).setImageUrl(agenda.image)

        //Set the title
        holder.itemView.findViewById<TextView>(R.id.adapter_meeting_agenda_name).text = agenda.title

        holder.itemView.findViewById<TextView>(R.id.adapter_meeting_agenda_text_category).text = agenda.categoryValue

        // Only the begin date is shown, as the display text the agenda already holds.
        holder.itemView.findViewById<TextView>(R.id.adapter_meeting_agenda_text_date).text = agenda.dateBeginValue

        holder.itemView.findViewById<TextView>(R.id.adapter_meeting_agenda_text_location).text = agenda.locationValue

        //Set the icons
        holder.itemView.findViewById<URLImageView>(R.id.adapter_meeting_agenda_icon_date).setImageUrl(agenda.dateBeginIcon)
        // The icons are URLs taken from the agenda item, so each row can show different artwork.
        holder.itemView.findViewById<URLImageView>(R.id.adapter_meeting_agenda_icon_category).setImageUrl(agenda.categoryIcon)
        holder.itemView.findViewById<URLImageView>(R.id.adapter_meeting_agenda_icon_location).setImageUrl(agenda.locationIcon)

        // Set status
        holder.itemView.findViewById<TextView>(R.id.adapter_meeting_agenda_status).run {
            this.text = agenda.statusLabel
            // A null or empty color skips parsing, so only a non-empty value reaches
            // Color.parseColor.
            if (!agenda.statusColor.isNullOrEmpty()) {
                // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB", for example
                // "#FF0000" for red, and throws IllegalArgumentException for text it cannot parse.
                this.setTextColor(Color.parseColor(agenda.statusColor))
            }
        }
    }
}
