// Stand-in for the chatkit class DialogsListAdapter: one row per conversation, inflated from the given layout, whose
// views named dialogAvatar, dialogName, dialogLastMessage, dialogDate and dialogUnreadBubble it fills.
package com.stfalcon.chatkit.dialogs;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.List;

public class DialogsListAdapter<DIALOG extends IDialog> extends RecyclerView.Adapter<DialogsListAdapter.BaseDialogViewHolder> {

    public interface OnDialogClickListener<DIALOG extends IDialog> {
        void onDialogClick(DIALOG dialog);
    }

    protected final List<DIALOG> items = new ArrayList<>();
    private final int itemLayoutId;
    private final ImageLoader imageLoader;
    private DateFormatter.Formatter datesFormatter;
    private OnDialogClickListener<DIALOG> onDialogClickListener;

    public DialogsListAdapter(int itemLayoutId, ImageLoader imageLoader) {
        this.itemLayoutId = itemLayoutId;
        this.imageLoader = imageLoader;
    }

    public void addItems(List<DIALOG> dialogs) {
        int start = items.size();
        items.addAll(dialogs);
        notifyItemRangeInserted(start, dialogs.size());
    }

    public int getDialogPosition(DIALOG dialog) {
        return items.indexOf(dialog);
    }

    public void setDatesFormatter(DateFormatter.Formatter datesFormatter) {
        this.datesFormatter = datesFormatter;
    }

    public void setOnDialogClickListener(OnDialogClickListener<DIALOG> listener) {
        onDialogClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public BaseDialogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseDialogViewHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseDialogViewHolder holder, int position) {
        DIALOG dialog = items.get(position);
        TextView name = holder.find("dialogName");
        if (name != null) name.setText(dialog.getDialogName());
        ImageView avatar = holder.find("dialogAvatar");
        if (avatar != null && imageLoader != null) imageLoader.loadImage(avatar, dialog.getDialogPhoto(), null);
        IMessage last = dialog.getLastMessage();
        TextView lastMessage = holder.find("dialogLastMessage");
        if (lastMessage != null) {
            lastMessage.setText(last != null ? last.getText() : null);
            // The typeface is always reset to plain, even for unread dialogs, whereas chatkit can
            // give unread rows' text a different style through its dialog styles.
            lastMessage.setTypeface(Typeface.DEFAULT);
        }
        TextView date = holder.find("dialogDate");
        if (date != null) {
            date.setText(last == null || last.getCreatedAt() == null ? null : datesFormatter != null
                    ? datesFormatter.format(last.getCreatedAt()) : DateFormatter.format(last.getCreatedAt(), DateFormatter.Template.TIME));
        }
        TextView bubble = holder.find("dialogUnreadBubble");
        if (bubble != null) {
            bubble.setText(String.valueOf(dialog.getUnreadCount()));
            bubble.setVisibility(dialog.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            if (onDialogClickListener != null) onDialogClickListener.onDialogClick(dialog);
        });
    }

    public static class BaseDialogViewHolder extends RecyclerView.ViewHolder {

        public BaseDialogViewHolder(View itemView) {
            super(itemView);
        }

        @SuppressWarnings("unchecked")
        <V extends View> V find(String idName) {
            int id = itemView.getResources().getIdentifier(idName, "id", itemView.getContext().getPackageName());
            return id == 0 ? null : (V) itemView.findViewById(id);
        }
    }
}
