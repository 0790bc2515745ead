/*
 * Binds a sent text message in the chat list: after ChatKit's own binding, it sets the sender's
 * avatar URL, the text and the send time.
 */
package imagina.imaginaconnect.controllers.fragment.profile.chat;

import android.view.View;
import android.widget.TextView;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.DateFormatter;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.profile_chat.ChatMessage;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;

public class OutcomingTextMessageHolder extends MessageHolders.OutcomingTextMessageViewHolder<ChatMessage> {

    public OutcomingTextMessageHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(ChatMessage message) {
        // The base binding runs first, so the fields set below overwrite it. The avatar comes from
        // the message's user, which for sent messages is the local user. The time uses ChatKit's
        // TIME template.
        super.onBind(message);
        ((CircleSmartImageView)itemView.findViewById(R.id.messageUserAvatar))
                .setImageUrl(message.getUser().getAvatar());
        ((TextView) itemView.findViewById(R.id.messageText)).setText(message.getText());
        ((TextView) itemView.findViewById(R.id.messageTime))
                .setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
    }
}
