/*
 * Renders a form as a RecyclerView list of section titles and questions of five kinds (free text,
 * single choice, multiple choice, file and date), and writes the user's answers straight back into
 * the question objects it shows. onCreateItemViewHolder picks a holder class by view type and
 * inflates the layout that getLayoutRes maps to that type. onBindViewHolder casts the item at the
 * position to the matching BaseFormPart or BaseFormQuestion type and passes it to that holder's
 * bind. Holders change question.value in place and report changes through
 * OnQuestionValueChangedListener, while file rows send BaseFormAction objects through
 * OnActionPerformedListener. mainColor, onActionPerformedListener and the activity are read when a
 * holder is created, so they must be set before the list first builds its views.
 */
package imagina.imaginaconnect.ressources.utils.form

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.animsh.animatedcheckbox.AnimatedCheckBox

import imagina.imaginaconnect.R
import imagina.imaginaconnect.ressources.InputFilters
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ui.common.adapter.card.CardBasedAdapter
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.resources.getString
import imagina.imaginaconnect.ui.common.view_extension.TextOptions
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.setMargin
import imagina.imaginaconnect.ui.common.view_extension.setTextWithOptions
import imagina.imaginaconnect.ui.common.view_extension.setVisibility
import imagina.imaginaconnect.models.entities.module.registration.RegistrationOrderTicketProposition

import java.text.SimpleDateFormat
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoField
import java.time.temporal.TemporalAccessor
import java.util.Calendar
import java.util.Locale

/**
 * Subclasses can swap layouts through getLayoutRes and the single-choice holder through
 * createQuestionOnlyViewHolder. The rest of the row logic lives in the nested holders.
 */
abstract class BaseFormAdapter : CardBasedAdapter<BaseFormItem, RecyclerView.ViewHolder>() {
    /**
     * Read at bind time rather than at holder creation, so a new listener takes effect for a row
     * the next time that row is bound.
     */
    var onQuestionValueChangedListener: OnQuestionValueChangedListener? = null
    /**
     * Captured by each file holder in its constructor. Assigning a new listener later does not
     * reach holders that already exist.
     */
    var onActionPerformedListener: OnActionPerformedListener? = null
    /**
     * Only date holders use this, and each keeps the value it received at creation. While it is
     * null, tapping a date field shows no picker.
     */
    private var activity: Activity? = null

    /**
     * Passed to multiple-choice and file holders when they are created, for check box and file
     * styling. Changing it afterwards does not restyle holders that already exist.
     */
    var mainColor: Int = Color.WHITE

    /**
     * Holds the same six values that the when branches below handle. Any other type makes both
     * onCreateItemViewHolder and getLayoutRes throw IllegalArgumentException.
     */
    override val itemViewType: List<Int> = listOf(BaseFormItem.PART_TYPE, BaseFormItem.FREE_QUESTION_TYPE, BaseFormItem.ONLY_QUESTION_TYPE, BaseFormItem.MULTI_QUESTION_TYPE, BaseFormItem.FILE_QUESTION_TYPE, BaseFormItem.DATE_QUESTION_TYPE)

    /**
     * Call this before date rows are created. Each date holder copies the activity once, in its
     * constructor.
     */
    fun setActivity(activity: Activity?) {
        this.activity = activity
    }

    /**
     * Each free-text holder gets its own EditTextListener instance, so the position that listener
     * tracks belongs to that one holder.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            BaseFormItem.PART_TYPE -> BasePartViewHolder(getView(parent, viewType))
            BaseFormItem.FREE_QUESTION_TYPE -> BaseQuestionFreeViewHolder(getView(parent, viewType), EditTextListener())
            BaseFormItem.ONLY_QUESTION_TYPE -> createQuestionOnlyViewHolder(getView(parent, viewType))
            BaseFormItem.MULTI_QUESTION_TYPE -> BaseQuestionMultiViewHolder(getView(parent, viewType), mainColor)
            BaseFormItem.FILE_QUESTION_TYPE -> BaseQuestionFileViewHolder(getView(parent, viewType), mainColor, onActionPerformedListener)
            BaseFormItem.DATE_QUESTION_TYPE -> BaseQuestionDateViewHolder(activity, getView(parent, viewType))
            else -> throw IllegalArgumentException("Unknown view type for $viewType.")
        }
    }

    /**
     * Inflates with attachToRoot false so the RecyclerView can attach the view itself, while
     * parent still supplies the right layout params.
     */
    private fun getView(parent: ViewGroup, viewType: Int): View {
        return LayoutInflater.from(parent.context).inflate(getLayoutRes(viewType), parent, false)
    }

    /**
     * Extension point for a custom single-choice holder. The returned holder must still be a
     * BaseQuestionOnlyViewHolder, because binding and recycling check for that class.
     */
    open fun createQuestionOnlyViewHolder(view: View): BaseQuestionOnlyViewHolder = BaseQuestionOnlyViewHolder(view)

