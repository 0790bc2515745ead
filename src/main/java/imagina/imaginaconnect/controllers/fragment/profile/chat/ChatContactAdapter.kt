/*
 * Binds each ChatUser into a contact row: the avatar URL goes to a circular image view and the
 * name to a text view. The item list, the row layout and the click listener are passed to the base
 * adapter.
 */
package imagina.imaginaconnect.controllers.fragment.profile.chat

import android.widget.TextView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.profile_chat.ChatUser
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView
import imagina.imaginaconnect.ressources.utils.DefaultRecyclerViewAdapter
import imagina.imaginaconnect.ressources.utils.DefaultViewHolder
import imagina.imaginaconnect.ressources.utils.OnItemClickListener

class ChatContactAdapter(chatUsers: List<ChatUser>, listener: OnItemClickListener<ChatUser>) : DefaultRecyclerViewAdapter<ChatUser>(chatUsers, R.layout.item_profile_chat_contact, listener)
{
    override fun onBindViewHolder(defaultViewHolder: DefaultViewHolder<ChatUser>, position: Int)
    {
        super.onBindViewHolder(defaultViewHolder, position)
        val item = getItemAt(position)

        // The views are looked up on every bind rather than kept in the holder.
        val photo = defaultViewHolder.itemView.findViewById<CircleSmartImageView>(R.id.contactPhoto)
        val name = defaultViewHolder.itemView.findViewById<TextView>(R.id.contactName)

        photo.setImageUrl(item.avatar)
        name.text = item.name
    }
}
