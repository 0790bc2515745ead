/*
 * Shows vote answers as checkbox rows and tracks which are selected, with maxAnswer setting the
 * rule: 0 for unlimited, 1 for a single choice that replaces the previous one, and any higher
 * value as a cap. Each bind restores the row's checked and enabled state from selectedAnswer, then
 * attaches onChecked. onChecked updates the selection, notifies the listener, and for caps above 1
 * disables unchecked rows once the cap is reached. Tapping anywhere on a row toggles its checkbox,
 * which runs the same path.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_content;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.refactor.library.SmoothCheckBox;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.content_type.module_content.InteractivityAnimationVote;
import imagina.imaginaconnect.ressources.utils.DefaultRecyclerViewAdapter;
import imagina.imaginaconnect.ressources.utils.DefaultViewHolder;

import java.util.ArrayList;
import java.util.List;

public class InteractivityAnimationVoteAdapter extends DefaultRecyclerViewAdapter<InteractivityAnimationVote.Item> {
    private int maxAnswer;
    /**
     * Holds the chosen items in the order they were selected; contains and remove depend on the
     * items' equals.
     */
    private List<InteractivityAnimationVote.Item> selectedAnswer = new ArrayList<>();
    /**
     * Checkbox of the current single choice, used only when maxAnswer is 1 so it can be unchecked
     * when another row is chosen.
     */
    private SmoothCheckBox lastItemSelected;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Each bind appends the row view, so the list can hold the same view more than once;
     * enableOrDisableUnselectedCheckbox walks every entry.
     */
    private List<View> views = new ArrayList<>();

    public InteractivityAnimationVoteAdapter(List<InteractivityAnimationVote.Item> dataset, int maxAnswer) {
        super(dataset, R.layout.item_interactivity_animation);
        this.maxAnswer = maxAnswer;
    }

    @Override
    public void onBindViewHolder(@NonNull DefaultViewHolder<InteractivityAnimationVote.Item> holder, int position) {
        super.onBindViewHolder(holder, position);

        View view = holder.itemView;
        InteractivityAnimationVote.Item actualItem = getItemAt(position);

        TextView tvCheckboxTitle = view.findViewById(R.id.animationCheckBoxTitle);
        tvCheckboxTitle.setText(actualItem.title);
        SmoothCheckBox checkBox = view.findViewById(R.id.animationCheckBox);

        // Restore this item's state on the possibly recycled row without running onChecked.
        checkBox.setOnCheckedChangeListener(null);
        boolean isSelected = selectedAnswer.contains(actualItem);
        checkBox.setChecked(isSelected);
        // A row stays enabled if it is selected, if there is no cap above 1, or if the cap is not
        // yet reached. For example, with maxAnswer 3 and three answers selected, only those three
        // rows stay enabled.
        boolean isEnabled = isSelected || maxAnswer <= 1 || selectedAnswer.size() < maxAnswer;
        checkBox.setEnabled(isEnabled);
        view.setEnabled(isEnabled);
        if (isSelected && maxAnswer == 1) {
            lastItemSelected = checkBox;
        }

        views.add(view);

        // The listener captures the bound position, and onChecked reads the item from that
        // position.
        checkBox.setOnCheckedChangeListener((checkBox1, isChecked) -> onChecked(checkBox1, position));

        // The animated setChecked fires the checked listener just as a direct tap on the checkbox
        // does.
        holder.itemView.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked(), true));
    }

    private void onChecked(SmoothCheckBox checkBox, int position) {
        InteractivityAnimationVote.Item actualItem = getItemAt(position);

        switch (maxAnswer) {
            // The user can select unlimited item.
            case 0:
                if (checkBox.isChecked()) {
                    selectAnswer(getItemAt(position), false);
                    callListener(true);
                } else {
                    unSelectAnswer(actualItem);
                    callListener(false);
                }
                break;
            // The user can select just one answer.
            case 1:
                if (checkBox.isChecked()) {
                    // Unchecking the previous box with its listener attached re-enters onChecked
                    // for that row, which removes its item and reports false. selectAnswer with
                    // true then clears anything left before adding the new item.
                    if (lastItemSelected != null && lastItemSelected != checkBox && lastItemSelected.isChecked()) {
                        lastItemSelected.setChecked(false, true);
                    }
                    lastItemSelected = checkBox;
                    selectAnswer(actualItem, true);
                    callListener(true);
                } else {
                    unSelectAnswer(actualItem);
                    callListener(false);
                }
                break;
            // The user can select up to the value of the variable 'maxAnswer'.
            default:
                // A check adds the item only while there is room. For example, with maxAnswer 2
                // and two chosen, a third check fails this test and is unchecked by the next
                // branch.
                if (checkBox.isChecked() && selectedAnswer.size() < maxAnswer) {
                    selectAnswer(getItemAt(position), false);
                    callListener(true);
                } else if (checkBox.isChecked() && !selectedAnswer.contains(actualItem)) {
                    // Unchecking fires the listener again, which reports false.
                    checkBox.setChecked(false, true);
                } else {
                    unSelectAnswer(actualItem);
                    callListener(false);
                }
                // Once the count equals maxAnswer, unchecked rows are disabled; any lower count
                // enables them again.
                if (selectedAnswer.size() == maxAnswer){
                    enableOrDisableUnselectedCheckbox(false);
                }else {
                    enableOrDisableUnselectedCheckbox(true);
                }
                break;
        }
    }

    private void selectAnswer(InteractivityAnimationVote.Item item, boolean singleAnswer) {
        if (singleAnswer) {
            selectedAnswer.clear();
        }
        selectedAnswer.add(item);
    }

    private void unSelectAnswer(InteractivityAnimationVote.Item item) {
        selectedAnswer.remove(item);
    }

    private void enableOrDisableUnselectedCheckbox(boolean isEnable) {
        for (View view : views){
            SmoothCheckBox smoothCheckBox = view.findViewById(R.id.animationCheckBox);
            if (!smoothCheckBox.isChecked()){
                smoothCheckBox.setEnabled(isEnable);
                view.setEnabled(isEnable);
            }
        }
    }

    /**
     * Returns the live list, so later selections change what the caller holds.
     */
    public List<InteractivityAnimationVote.Item> getSelectedAnswer() {
        return selectedAnswer;
    }

    private void callListener(boolean isSelected) {
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(isSelected);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(boolean itemSelected);
    }
}
