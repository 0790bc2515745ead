// Stand-in for the chatkit class MessageHolders: which view holder class and layout show incoming and outgoing text
// messages (the stand-in ships no layouts of its own, so both are set by the app), and the base holders the app
// extends (their own bind fills the views named messageText and messageTime).
package com.stfalcon.chatkit.messages;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

public class MessageHolders {

    Class<? extends BaseMessageViewHolder<? extends IMessage>> incomingHolder;
    Class<? extends BaseMessageViewHolder<? extends IMessage>> outcomingHolder;
    int incomingLayout;
    int outcomingLayout;

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout) {
        incomingHolder = holder;
        incomingLayout = layout;
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder<? extends IMessage>> holder, int layout) {
        outcomingHolder = holder;
        outcomingLayout = layout;
        return this;
    }

    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {

        protected final Object payload;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        public abstract void onBind(MESSAGE message);

        protected void bindText(MESSAGE message) {
            TextView text = find("messageText");
            if (text != null) text.setText(message.getText());
            TextView time = find("messageTime");
            if (time != null) time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
        }

        @SuppressWarnings("unchecked")
        private <V extends View> V find(String idName) {
            int id = itemView.getResources().getIdentifier(idName, "id", itemView.getContext().getPackageName());
            return id == 0 ? null : (V) itemView.findViewById(id);
        }
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }

        @Override
        public void onBind(MESSAGE message) {
            // Only the text and time are filled; chatkit's incoming text holder also loads the
            // sender's avatar through its ImageLoader.
            bindText(message);
        }
    }

    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }

        @Override
        public void onBind(MESSAGE message) {
            bindText(message);
        }
    }
}
