/*
 * Shows a contact as a flat list of BadgeReader.Item entries, where each item's getType picks
 * between a section-header layout and a label/value layout. Hidden items stay in the list but are
 * collapsed to zero size, and every visible bind restores the layout params the holder was
 * inflated with.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_badge_reader;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.BadgeReader;

import java.util.List;

public class BadgeReaderContactAdapter extends RecyclerView.Adapter<BadgeReaderContactAdapter.ViewHolder> {

    private static final String TAG = "BadgeContactAdapter";
    /**
     * getType value that selects the part layout and the Part cast on bind; every other value is
     * treated as a Field.
     */
    private static final int TYPE_PART = 1;

    private final List<BadgeReader.Item> dataSet;

    public BadgeReaderContactAdapter(List<BadgeReader.Item> dataSet) {
        this.dataSet = dataSet;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(viewType == TYPE_PART ? R.layout.adapter_badge_reader_contact_part : R.layout.adapter_badge_reader_contact_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        BadgeReader.Item item = dataSet.get(position);
        if (item.isHidden()) {
            viewHolder.itemView.setVisibility(View.GONE);
            // Besides being GONE, the row gets 0 by 0 params so it reserves no space between its
            // neighbours.
            viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        } else {
            viewHolder.itemView.setVisibility(View.VISIBLE);
            // A fresh copy of the inflated params is set on each visible bind, which undoes a 0 by
            // 0 size left by an earlier hidden item and drops an extra bottom margin left by an
            // earlier last-row bind.
            viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(viewHolder.defaultParams));
            if (viewHolder.getItemViewType() == TYPE_PART) {
                BadgeReader.Part part = (BadgeReader.Part) item;
                Log.w(TAG, "Part: " + part.isHidden() + ", title: " + part.getTitle());
                TextView tvTitle = viewHolder.itemView.findViewById(R.id.adapter_badge_reader_edit_contact_part_title);
                tvTitle.setText(part.getTitle());
            } else {
                BadgeReader.Field field = (BadgeReader.Field) item;
                TextView tvLabel = viewHolder.itemView.findViewById(R.id.item_badge_reader_contact_label);
                TextView tvValue = viewHolder.itemView.findViewById(R.id.item_badge_reader_contact_value);

                tvLabel.setText(field.getLabel());
                tvValue.setText(field.getValue());

                // Only the final row gets default_margin added below it, e.g. with 10 items the
                // row at position 9.
                if (position == getItemCount() - 1) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
                    params.bottomMargin = (int) viewHolder.itemView.getResources().getDimension(R.dimen.default_margin);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        return dataSet.get(position).getType();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final RecyclerView.LayoutParams defaultParams;

        public ViewHolder(View view) {
            super(view);
            // Inflating with the RecyclerView as parent gives the view RecyclerView.LayoutParams,
            // which this cast needs; the copy is kept so later binds can reset to it.
            defaultParams = new RecyclerView.LayoutParams((RecyclerView.LayoutParams) view.getLayoutParams());
        }
    }
}
