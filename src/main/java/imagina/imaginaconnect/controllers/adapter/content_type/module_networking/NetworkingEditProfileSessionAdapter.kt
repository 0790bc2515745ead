package imagina.imaginaconnect.controllers.adapter.content_type.module_networking

import android.widget.TextView

import cn.refactor.library.SmoothCheckBox

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.content_type.module_networking.NetworkingProfile
import imagina.imaginaconnect.ressources.utils.DefaultRecyclerViewAdapter
import imagina.imaginaconnect.ressources.utils.DefaultViewHolder

/**
 * Adapter to load all profile session and edit it
 */
class NetworkingEditProfileSessionAdapter(dataSet: MutableList<NetworkingProfile.Session>)
    : DefaultRecyclerViewAdapter<NetworkingProfile.Session>(dataSet, R.layout.adapter_edit_profile_session) {

    /**
     * Rows are recycled, so the checked state is reapplied from session.isSelected on every bind,
     * without animation so a reused row does not play a toggle.
     */
    override fun onBindViewHolder(holder: DefaultViewHolder<NetworkingProfile.Session>, position: Int) {
        super.onBindViewHolder(holder, position)

        // Get the session from position in the data set
        val session = getItemAt(position)

        // Set the data into the view
        val checkBox = holder.itemView.findViewById(R.id.adapter_edit_profile_session_check_box) as SmoothCheckBox

        val text = holder.itemView.findViewById(R.id.adapter_edit_profile_session_text) as TextView

        // Set the title
        text.text = session.title

        // Keep the session in sync with the checkbox state
        checkBox.setOnCheckedChangeListener { _, isChecked -> session.isSelected = isChecked }

        // Set the selected state
        checkBox.setChecked(session.isSelected, false)

        // Set listener to the text and change the checkbox state when we click on it
        text.setOnClickListener {
            // Tapping the title toggles the box like a tap on the box itself, this time animated.
            checkBox.setChecked(!checkBox.isChecked, true)
        }
    }
}
