/*
 * Renders a form as one row per part. Each row lists the part's questions with an input widget
 * chosen by question type: checkboxes for "multi", a text field for "free" and a dropdown for
 * "only". Every widget writes the user's answers straight back into the FormQuestion and
 * FormProposition objects, so the Form model always holds the current answers. For checkbox
 * questions, a per-question count of selected answers is compared with the question's maximum.
 * Once the maximum is reached, the unchecked boxes of that question are disabled and greyed.
 */
package imagina.imaginaconnect.controllers.adapter.content_type;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.refactor.library.SmoothCheckBox;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.models.entities.content_type.Form;
import imagina.imaginaconnect.models.entities.content_type.FormPart;
import imagina.imaginaconnect.models.entities.content_type.FormProposition;
import imagina.imaginaconnect.models.entities.content_type.FormQuestion;

import java.util.ArrayList;
import java.util.List;

public class FormAdapter extends ArrayAdapter<FormPart> {

    /**
     * Holds the parts list that backs the adapter; it is used to size the view types.
     */
    private final Form form;

    /**
     * Constructeur de la classe.
     */
    public FormAdapter(Context context, Form form) {
        // The form's own parts list backs the adapter, so changes to form.listParts change what
        // the list shows.
        super(context, 0, form.listParts);
        this.form = form;
    }

    @Override
    public int getViewTypeCount() {
        // Gives each part its own view type, with at least 1 so an empty form still reports a
        // valid count.
        return Math.max(1, form.listParts.size());
    }

    @Override
    public int getItemViewType(int position) {
        // For every valid position this returns the position itself. Example: with 3 parts, the
        // types are 0, 1 and 2. A recycled row is therefore only handed back to the same part.
        return position % form.listParts.size();
    }