    /**
     * An override may return other layouts, but each layout must keep the view ids that the
     * matching holder looks up in its constructor.
     */
    open fun getLayoutRes(type: Int): Int = when (type) {
        BaseFormItem.PART_TYPE -> R.layout.item_welcome_form_part
        BaseFormItem.FREE_QUESTION_TYPE -> R.layout.item_welcome_form_free
        BaseFormItem.ONLY_QUESTION_TYPE -> R.layout.item_welcome_form_only
        BaseFormItem.MULTI_QUESTION_TYPE -> R.layout.item_welcome_form_multi
        BaseFormItem.FILE_QUESTION_TYPE -> R.layout.item_meeting_profile_file
        BaseFormItem.DATE_QUESTION_TYPE -> R.layout.item_welcome_form_date
        else -> throw IllegalArgumentException("Unknown view type for $type.")
    }

    /**
     * Drops the spinner listener while the holder waits in the pool. That listener holds the old
     * question, so it must not react to later selection changes.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if(holder is BaseQuestionOnlyViewHolder)
            holder.spAnswer.onItemSelectedListener = null
    }

    /**
     * Exactly one branch runs for each holder class shown here. The casts trust that the item's
     * type and its class agree; a mismatch throws ClassCastException. Date rows are bound without
     * onQuestionValueChangedListener.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        cardItemPosition: CardItemPosition
    ) {
        if (holder is BasePartViewHolder) holder.bind(getItem(position) as BaseFormPart)
        else if (holder is BaseQuestionFreeViewHolder) holder.bind(getItem(position) as BaseFormQuestion<String>, onQuestionValueChangedListener)
        else if (holder is BaseQuestionOnlyViewHolder) holder.bind(getItem(position) as BaseFormQuestion<Int>, onQuestionValueChangedListener)
        else if (holder is BaseQuestionMultiViewHolder) holder.bind(getItem(position) as BaseFormQuestion<MutableList<Int>>, onQuestionValueChangedListener)
        else if (holder is BaseQuestionFileViewHolder) holder.bind(getItem(position) as BaseFormQuestion<String>)
        else if (holder is BaseQuestionDateViewHolder) holder.bind(getItem(position) as BaseFormQuestion<String>)
    }

    /**
     * The item's own type field selects the layout, so it must be one of the six values in
     * itemViewType.
     */
    override fun getChildItemViewType(position: Int): Int {
        return this.getItem(position).type
    }

    /**
     * Collects every dataSet index whose question has the same id as the given one, not just the
     * first match. Parts and non-question items are skipped, and the result is empty when nothing
     * matches. The indices are positions in dataSet, with no header offset added.
     */
    fun indexOfAll(question: BaseFormQuestion<*>): List<Int> {
        return dataSet.mapIndexedNotNull { idx, it ->
            if (it is BaseFormQuestion<*> && it.id == question.id) idx else null
        }
    }

    /**
     * Styles the title once in init (centered, upper case, dark color, large margin on its
     * parent), so bind only has to set the text.
     */
    open class BasePartViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle = view.findViewById<TextView>(R.id.item_welcome_form_part_tv_title)

        init {
            tvTitle.textAlignment = View.TEXT_ALIGNMENT_CENTER
            tvTitle.isAllCaps = true
            tvTitle.setTextColor(getCompatColor(R.color.dark_color))
            (tvTitle.parent as ViewGroup).setMargin(0, getDimensionAsInt(R.dimen.spacing_large))
        }

