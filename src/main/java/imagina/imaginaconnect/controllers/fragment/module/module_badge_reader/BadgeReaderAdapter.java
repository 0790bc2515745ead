/*
 * Binds badge-reader contacts into rows of the item_badge_reader layout, on top of
 * DefaultRecyclerViewAdapter, which receives the list and the click listener from the constructor.
 * A null entry in the list is allowed and yields a row that keeps its space but shows nothing.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_badge_reader;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.BadgeReader;
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView;
import imagina.imaginaconnect.ressources.utils.DefaultRecyclerViewAdapter;
import imagina.imaginaconnect.ressources.utils.DefaultViewHolder;
import imagina.imaginaconnect.ressources.utils.OnItemClickListener;

import java.util.List;

public class BadgeReaderAdapter extends DefaultRecyclerViewAdapter<BadgeReader.Contact> {
    public BadgeReaderAdapter(List<BadgeReader.Contact> dataSet, OnItemClickListener<BadgeReader.Contact> listener) {
        super(dataSet, R.layout.item_badge_reader, listener);

    }

    @Override
    public void onBindViewHolder(@NonNull DefaultViewHolder<BadgeReader.Contact> holder, int position) {
        BadgeReader.Contact contact = getItemAt(position);

        TextView tvTitle = holder.itemView.findViewById(R.id.item_badge_reader_title);
        TextView tvOrganization = holder.itemView.findViewById(R.id.item_badge_reader_organization);
        TextView tvPosition = holder.itemView.findViewById(R.id.item_badge_reader_position);
        CircleSmartImageView circleSmartImageView = holder.itemView.findViewById(R.id.item_badge_reader_image);

        // Only non-null contacts go through the base binding and get their texts and image; a null
        // entry is made INVISIBLE rather than GONE, so the row still takes up its height in the
        // list.
        if (contact != null) {
            super.onBindViewHolder(holder, position);

            tvTitle.setText(contact.title);
            tvOrganization.setText(contact.organization);
            tvPosition.setText(contact.position);
            circleSmartImageView.setImageUrl(contact.image);

            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setVisibility(View.INVISIBLE);
        }
    }
}
