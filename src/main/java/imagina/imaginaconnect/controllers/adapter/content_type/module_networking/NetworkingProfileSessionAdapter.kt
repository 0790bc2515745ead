/*
 * Binds each profile session to a row of adapter_meeting_profile_session, showing only the
 * session's title; the data set and view holders come from DefaultRecyclerViewAdapter.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_networking

import android.widget.TextView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingProfile
import imagina.imaginaconnect.ressources.utils.DefaultRecyclerViewAdapter
import imagina.imaginaconnect.ressources.utils.DefaultViewHolder

class NetworkingProfileSessionAdapter(dataSet: MutableList<NetworkingProfile.Session>) :
    DefaultRecyclerViewAdapter<NetworkingProfile.Session>(
        dataSet,
        R.layout.adapter_meeting_profile_session
    ) {

    /**
     * The base binding runs first, then the title text view is looked up again on each bind and
     * set to the session at this position.
     */
    override fun onBindViewHolder(holder: DefaultViewHolder<NetworkingProfile.Session>, position: Int) {
        super.onBindViewHolder(holder, position)
        val session = getItemAt(position)
        val textView = holder.itemView.findViewById<TextView>(R.id.adapter_meeting_profile_session_text)
        textView.text = session.title
    }
}
