/*
 * Binds a list of levels to buttons and highlights the one matching the current selection. An
 * entry whose id is Integer.MAX_VALUE is drawn with the centre-button layout and keeps its own
 * text. Clicks go to the listener with the level and its view. On the first bind of a level marked
 * selected, the adapter clicks it programmatically once. Enabled item views are collected into a
 * list that callers read through getViews.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.content_type.module_map.LevelEntity;
import imagina.imaginaconnect.ressources.Tools;

import java.util.ArrayList;
import java.util.List;

public class MapAdapter extends RecyclerView.Adapter<MapAdapter.ViewHolder> {
    private static final int LEVEL_BUTTON_TYPE = 1;
    private static final int CENTER_BUTTON_TYPE = 2;

    /**
     * Grows on every bind of a non-empty item. Nothing here removes entries, so a recycled view
     * can appear more than once.
     */
    private List<View> views = new ArrayList<>();
    /**
     * Makes sure the automatic click for the initially selected level fires only once for the
     * adapter's lifetime.
     */
    private boolean firstSelect = true;

    private LevelEntity currentSelectedLevel;
    private Context context;
    private List<LevelEntity> dataSet;
    private OnLevelSelectedListener listener;

    public MapAdapter(Context context, List<LevelEntity> dataSet, OnLevelSelectedListener listener) {
        this.context = context;
        this.dataSet = dataSet;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {

        int layoutId = R.layout.adapter_map;

        // Any type other than LEVEL_BUTTON_TYPE, which here is only CENTER_BUTTON_TYPE, uses the
        // centre-button layout.
        if (viewType != LEVEL_BUTTON_TYPE)
            layoutId = R.layout.adapter_map_button_center;

        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        LevelEntity entity = dataSet.get(position);
        // The click listener is attached before the auto-click further down, so that click reaches
        // the listener. Without a listener nothing is attached.
        if (listener != null) holder.bind(entity, listener);

        // Resets the rounded white background on each bind so that the tints below start from the
        // same base on recycled views.
        Tools.roundBackgroundCorner(holder.itemView, Color.WHITE, context.getResources().getDimension(R.dimen.default_button_radius));

        // Levels are matched by id, not by reference, so a new object with the same id still shows
        // as selected.
        if (currentSelectedLevel != null && currentSelectedLevel.getId() == entity.getId()) {
            Tools.setTint(holder.itemView.getBackground(), context.getResources().getColor(R.color.colorBlueMedium));
            if (holder.itemView instanceof Button)
                ((Button) holder.itemView).setTextColor(Color.WHITE);
        } else {
            Tools.setTint(holder.itemView.getBackground(), Color.WHITE);
            // Restores the colours captured when the holder was created, undoing the white text
            // from a previous selected bind.
            if (holder.itemView instanceof Button && holder.defaultTextColors != null)
                ((Button) holder.itemView).setTextColor(holder.defaultTextColors);
        }

        LevelEntity item = dataSet.get(position);

        // The cast to Button is done only for ordinary levels. The centre entry keeps the text and
        // tag from its layout.
        if (item.getId() != Integer.MAX_VALUE) {
            ((Button) holder.itemView).setText(item.getValue());
            holder.itemView.setTag(item.getId());
        }

        // Empty levels are disabled and given a translucent tint that overrides the selection tint
        // above. They are also left out of the views list.
        if (item.isEmpty()) {
            holder.itemView.setEnabled(false);
            Tools.setTint(holder.itemView.getBackground(), context.getResources().getColor(R.color.colorWhiteTransparency));
        } else {
            holder.itemView.setEnabled(true);
            views.add(holder.itemView);
        }

        // Only the first bound item that is marked selected gets the click. After that,
        // firstSelect stays false.
        if (firstSelect) {
            if (item.isSelected()) {
                holder.itemView.performClick();
                firstSelect = false;
            }
        }
    }

    public List<View> getViews() {
        return views;
    }

    @Override
    public int getItemViewType(int position) {
        // Integer.MAX_VALUE works as the marker id for the centre button.
        return dataSet.get(position).getId() == Integer.MAX_VALUE ? CENTER_BUTTON_TYPE : LEVEL_BUTTON_TYPE;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Neither add method notifies the adapter, so the caller has to trigger a refresh.
     */
    public void addAll(List<LevelEntity> levels) {
        dataSet.addAll(levels);
    }

    public void add(LevelEntity levels) {
        dataSet.add(levels);
    }

    /**
     * Only stores the level. Highlighting changes when items are rebound.
     */
    public void setCurrentSelectedLevel(LevelEntity currentSelectedLevel) {
        this.currentSelectedLevel = currentSelectedLevel;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ColorStateList defaultTextColors;

        ViewHolder(View v) {
            super(v);
            // Non-Button views leave defaultTextColors null, which onBindViewHolder checks before
            // restoring it.
            if (v instanceof Button) defaultTextColors = ((Button) v).getTextColors();
        }

        void bind(final LevelEntity object, final OnLevelSelectedListener listener) {
            itemView.setOnClickListener(view -> listener.onLevelSelected(object, itemView));
        }
    }

    public interface OnLevelSelectedListener {
        void onLevelSelected(LevelEntity object, View view);
    }
}
