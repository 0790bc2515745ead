/*
 * Binds each profile session to a row with its title and a smooth check box. The box's state is
 * written straight back into the session's isSelected, so the data list itself holds the user's
 * choices.
 */
package imagina.imaginaconnect.ui.module.networking.adapter

import android.widget.TextView
import cn.refactor.library.SmoothCheckBox
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.networking.NetworkingProfile
import imagina.imaginaconnect.ressources.utils.DefaultRecyclerViewAdapter
import imagina.imaginaconnect.ressources.utils.DefaultViewHolder

class NetworkingEditProfileSessionAdapter(dataSet: List<NetworkingProfile.Session>) :
    DefaultRecyclerViewAdapter<NetworkingProfile.Session>(dataSet, R.layout.adapter_edit_profile_session) {

    override fun onBindViewHolder(holder: DefaultViewHolder<NetworkingProfile.Session>, i: Int) {
        super.onBindViewHolder(holder, i)

        val session = getItemAt(i)

        val checkBox = holder.itemView.findViewById<SmoothCheckBox>(R.id.adapter_edit_profile_session_check_box)
        val textView = holder.itemView.findViewById<TextView>(R.id.adapter_edit_profile_session_text)
        textView.text = session.title
        // Rows are recycled, so the listener left from an earlier session is removed before the
        // state is set. This keeps the earlier session's flag from being changed by this bind.
        checkBox.setOnCheckedChangeListener(null)
        // Passing false skips the animation, so a rebound row shows its state at once.
        checkBox.setChecked(session.isSelected, false)
        checkBox.setOnCheckedChangeListener { _, isChecked -> session.isSelected = isChecked }

        // A tap on the title toggles the box with animation. The box's listener keeps
        // session.isSelected in step.
        textView.setOnClickListener {
            checkBox.setChecked(!checkBox.isChecked, true)
        }
    }
}