        fun bind(part: BaseFormPart) = tvTitle.setText(part.title)
    }

    /**
     * Stores typed text in the question found by the holder's position at the moment of typing,
     * rather than in a fixed question reference. This lets one listener follow its holder across
     * rebinds. The holder removes the listener before filling the field, so text set in code is
     * not written back.
     */
    inner class EditTextListener() : TextWatcher {
        var position = 0
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Adapter positions count a header row when headerSize is above 0. One is subtracted
            // to get the dataSet index: for example, position 3 with a header reads dataSet[2].
            val listPosition = if (headerSize > 0) position - 1 else position
            // Positions outside dataSet are ignored, so the keystroke is not stored. This covers
            // NO_POSITION (-1, which becomes -1 or -2 here) and positions that went stale after
            // items were removed.
            if( listPosition in  dataSet.indices) {
                // The safe cast cannot check the generic type. The FREE questionType test on the
                // next line is what limits writes to text questions.
                val question = dataSet[listPosition] as? BaseFormQuestion<String>
                if (question != null && question.questionType == BaseFormQuestion.QuestionType.FREE) {
                    Log.w("testForm4", "$listPosition questionValue: ${question.value} listenerValue: $s")
                    question.value = s.toString()
                }
            }
        }
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable?) {}
    }

    open class BaseQuestionFreeViewHolder(private val view: View, private val textListener : EditTextListener) : RecyclerView.ViewHolder(view) {
        private val tvQuestion = view.findViewById<TextView>(R.id.item_welcome_form_free_tv_question)
        private val tvErrorLabel = view.findViewById<TextView>(R.id.item_welcome_form_free_tv_question_error_label)
        private val tvLabel = view.findViewById<TextView>(R.id.item_welcome_form_free_tv_label)
        private val etQuestion = view.findViewById<EditText>(R.id.item_welcome_form_free_et_answer)
        private val containerQuestion = view.findViewById<LinearLayout>(R.id.item_welcome_form_free_container)

        open fun bind(question: BaseFormQuestion<String>, onQuestionValueChangedListener: OnQuestionValueChangedListener? = null) {
            // A hidden row is also sized 0×0 so it takes no space in the list. A shown row is set
            // back to full width and wrap height, because one holder may show a hidden question
            // and then a visible one.
            view.setVisibility(question.isDisplay)
            if (!question.isDisplay) {
                val param = view.layoutParams
                param.width = 0
                param.height = 0
                view.layoutParams = param
            } else {
                val param = view.layoutParams
                param.width = ViewGroup.LayoutParams.MATCH_PARENT
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT
                view.layoutParams = param
            }
            // The order matters here: remove the watcher, update its position, fill the text, then
            // re-add it. If the watcher stayed attached, setText would copy the restored value
            // into the question at the old position.
            etQuestion.removeTextChangedListener(textListener)
            textListener.position = bindingAdapterPosition
            // Filters are in place before setText runs, and TextView applies input filters to text
            // set in code as well as typed text.
            parseOptions(question.options)
            etQuestion.setText(question.value)

            etQuestion.addTextChangedListener(textListener)

            tvQuestion.text = question.question
            // The label line is shown only when the label has text, and links in it are made
            // clickable.
            if (question.label.isNotEmpty()) {
                tvLabel.setTextWithOptions(question.label, listOf(TextOptions.DetectWebLink))
                tvLabel.visibility = View.VISIBLE
            } else {
                tvLabel.visibility = View.GONE
            }

            // An invalid answer swaps the container background to the error border; otherwise the
            // normal edit text background is used.
            if (!question.isValid) {
                containerQuestion.background = ContextCompat.getDrawable(etQuestion.context,
                    R.drawable.border_error
                )
            }else{
                containerQuestion.background = ContextCompat.getDrawable(etQuestion.context,
                    R.drawable.new_state_edit_text
                )
            }
            // A non-empty errorLabel shows the error line. The email_duplicate code is mapped to
            // its string resource, and an empty errorLabel clears and hides the line.
            if(question.errorLabel.isNotEmpty() ) {
                if(question.errorLabel  == "email_duplicate") {
                    tvErrorLabel.setText(getString(R.string.registration_duplicate_email))
                }
                tvErrorLabel.visibility = View.VISIBLE
            }
            else {
                tvErrorLabel.setText("")
                tvErrorLabel.visibility = View.GONE
            }
            }

        /**
         * Starts from no filters on every bind, since a reused view may still carry another
         * question's filters. Options then apply in list order, and later options can undo earlier
         * ones.
         */
        private fun parseOptions(options: List<BaseFormQuestion.FieldOption>) {
            // Clear filters
            etQuestion.filters = arrayOf()
            // Parse options
            options.forEach {
                when (it) {
                    is BaseFormQuestion.FieldOption.FieldType -> applyType(it)
                    is BaseFormQuestion.FieldOption.CharacterLimit -> applyCharacterLimit(it)
                    else -> applyDefault()
                }
            }
        }

        /**
         * Used for any option that is neither a field type nor a character limit. It resets plain
         * text input and drops length and character filters added earlier in the same list. For
         * example, options [CharacterLimit(10), other] leave the field with no length limit.
         */
        private fun applyDefault() {
            etQuestion.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            etQuestion.filters = etQuestion.filters
                .filterNot {
                    it is InputFilter.LengthFilter
                            || it is InputFilters.NumberAndWhiteSpaceFilter
                            || it is InputFilters.StringWithOutNumbersFilter
                }.toTypedArray()
        }

        /**
         * The input type picks the keyboard. The filter added below restricts which characters are
         * accepted: numbers for NumberType and no digits for StringType.
         */
        private fun applyType(type: BaseFormQuestion.FieldOption.FieldType) {
            etQuestion.inputType = when (type) {
                is BaseFormQuestion.FieldOption.FieldType.StringType -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                is BaseFormQuestion.FieldOption.FieldType.NumberType -> InputType.TYPE_CLASS_NUMBER
                else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
            }

            // Each branch removes any filter of the same class before adding one, so binding again
            // or repeating the option never stacks duplicate filters.
            when (type) {
                is BaseFormQuestion.FieldOption.FieldType.NumberType -> {
                    etQuestion.filters =
                        etQuestion.filters.filterNot { it is InputFilters.NumberAndWhiteSpaceFilter }
                            .toMutableList().also { it.add( InputFilters.NumberAndWhiteSpaceFilter) }
                            .toTypedArray()
                }
                is BaseFormQuestion.FieldOption.FieldType.StringType -> {
                    etQuestion.filters =
                        etQuestion.filters.filterNot { it is InputFilters.StringWithOutNumbersFilter }
                            .toMutableList().also {  it.add( InputFilters.StringWithOutNumbersFilter) }
                            .toTypedArray()
                }
                is BaseFormQuestion.FieldOption.FieldType.MailType -> {
                    // Mail and untyped fields clear every filter, including a length limit set by
                    // an earlier option in the list.
                    etQuestion.filters = arrayOf()
                }
                is BaseFormQuestion.FieldOption.FieldType.Untyped -> {
                    etQuestion.filters = arrayOf()
                }
            }
        }

        /**
         * Replaces any earlier length filter and keeps the other filters. CharacterLimit(20) adds
         * LengthFilter(20), while a limit of 0 or less leaves the field with no length limit.
         */
        private fun applyCharacterLimit(limit: BaseFormQuestion.FieldOption.CharacterLimit) {
            etQuestion.filters = etQuestion.filters.filterNot { it is InputFilter.LengthFilter }
                .toMutableList().also { if(limit.limit > 0)it.add(InputFilter.LengthFilter(limit.limit) )}
                .toTypedArray()
        }
    }

    /**
     * Shows the propositions in a spinner and stores the id of the chosen proposition in
     * question.value. spAnswer is public so the adapter can clear its listener when the view is
     * recycled.
     */
    open class BaseQuestionOnlyViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val tvQuestion = view.findViewById<TextView>(R.id.item_welcome_form_only_tv_question)
        private val tvLabel = view.findViewById<TextView>(R.id.item_welcome_form_only_tv_label)
        val spAnswer = view.findViewById<Spinner>(R.id.item_welcome_form_only_sp_answer)

        fun bind(question: BaseFormQuestion<Int>, onQuestionValueChangedListener: OnQuestionValueChangedListener? = null) {
            Log.w("REgistrationDebug","bind Only")
            // Cleared first so that swapping the adapter and calling setSelection below cannot
            // reach the listener that belongs to the previous question.
            spAnswer.onItemSelectedListener = null
            view.setVisibility(question.isDisplay)
            if (!question.isDisplay) {
                val param = view.layoutParams
                param.width = 0
                param.height = 0
                view.layoutParams = param
            } else {
                val param = view.layoutParams
                param.width = ViewGroup.LayoutParams.MATCH_PARENT
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT
                view.layoutParams = param
            }
            tvQuestion.text = question.question
            if (question.label.isNotEmpty()) {
                tvLabel.setTextWithOptions(question.label, listOf(TextOptions.DetectWebLink))
                tvLabel.visibility = View.VISIBLE
            } else {
                tvLabel.visibility = View.GONE
            }
            // A null value is passed to the menu as -1.
            spAnswer.adapter =
                getDropDownMenu( itemView.context,question.propositions, question.value ?: -1)
            // The index i in question.propositions is used as the spinner position for the
            // proposition whose id equals question.value. When there is no value or no match, no
            // selection is made here.
            for (i in question.propositions.indices) {
                if (question.value != null) {
                    if (question.value == question.propositions[i].id) {
                        spAnswer?.setSelection(i)
                        break
                    }
                }
            }

            // The spinner can report a selection after this listener is attached, for example
            // during layout. The value comparison inside turns such a report of the current
            // selection into a no-op.
            spAnswer.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // An item that is not a RegistrationOrderTicketProposition gives a null
                    // proposition. If the value differed, question.value becomes null and no
                    // change is reported.
                    val proposition = parent?.getItemAtPosition(position) as? RegistrationOrderTicketProposition
                    val changedPropositions = mutableListOf<Int>()
                    Log.w("RegistrationDebug",proposition?.id.toString())
                    // changedPropositions gets the previous and the new id, but only for
                    // propositions whose initialCount is not -1. For example, switching from id 4
                    // (initialCount 10) to id 7 (initialCount -1) reports [4].
                    if (question.value != proposition?.id) {
                        question.propositions.firstOrNull { it.id == question.value }?.let {
                            if (it.initialCount != -1) changedPropositions.add(it.id)
                        }
                        question.value = proposition?.id
                        if (proposition != null && proposition.initialCount != -1)
                            changedPropositions.add(proposition.id)
                        // view here is the selected row view passed to the callback, not the
                        // holder's view, so the title is written into that row's tvSpinner.
                        view?.findViewById<TextView>(R.id.tvSpinner)?.setText(proposition?.title)
                        // The listener is called only when the new value is non-null, with the
                        // holder's position at that moment.
                        question.value?.let {
                            onQuestionValueChangedListener?.onQuestionValueChanged(question, bindingAdapterPosition, changedPropositions)
                            Log.w("RegistrationDebug","onItemSelected! ${question.value}")
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {

                }

            }
            if (!question.isValid) {
                spAnswer.background = ContextCompat.getDrawable(spAnswer.context,
                    R.drawable.border_error
                )
            }else{
                spAnswer.background = ContextCompat.getDrawable(spAnswer.context,
                    R.drawable.new_state_edit_text
                )
            }
        }
        /**
         * Subclasses can return another menu. value is the id to preselect, or -1 when there is
         * none.
         */
        open fun getDropDownMenu(context: Context, propositions: List<BaseFormProposition>, value: Int): BaseFormDropDownMenu =  BaseFormDropDownMenu(context,propositions, value)
    }

    /**
     * question.value is a mutable list of chosen proposition ids that the check boxes add to and
     * remove from in place. If the list is null, checking a box stores nothing. nbAnswersMaximum
     * caps how many rows can be checked.
     */
    open class BaseQuestionMultiViewHolder(private val view: View, private val mainColor: Int) : RecyclerView.ViewHolder(view) {
        private val tvQuestion = view.findViewById<TextView>(R.id.item_welcome_form_multi_tv_question)
        private val tvLabel = view.findViewById<TextView>(R.id.item_welcome_form_multi_tv_label)
        private val llPropositions = view.findViewById<LinearLayout>(R.id.item_welcome_form_multi_ll_propositions)

        fun bind(question: BaseFormQuestion<MutableList<Int>>, onQuestionValueChangedListener: OnQuestionValueChangedListener? = null) {
            view.setVisibility(question.isDisplay)
            if (!question.isDisplay) {
                val param = view.layoutParams
                param.width = 0
                param.height = 0
                view.layoutParams = param
            } else {
                val param = view.layoutParams
                param.width = ViewGroup.LayoutParams.MATCH_PARENT
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT
                view.layoutParams = param
            }
            tvQuestion.text = question.question
            if (question.label.isNotEmpty()) {
                tvLabel.setTextWithOptions(question.label, listOf(TextOptions.DetectWebLink))
                tvLabel.visibility = View.VISIBLE
            } else {
                tvLabel.visibility = View.GONE
            }

            // Rebuilds all proposition rows on every bind, since a reused holder may show a
            // question with a different number of propositions.
            llPropositions.removeAllViews()
            val inflater = LayoutInflater.from(llPropositions.context)
            Log.w("testForm","questionValue: ${question.value}")
            question.propositions.forEach { proposition ->
                Log.w("testForm","prpositionsIds: ${proposition.id}")
                llPropositions.addView(
                    inflateProposition(inflater, llPropositions).also {
                        setupProposition(it, question, proposition, onQuestionValueChangedListener)
                    }
                )
            }
        }

        private fun inflateProposition(inflater: LayoutInflater, parent: ViewGroup): View =
            inflater.inflate(R.layout.item_proposition_survey, parent, false)

        /**
         * Builds one check box row: title with an optional availability count, checked state taken
         * from question.value, a toggle listener for available propositions, and an enabled or
         * dimmed state.
         */
        private fun setupProposition(
            view: View,
            question: BaseFormQuestion<MutableList<Int>>,
            proposition: BaseFormProposition,
            onQuestionValueChangedListener: OnQuestionValueChangedListener?
        ) {
            val cbPropositionSurvey: AnimatedCheckBox = view.findViewById(R.id.cbPropositionSurvey)
            val tvPropositionSurvey: TextView = view.findViewById(R.id.tvPropositionSurveySponsored)
            var sponsoredEventTxt: String = proposition.title
            cbPropositionSurvey.checkedColor = mainColor
            val questionValue =  question.value?.contains(proposition.id) ?: false
            // The count suffix is added only when initialCount is above 0 and the proposition is
            // not already chosen. optionsCount 3 gives "Title (3 " plus the plural string plus
            // ")". An optionsCount of 1 uses the singular string, and 0 or less adds nothing.
            if(proposition.initialCount > 0 && !questionValue) {
                if (proposition.optionsCount == 1) {
                    sponsoredEventTxt += " (" + proposition.optionsCount + "" + " " +
                            view.context.getString(
                                R.string.available
                            ) + ")"
                } else if (proposition.optionsCount > 1) {
                    sponsoredEventTxt += " (" + proposition.optionsCount + "" + " " +
                            view.context.getString(
                                R.string.availables
                            ) + ")"
                }
            }
                tvPropositionSurvey.text = sponsoredEventTxt
            // An unavailable proposition gets no check listener and keeps the freshly inflated
            // check box state.
            if(proposition.isAvailable) {
                // The listener is removed before the stored state is restored, so setting checked
                // here does not add or remove ids.
                cbPropositionSurvey.setOnCheckedChangeListener(null)
                if(!question.isValid) {
                    tvPropositionSurvey.setTextColor(
                        ContextCompat.getColor(
                            tvPropositionSurvey.context,
                            R.color.colorRedRefused
                        )
                    )
                    cbPropositionSurvey.checked = isSelected(question, proposition)
                }
                else {
                    Log.w("testForm","is checked: "+proposition.id+" "+isSelected(question, proposition))
                    cbPropositionSurvey.checked = isSelected(question, proposition)
                    tvPropositionSurvey.setTextColor(Color.BLACK)
                }
                // A toggle edits question.value in place, then reports only this proposition's id.
                // Enabled states are computed only during bind.
                cbPropositionSurvey.setOnCheckedChangeListener { cb, isChecked ->
                    if (isChecked)
                        {
                            Log.w("testForm", "add ${proposition.id}")
                            addToData(question, proposition)
                        }

                    else {
                        removeFromData(question, proposition)
                        Log.w("testForm", "remove: ${" " + proposition.id}")
                    }
                    onQuestionValueChangedListener?.onQuestionValueChanged(
                        question,
                        bindingAdapterPosition,
                        mutableListOf(proposition.id)
                    )
                }
            }
            // A row stays enabled when it is available and either the cap is not yet reached or
            // the row is already chosen, so chosen rows can always be unchecked. With
            // nbAnswersMaximum 2 and value [3, 5], rows 3 and 5 stay enabled and all other rows
            // are dimmed to half alpha.
            if (proposition.isAvailable && (canSelectMorePropositions(question) || isSelected(question, proposition)
                )) {
                tvPropositionSurvey.isEnabled = true
                cbPropositionSurvey.isEnabled = true
                tvPropositionSurvey.alpha = 1F
                cbPropositionSurvey.alpha = 1F
            } else {
                tvPropositionSurvey.isEnabled = false
                cbPropositionSurvey.isEnabled = false
                tvPropositionSurvey.alpha = .5F
                cbPropositionSurvey.alpha = .5F
            }
        }

        /**
         * A maximum of 0 or less means there is no cap, and a null value counts as zero chosen.
         */
        private fun canSelectMorePropositions(question: BaseFormQuestion<MutableList<Int>>): Boolean {
            return if (question.nbAnswersMaximum > 0) (question.value?.size ?: 0) < question.nbAnswersMaximum
            else true
        }

        /**
         * Skips ids that are already in the list, so the list never holds the same id twice.
         */
        private fun addToData(question: BaseFormQuestion<MutableList<Int>>, proposition: BaseFormProposition) {
            if (question.value?.contains(proposition.id) != true) question.value?.add(proposition.id)
        }

        /**
         * Kotlin's MutableList.remove takes the element, so this removes the id by value rather
         * than by index.
         */
        private fun removeFromData(question: BaseFormQuestion<MutableList<Int>>, proposition: BaseFormProposition) {
            question.value?.remove(proposition.id)
        }

        /**
         * A linear scan of the chosen ids; a null value gives false.
         */
        private fun isSelected(question: BaseFormQuestion<MutableList<Int>>, proposition: BaseFormProposition): Boolean {
            Log.w("testForm","isSelected? ${question.value} ${proposition.id}")
            question.value?.forEach {
                if (it == proposition.id) {
                    Log.w("testForm","isSelected1? ${question.value} ${proposition.id}")
                    return true
                }
            }
            return false
        }
    }

    /**
     * Shows an upload button, the stored file name or value, and a delete button, and turns each
     * tap into a BaseFormAction for the listener. Styling that depends on mainColor is done once
     * in init, because the color is fixed when the holder is created.
     */
    open class BaseQuestionFileViewHolder(private val view: View, private val  mainColor: Int, private val onActionPerformedListener: OnActionPerformedListener?) :
        RecyclerView.ViewHolder(view) {
        private val cQuestion =
            view.findViewById<ConstraintLayout>(R.id.item_welcome_form_file_tv_container)
        private val tvQuestion =
            view.findViewById<TextView>(R.id.item_meeting_profile_file_tv_question)
        private val tvLabel =
            view.findViewById<TextView>(R.id.item_meeting_profile_file_tv_label)
        private val tvFile =
            view.findViewById<TextView>(R.id.item_meeting_profile_file_tv_file)
        private val btUploadFile =
            view.findViewById<ImaginaCircularButton>(R.id.item_meeting_profile_file_bt_upload)
        private val btDeleteFile =
            view.findViewById<ImageButton>(R.id.item_meeting_profile_file_bt_delete)

        init {
            // Background
            btUploadFile.applyRoundBackground(getDimension(R.dimen.small_corner_radius))
            tvFile.applyRoundBackground(
                tvFile.resources.getDimension(R.dimen.default_button_radius),
                borderStroke = getDimensionAsInt(R.dimen.outline_thick_stroke),
                borderColor = mainColor
            )
            btDeleteFile.applyRoundBackground(
                tvFile.resources.getDimension(R.dimen.default_button_radius),
                borderStroke = getDimensionAsInt(R.dimen.outline_thick_stroke),
                borderColor = mainColor
            )

            // Colors
            tvFile.setTextColor(mainColor)
            btDeleteFile.imageTintList = ColorStateList.valueOf(mainColor)
        }

        fun bind(question: BaseFormQuestion<String>) {
            view.setVisibility(question.isDisplay)
            if (!question.isDisplay) {
                val param = view.layoutParams
                param.width = 0
                param.height = 0
                view.layoutParams = param
            } else {
                val param = view.layoutParams
                param.width = ViewGroup.LayoutParams.MATCH_PARENT
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT
                view.layoutParams = param
            }
            tvQuestion.text = question.question
            if (question.label.isNotEmpty()) {
                tvLabel.setTextWithOptions(question.label, listOf(TextOptions.DetectWebLink))
                tvLabel.visibility = View.VISIBLE
            } else {
                tvLabel.visibility = View.GONE
            }
            // Shows fileName when it is set, otherwise the raw stored value.
            tvFile.text = question.fileName ?: question.value
            // The file text and the delete button are shown only when value is non-empty.
            tvFile.setVisibility(question.value.isNullOrEmpty().not())
            btDeleteFile.setVisibility(question.value.isNullOrEmpty().not())

            // The upload button background turns red for an invalid answer and light gray
            // otherwise. It is reapplied on every bind because validity changes between binds.
            val color =
                if (question.isValid) getCompatColor(R.color.light_gray_color) else getCompatColor(
                    R.color.red_color
                )
            btUploadFile.applyRoundBackground(
                getDimension(R.dimen.small_corner_radius),
                backgroundColor = color
            )

            // Tapping the file sends only the stored value. Delete and upload send the question
            // together with the row's adapter position at click time, and this holder never
            // changes question.value itself.
            tvFile.setOnClickListener { onActionPerformedListener?.onActionPerformed(BaseFormAction.FileContentClickAction(question.value!!)) }
            btDeleteFile.setOnClickListener { onActionPerformedListener?.onActionPerformed(BaseFormAction.FileDeleteClickAction(question, bindingAdapterPosition)) }
            btUploadFile.setOnClickListener {  onActionPerformedListener?.onActionPerformed(BaseFormAction.FilePickerClickAction(question, bindingAdapterPosition)) }
        }
    }

    /**
     * Shows a read-only date field that opens a date picker limited by the question's DateRange
     * option. When the format contains an hour letter, a time picker follows. Results are written
     * to question.value in that format. format, dateBegin and dateEnd are holder state, filled
     * from the options at bind and read later by the dialogs.
     */
    open class BaseQuestionDateViewHolder(private val activity : Activity?, private val view : View) : RecyclerView.ViewHolder(view) {

        /**
         * One pattern serves both the DateTimeFormatter used on the first bind and the
         * SimpleDateFormat used in the picker callbacks, so it must be valid for both.
         */
        private var format:String = ""
        private val teDate = view.findViewById<EditText>(R.id.item_welcome_form_date_picker)
        private val tvDate = view.findViewById<TextView>(R.id.item_welcome_form_date_tv_question)
        private val containerQuestion =  view.findViewById<LinearLayout>(R.id.item_welcome_form_free_container)
        /**
         * Range limits for the picker; null leaves that side open.
         */
        private var dateBegin: TemporalAccessor? = null
        private var dateEnd: TemporalAccessor? = null
        private var firstCome = true


        fun bind(question: BaseFormQuestion<String>,onQuestionValueChangedListener: OnQuestionValueChangedListener? = null) {
                // TYPE_NULL stops the soft keyboard from opening, so the dialogs are the only way
                // to enter a value.
                teDate.inputType = InputType.TYPE_NULL
                tvDate.text = question.question
                parseOptions(question.options)

            if (!question.isValid) {
                containerQuestion.background = ContextCompat.getDrawable(teDate.context,
                    R.drawable.border_error
                )
            }else{
                containerQuestion.background = ContextCompat.getDrawable(teDate.context,
                    R.drawable.new_state_edit_text
                )
            }

                // One Calendar per bind, shared by the date and time callbacks, so the time picker
                // sets hour and minute on the day that was just picked.
                val cal = Calendar.getInstance()
                val setListener: TimePickerDialog.OnTimeSetListener =
                    object : TimePickerDialog.OnTimeSetListener {
                        override fun onTimeSet(view: TimePicker, hour: Int, minute: Int) {
                            cal[Calendar.HOUR_OF_DAY] = hour
                            cal[Calendar.MINUTE] = minute
                            val myFormatTime = cal.time
                            // Locale.FRENCH fixes the language of any month or day names in the
                            // pattern.
                            val dateformat = SimpleDateFormat(format, Locale.FRENCH)
                            question.value = dateformat.format(cal.time)
                            teDate.setText(dateformat.format(cal.time))
                        }
                    }

                if(firstCome){
                    val formatter = DateTimeFormatter.ofPattern(format)
                    // On the first bind of this holder, an empty question.value is set to
                    // dateBegin. This needs a DateRange option, because
                    // DateTimeFormatter.format(null) throws. firstCome belongs to the holder, not
                    // the question, so a recycled holder skips this step.
                    if(question.value.isNullOrEmpty()) question.value = formatter.format(dateBegin)
                    firstCome = !firstCome
                }
                teDate.setText(question.value)
                val date = DatePickerDialog.OnDateSetListener { view, year, month, day ->
                    cal[Calendar.YEAR] = year
                    cal[Calendar.MONTH] = month
                    cal[Calendar.DAY_OF_MONTH] = day
                    val myFormat = format
                    val sdf = SimpleDateFormat(myFormat, Locale.FRENCH)
                    if(isFormatWithTime(format)) {
                            // The time picker opens at the hour and minute cal already holds, in
                            // 12-hour mode. It cannot be dismissed with back or by touching
                            // outside, so a time is always chosen.
                            val timePickerDialog = TimePickerDialog(activity,R.style.MyDatePickerDialogTheme ,setListener, cal[Calendar.HOUR_OF_DAY], cal[Calendar.MINUTE], false)
                            timePickerDialog.setCancelable(false)
                            timePickerDialog.setCanceledOnTouchOutside(false)
                            timePickerDialog.show()
                        }
                        // question.value takes the picked date plus whatever hour and minute cal
                        // already holds. The time dialog's result then updates both the field text
                        // and question.value.
                        question.value = sdf.format(cal.time)
                        teDate.setText(sdf.format(cal.time))
                    }

                // Both a click and gaining focus open the picker, because the first tap on a
                // focusable field in touch mode can give focus without a click.
                teDate.setOnClickListener {
                    showDatePickerDialog(date)
                }
                teDate.setOnFocusChangeListener{ view, hasFocus->
                    if(hasFocus){
                        showDatePickerDialog(date)
                    }
                }
            }

             /**
              * Only DateRange options are read and all other options are ignored. With several
              * DateRange options, the last one wins.
              */
             private fun parseOptions(options: List<BaseFormQuestion.FieldOption>){
                 options.forEach {
                    when (it) {
                        is BaseFormQuestion.FieldOption.DateRange -> parseDateOption(it)
                        else -> {

                        }
                    }
                }
            }

        /**
         * Any of H, h, k or K in the pattern counts as an hour field. For example, "dd/MM/yyyy
         * HH:mm" returns true and "dd/MM/yyyy" returns false.
         */
        fun isFormatWithTime(format: String): Boolean {
            return format.contains("H") || format.contains("h") || format.contains("k") || format.contains(
                "K"
            )
        }

        /**
         * Copies the range and pattern into holder state, where the formatters and
         * showDatePickerDialog read them later.
         */
        private fun parseDateOption(option: BaseFormQuestion.FieldOption.DateRange) {
            dateBegin = option.startDate
            dateEnd = option.endDate
            format = option.format
        }
        /**
         * Opens on today's date rather than the stored value, and only when an activity is set.
         * Limits are the epoch day of each bound times 86,400,000 ms, which is midnight UTC of
         * that day: epoch day 19000 gives 1,641,600,000,000. Each bound must support EPOCH_DAY,
         * for example a LocalDate; otherwise getFrom throws.
         */
        fun showDatePickerDialog(date : DatePickerDialog.OnDateSetListener) {
            val cal = Calendar.getInstance()
             activity?.let {
                 val datePickerDialog = DatePickerDialog(
                     it,R.style.MyDatePickerDialogTheme,
                     date, cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DAY_OF_MONTH]
                 )
                 if(dateBegin != null)
                     datePickerDialog.datePicker.minDate= ChronoField.EPOCH_DAY.getFrom(dateBegin!!) * 24* 60*60*1000
                if(dateEnd != null)
                    datePickerDialog.datePicker.maxDate= ChronoField.EPOCH_DAY.getFrom(dateEnd!!) * 24* 60*60*1000
                 datePickerDialog.show()
             }
        }

    }


    /**
     * propositionIds lists the ids whose availability may have changed. The spinner sends the
     * previous and new ids whose initialCount is not -1, and a check box sends the one toggled id.
     * position is the adapter position when the change happened and can be -1.
     */
    interface OnQuestionValueChangedListener {
        fun onQuestionValueChanged(
            question: BaseFormQuestion<*>,
            position: Int,
            propositionIds: MutableList<Int>
        )
    }

    /**
     * Receives the file row actions; file rows do not update the question themselves.
     */
    interface OnActionPerformedListener {
        fun onActionPerformed(action: BaseFormAction)
    }

    /**
     * Picker and delete actions carry the question and the row's adapter position at click time.
     * The content action carries only the stored value.
     */
    sealed class BaseFormAction {
        data class FilePickerClickAction(val field: BaseFormQuestion<String>, val position: Int) : BaseFormAction()
        data class FileDeleteClickAction(val field: BaseFormQuestion<String>, val position: Int) : BaseFormAction()
        data class FileContentClickAction(val link: String) : BaseFormAction()
    }

}
