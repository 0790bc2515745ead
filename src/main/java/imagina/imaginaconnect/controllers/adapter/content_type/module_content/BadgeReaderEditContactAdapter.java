/*
 * Shows an editable contact form in a RecyclerView, built from a list of BadgeReader items that
 * are either section titles or editable fields. getItemViewType passes each item's own type to
 * onCreateViewHolder, which inflates a title row for type 1 and a field row for any other type.
 * onBindViewHolder then casts the item to Part or Field to match the holder. Typing in a field
 * writes the text straight back into the matching Field in the shared list, so the list returned
 * by getDataSet carries the user's edits.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_content;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.BadgeReader;

import java.util.List;

import org.droidparts.widget.ClearableEditText;

public class BadgeReaderEditContactAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is kept as passed in, and field holders write edits into its items, so it also
     * serves as the form's result.
     */
    private final List<BadgeReader.Item> dataSet;

    public BadgeReaderEditContactAdapter(List<BadgeReader.Item> dataset) {
        this.dataSet = dataset;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // View type 1 is a section title
        if (viewType == 1) {
            return new PartViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.adapter_badge_reader_contact_part, parent, false));
        } else {
            return new FieldViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.adapter_badge_reader_edit_contact_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Rows are recycled, so the margin is set on every bind. The last row (position size - 1,
        // e.g. row 4 of 5) gets the last_row_item_fab dimension, and every other row is reset to 0
        // so a former last row loses its gap. The cast assumes the row's layout params support
        // margins.
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
        if ( position == getItemCount() - 1){
            marginParams.bottomMargin = (int) holder.itemView.getResources().getDimension(R.dimen.last_row_item_fab);
        }else {
            marginParams.bottomMargin = 0;
        }

        BadgeReader.Item item = dataSet.get(position);

        // These casts rely on getItemViewType: an item of type 1 must be a Part, and any other
        // item must be a Field, or a ClassCastException follows.
        if (holder instanceof PartViewHolder){
            ((PartViewHolder) holder).bind((BadgeReader.Part)item);
        } else if (holder instanceof FieldViewHolder){
            ((FieldViewHolder) holder).bind((BadgeReader.Field)item);
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type code chooses the holder, with 1 meaning a section title.
        return dataSet.get(position).getType();
    }

    public List<BadgeReader.Item> getDataSet() {
        return dataSet;
    }

    static class PartViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvPart;

        PartViewHolder(View itemView) {
            super(itemView);
            tvPart = itemView.findViewById(R.id.adapter_badge_reader_edit_contact_part_title);
        }

        void bind(BadgeReader.Part part) {
            tvPart.setText(part.getTitle());
        }
    }

    class FieldViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvField;
        private final ClearableEditText etField;

        FieldViewHolder(View itemView) {
            super(itemView);
            tvField = itemView.findViewById(R.id.adapter_badge_reader_edit_contact_text);
            etField = itemView.findViewById(R.id.adapter_badge_reader_edit_contact_field);
            // The watcher is attached once per holder rather than on each bind, so recycled rows
            // never stack listeners.
            etField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Looks up the item by the holder's current position, so a recycled row writes
                    // into the item it is bound to now. The setText call in bind also triggers
                    // this, which writes the field's own value back to it.
                    BadgeReader.Item item = dataSet.get(getAdapterPosition());
                    if (item instanceof BadgeReader.Field){
                        ((BadgeReader.Field) item).setValue(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        /**
         * Input type, gravity and line count are reset on every bind because a row can be reused
         * for a different field type. "email" gives an email keyboard on one line. "textarea"
         * gives five top-aligned, multi-line lines with sentence capitals. "text" or any unknown
         * type gives one line with sentence capitals.
         */
        void bind(BadgeReader.Field field) {
            tvField.setText(field.getLabel());
            etField.setText(field.getValue());
            etField.setHint(field.getLabel());
            int line = 1;
            switch (field.getFieldType()){
                case "email":
                    etField.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    etField.setGravity(Gravity.START);
                    break;
                case "textarea":
                    etField.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                            | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    etField.setGravity(Gravity.TOP | Gravity.START);
                    line = 5;
                    break;
                case "text":
                default:
                    etField.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    etField.setGravity(Gravity.START);
            }

            etField.setLines(line);
        }
    }
}