    /**
     * Appelle de la vue par rapport à l'item du formulaire.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_listview_single_forms, parent, false);

        final LinearLayout llPart = convertView.findViewById(R.id.llPartForm);
        TextView tvPart = convertView.findViewById(R.id.tvPartSingleForms);

        FormPart formPart = getItem(position);

        tvPart.setText(formPart.title);

        // A recycled row still holds the widgets of its last binding. Without clearing them, the
        // questions would be added a second time below the old ones.
        llPart.removeAllViews();
        // Each question gets a bold title first. Types other than "multi", "free" and "only" show
        // only that title.
        for(int q=0; q < formPart.listQuestions.size() ; q++) {
            final FormQuestion formQuestion = formPart.listQuestions.get(q);

            TextView tvQuestion = new TextView(getContext());
            tvQuestion.setText(formQuestion.question);
            tvQuestion.setTextColor(Color.BLACK);
            tvQuestion.setTypeface(null, Typeface.BOLD);
            tvQuestion.setPadding(25, 25, 25, 30);
            llPart.addView(tvQuestion);

            // -- mode multi proposition (checkbox)
            if( formQuestion.type.equals("multi")){

                for( int i=0; i < formQuestion.listPropositions.size(); i++){
                    final FormProposition formProposition = formQuestion.listPropositions.get(i);
                    RelativeLayout rlProposition = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_proposition_survey, parent, false);
                    // The question id on each proposition row lets performSelectionCheck find the
                    // rows that belong to this question among the part's children.
                    rlProposition.setTag(formQuestion.id);

                    final SmoothCheckBox cbProposition = rlProposition.findViewById(R.id.cbPropositionSurvey);
                    final TextView tvProposition = rlProposition.findViewById(R.id.tvPropositionSurveySponsored);

                    tvProposition.setText(formProposition.title);
                    // Tapping the label toggles the box only while it is enabled, so a proposition
                    // disabled by the answer limit cannot be picked through its text either.
                    tvProposition.setOnClickListener( view1 -> {
                        if (cbProposition.isEnabled())
                            cbProposition.setChecked(!cbProposition.isChecked(), true);
                    });

                    llPart.addView(rlProposition);
                    tvProposition.setTag(formProposition.id);
                    // The saved state is applied before the listener is attached. Restoring a
                    // checked box therefore does not count it again in the selected-answer total.
                    cbProposition.setChecked(formProposition.checked, false);
                    cbProposition.setOnCheckedChangeListener((checkBox, isChecked) -> {
                        // Records the choice in the model and moves the selected count up or down.
                        // It then re-evaluates whether the question's remaining boxes may still be
                        // ticked.
                        formProposition.checked = isChecked;

                        if (isChecked)
                            formQuestion.incrementSelectedAnswer();
                        else
                            formQuestion.decrementSelectedAnswer();

                        performSelectionCheck(llPart, formQuestion);
                    });

                    // Propositions of a question flagged in error are shown in red; all others are
                    // shown in black.
                    if(formQuestion.error)
                        tvProposition.setTextColor(ContextCompat.getColor(getContext(), android.R.color.holo_red_light));
                    else
                        tvProposition.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
                }
                // When a row is rebuilt, the limit must be applied again. Example: with a maximum
                // of 2 and 2 answers already selected, the unchecked boxes start disabled.
                if (!enableSelection(formQuestion))
                    performSelectionCheck(llPart, formQuestion);
            }
            // -- mode free text (edittext)
            else if( formQuestion.type.equals("free") ){
                EditText et = new EditText(getContext());
                et.setHint(R.string.write_here);
                et.setTextColor(Color.BLACK);
                et.setHintTextColor(Color.LTGRAY);
                et.setTextSize(15);
                et.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border));
                et.setPadding(20, 15, 20, 15);

                TableRow.LayoutParams llp = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only the last question of the part gets a 15-pixel bottom margin, which
                // separates it from the next part.
                llp.setMargins(20, 0, 20, q==formPart.listQuestions.size()-1 ? 15 : 0);
                et.setLayoutParams(llp);
                et.setTag(formQuestion.id);
                // The saved answer is set before the watcher is added, so restoring the text does
                // not trigger a write back.
                et.setText(formQuestion.answer);
                et.setSingleLine();
                et.setImeOptions(EditorInfo.IME_ACTION_DONE);
                llPart.addView(et);

                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // The model is updated on every keystroke, so the answer is current even
                        // if the field never loses focus.
                        formQuestion.answer = charSequence.toString();
                    }
                    @Override
                    public void afterTextChanged(Editable editable) {}
                });

                if(formQuestion.error)
                    et.setError(getContext().getResources().getString(R.string.field_required));
                else
                    et.setError(null);
            }
            // -- mode one proposition (spinner)
            else if( formQuestion.type.equals("only") ){

                Spinner spinner = new Spinner(getContext());
                TableRow.LayoutParams llp = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                llp.setMargins(20, 0, 20, 25);
                spinner.setLayoutParams(llp);
                spinner.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.border));

                List<String> spinnerArray =  new ArrayList<>();
                // The first entry is a placeholder prompt. This shifts every proposition down by
                // one: proposition i sits at spinner index i + 1.
                spinnerArray.add(getContext().getResources().getString(R.string.select_answer));
                for( int i=0; i < formQuestion.listPropositions.size(); i++){
                    spinnerArray.add(formQuestion.listPropositions.get(i).title);
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner_form, spinnerArray);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setTag(formQuestion.id);
                llPart.addView(spinner);

                // Restores the saved choice. If several propositions were marked checked, the last
                // one wins.
                for( int i=0; i < formQuestion.listPropositions.size(); i++){
                    if(formQuestion.listPropositions.get(i).checked)
                        spinner.setSelection(i+1);
                }

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                        for( int i=0; i < formQuestion.listPropositions.size(); i++){
                            // Exactly the chosen proposition is marked checked and all others are
                            // cleared. Example: index 2 checks proposition 1, while index 0 (the
                            // placeholder) clears them all.
                            formQuestion.listPropositions.get(i).checked = (i==index-1);
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {}
                });

                // Runs after the spinner is laid out, because only then does it have a selected
                // view to carry the error marker. If none is selected yet, it falls back to the
                // placeholder.
                spinner.post(() -> {
                    if (spinner.getSelectedView() == null)
                        spinner.setSelection(0);

                    TextView selectedTextView = (TextView) spinner.getSelectedView();
                    if (selectedTextView != null)
                        if(formQuestion.error)
                            selectedTextView.setError("");
                        else
                            selectedTextView.setError(null);
                });
            }
        }
        return convertView;
    }

    // ------------------------------------------------------------------------------------------------------------------------------- [FUNCTIONS]
    /**
     * Contrôle la selection.
     * @param llPart la partie du formulaire
     * @param formQuestion la question du formulaire
     */
    private void performSelectionCheck(LinearLayout llPart, FormQuestion formQuestion) {
        // Only direct children of the part that are RelativeLayouts with this question's id are
        // updated. The text fields and spinners carry an id tag too, but they are not
        // RelativeLayouts and are skipped.
        for(int i=0; i < llPart.getChildCount(); i++ ) {
            View view = llPart.getChildAt(i);
            if( view.getTag() instanceof Integer ) {
                if (view instanceof RelativeLayout) {
                    int questionId = (Integer) view.getTag();
                    if (questionId == formQuestion.id) {
                        setEnabled((RelativeLayout) view, enableSelection(formQuestion));
                    }
                }
            }
        }
    }

    /**
     * Active les argument en fonction du statu de la flag.
     * @param view la view
     * @param enable la flag de statu.
     */
    private void setEnabled(RelativeLayout view, boolean enable) {
        for (int i = 0; i < view.getChildCount(); i++) {
            SmoothCheckBox cb = view.findViewById(R.id.cbPropositionSurvey);
            // Checked boxes are never disabled, so the user can always untick one to free a slot
            // under the limit.
            if (!cb.isChecked()) {
                cb.setEnabled(enable);
                TextView tvProposition = view.findViewById(R.id.tvPropositionSurveySponsored);
                view.setEnabled(enable);
                // A disabled proposition is greyed with colorDisabled; an enabled one goes back to
                // black.
                tvProposition.setTextColor(enable ? Color.BLACK : ContextCompat.getColor(getContext(), R.color.colorDisabled));
            }
        }
    }

    /**
     * Active la selection.
     * @param formQuestion la question
     * @return vrai si la selection est active sinon faux.
     */
    private boolean enableSelection(FormQuestion formQuestion) {
        // A maximum of 0 means no limit. Example: with a maximum of 3, two selected answers still
        // allow another pick, but three do not.
        return formQuestion.getMaxAnswers() == 0 || formQuestion.getSelectedAnswer() < formQuestion.getMaxAnswers();
    }
}
