/*
 * Shows vote options as rows with animated checkboxes and keeps the chosen items in
 * selectedAnswer, applying maxAnswer: 0 allows any number of answers, 1 allows one answer that
 * replaces the previous one, and larger values cap the count. onBindViewHolder rebuilds each row's
 * checked and enabled state from selectedAnswer and wires its listeners. Each change goes through
 * onChecked, which updates the list, reports true or false to the optional OnItemSelectedListener
 * and, under a cap, enables or disables the unchecked rows held in views.
 */
package imagina.imaginaconnect.ui.module.interactivity.vote;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.animsh.animatedcheckbox.AnimatedCheckBox;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationVote;
import imagina.imaginaconnect.ressources.utils.DefaultRecyclerViewAdapter;
import imagina.imaginaconnect.ressources.utils.DefaultViewHolder;
import imagina.imaginaconnect.ui.common.resources.ResourcesKt;

import java.util.ArrayList;
import java.util.List;

public class InteractivityAnimationVoteAdapter extends DefaultRecyclerViewAdapter<InteractivityAnimationVote.Item> {

    private int maxAnswer;
    private List<InteractivityAnimationVote.Item> selectedAnswer = new ArrayList<>();
    private List<View> views = new ArrayList<>();
    private int mainColor = Color.BLACK;
    private OnItemSelectedListener onItemSelectedListener;
    private AnimatedCheckBox lastItemSelected;

    public InteractivityAnimationVoteAdapter(List<InteractivityAnimationVote.Item> dataSet, int maxAnswer) {
        super(dataSet, R.layout.item_interactivity_animation);
        this.maxAnswer = maxAnswer;
    }

    public InteractivityAnimationVoteAdapter(List<InteractivityAnimationVote.Item> dataSet, int maxAnswer, int mainColor) {
        super(dataSet, R.layout.item_interactivity_animation);
        this.maxAnswer = maxAnswer;
        this.mainColor = mainColor;
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder<InteractivityAnimationVote.Item> holder, int position) {
        super.onBindViewHolder(holder, position);

        View itemView = holder.itemView;

        // The first row gets a large top margin; every other row is set to 0 explicitly because a
        // recycled view may still carry the first row's margin.
        int topMargin = position == 0 ? ResourcesKt.getDimensionAsInt(holder, R.dimen.spacing_large) : 0;
        if (itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) itemView.getLayoutParams()).topMargin = topMargin;
        }

        InteractivityAnimationVote.Item item = getItemAt(position);

        TextView tvAnimationDescription = itemView.findViewById(R.id.animationCheckBoxTitle);

        tvAnimationDescription.setText(item.title);

        AnimatedCheckBox animatedCheckBox = itemView.findViewById(R.id.animationCheckBox);
        animatedCheckBox.setCheckedColor(mainColor);

        boolean checked = selectedAnswer.contains(item);
        // The listener is emptied before the state is restored, so restoring the checked state
        // cannot run onChecked for a recycled row.
        animatedCheckBox.setOnCheckedChangeListener((compoundButton, value) -> { });
        animatedCheckBox.setChecked(checked, false);
        // In single-choice mode, remember the bound checked box so that a later selection can
        // uncheck it.
        if (maxAnswer == 1 && checked) {
            lastItemSelected = animatedCheckBox;
        }
        // A row is disabled only when it is unchecked, maxAnswer is above 1 and the cap is already
        // reached; with maxAnswer 3 and three answers chosen, the other rows are disabled.
        boolean enabled = checked || maxAnswer <= 1 || selectedAnswer.size() != maxAnswer;
        animatedCheckBox.setEnabled(enabled);
        itemView.setEnabled(enabled);

        // Every bound row is added here, so enableOrDisableUnselectedCheckbox can reach all of
        // them.
        views.add(itemView);

        animatedCheckBox.setOnCheckedChangeListener((compoundButton, value) -> onChecked(compoundButton, position));
        holder.itemView.setOnClickListener(
        v -> {
            // Tapping anywhere on the row toggles the checkbox, which goes through the same change
            // listener as a direct tap.
            animatedCheckBox.setChecked(!animatedCheckBox.isChecked(), true);
        });
    }

    private void onChecked(AnimatedCheckBox compoundButton, int position) {

        InteractivityAnimationVote.Item item = getItemAt(position);

        // maxAnswer picks the selection rule: 0 adds freely, 1 replaces, and any other value adds
        // only below the cap.
        switch (maxAnswer) {
            case 0:
                if (compoundButton.isChecked()) {
                    selectAnswer(getItemAt(position), false);
                    callListener(true);
                } else {
                    unSelectAnswer(item);
                    callListener(false);
                }
                break;
            case 1:
                if (compoundButton.isChecked()) {
                    // For now it's working, but it will be nice to make it in a better way
                    if (lastItemSelected != null && lastItemSelected != compoundButton) {
                        // The previous box is unchecked only if it is still checked, so no extra
                        // change is made on an already cleared box.
                        if (lastItemSelected.isChecked()) {
                            lastItemSelected.setChecked(false, true);
                        }
                    }
                    lastItemSelected = compoundButton;
                    // Passing true clears the list first, so selectedAnswer holds only this item.
                    selectAnswer(item, true);
                    callListener(true);
                } else {
                    unSelectAnswer(item);
                    callListener(false);
                }
                break;
            default:
                // A box that is checked when the cap is already reached takes the else branch
                // instead of being added.
                if (compoundButton.isChecked() && selectedAnswer.size() < maxAnswer) {
                    selectAnswer(getItemAt(position), false);
                    callListener(true);
                } else {
                    unSelectAnswer(item);
                    callListener(false);
                }

                // With maxAnswer 3, the third selection disables the unchecked rows, and
                // unchecking one answer (size 2) enables them again.
                if (selectedAnswer.size() == maxAnswer) {
                    enableOrDisableUnselectedCheckbox(false);
                } else {
                    enableOrDisableUnselectedCheckbox(true);
                }
                break;
        }

    }

    private void selectAnswer(InteractivityAnimationVote.Item item, boolean clear) {
        if (clear) {
            selectedAnswer.clear();
        }
        selectedAnswer.add(item);
    }

    private void unSelectAnswer(InteractivityAnimationVote.Item item) {
        selectedAnswer.remove(item);
    }

    private void enableOrDisableUnselectedCheckbox(boolean enabled) {
        for (View item : views) {
            AnimatedCheckBox animationCheckBox = item.findViewById(R.id.animationCheckBox);

            if (!animationCheckBox.isChecked()) {
                animationCheckBox.setEnabled(enabled);
                item.setEnabled(enabled);
            }
        }
    }

    /**
     * Returns the adapter's own list, so later selections by the user show up in it.
     */
    public List<InteractivityAnimationVote.Item> getSelectedAnswer() {
        return selectedAnswer;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    private void callListener(boolean value) {
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(value);
        }
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(boolean value);
    }

}
