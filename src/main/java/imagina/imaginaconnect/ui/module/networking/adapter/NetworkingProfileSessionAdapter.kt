/*
 * Lists a networking profile's sessions in a RecyclerView, inflating the meeting-profile session
 * row layout for each entry and writing the session title into its text view.
 */
package imagina.imaginaconnect.ui.module.networking.adapter

import android.widget.TextView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.networking.NetworkingProfile
import imagina.imaginaconnect.ressources.utils.DefaultRecyclerViewAdapter
import imagina.imaginaconnect.ressources.utils.DefaultViewHolder

class NetworkingProfileSessionAdapter(dataSet: List<NetworkingProfile.Session>) : DefaultRecyclerViewAdapter<NetworkingProfile.Session>(dataSet, R.layout.adapter_meeting_profile_session) {

    override fun onBindViewHolder(holder: DefaultViewHolder<NetworkingProfile.Session>, position: Int) {
        // The base binding runs first, so the title is written after whatever the parent binds.
        super.onBindViewHolder(holder, position)
        val item = getItemAt(position)
        holder.itemView.findViewById<TextView>(R.id.adapter_meeting_profile_session_text).text = item.title
    }
}
