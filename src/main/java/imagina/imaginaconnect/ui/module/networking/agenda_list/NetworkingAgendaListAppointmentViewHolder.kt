/*
 * Shows one networking agenda appointment as a card with a date, a circular image, a title and a
 * location with its icon. The main color is applied once, at construction: it colors the date text
 * and tints the date's rounded background at 0.1 alpha. After that, bind fills the fields and sets
 * the click handler for each item it is given.
 */
package imagina.imaginaconnect.ui.module.networking.agenda_list

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.networking.NetworkingAgenda
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.setAlpha
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImage
import imagina.imaginaconnect.ui.common.view_extension.loadImageAsCircle

class NetworkingAgendaListAppointmentViewHolder(view: View, mainColor: Int, private val onAgendaSelected: (NetworkingAgenda) -> Unit) : RecyclerView.ViewHolder(view) {
    private val tvDate: TextView = view.findViewById(R.id.item_networking_agenda_list_appointment_date)
    private val ivImage: ImageView = view.findViewById(R.id.item_networking_agenda_list_appointment_image)
    private val tvParticipant: TextView = view.findViewById(R.id.item_networking_agenda_list_appointment_participant)
    private val ivLocation: ImageView = view.findViewById(R.id.item_networking_agenda_list_appointment_icon)
    private val tvLocation: TextView = view.findViewById(R.id.item_networking_agenda_list_appointment_location)

    /**
     * This styling depends only on the color passed in, so it runs once per holder rather than on
     * every bind.
     */
    init {
        itemView.applyCardBackground()
        tvDate.applyRoundBackground(getDimension(R.dimen.small_corner_radius), mainColor.setAlpha(0.1f))
        tvDate.setTextColor(mainColor)
    }

    fun bind(agenda: NetworkingAgenda) {
        // The listener is reassigned on every bind so a recycled holder reports the agenda it
        // currently shows, not one it showed earlier.
        itemView.setOnClickListener { onAgendaSelected(agenda) }

        tvDate.text = agenda.dateBeginValue
        ivImage.loadImageAsCircle(agenda.image)
        tvParticipant.text = agenda.title
        tvLocation.text = agenda.locationValue
        ivLocation.loadImage(agenda.locationIcon)
    }
}
