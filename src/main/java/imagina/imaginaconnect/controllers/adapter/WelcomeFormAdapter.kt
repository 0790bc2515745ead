/*
 * Shows a welcome form in a RecyclerView as a header card with a progress ring and description,
 * followed by part titles, free-text questions, single-choice spinners and multi-choice checkbox
 * lists. onCreateItemViewHolder picks a holder from the item type that getChildItemViewType
 * reports. onBindViewHolder then sets margins and padding from the item's card position and hands
 * the item to that holder's bind. The holders write answers straight back into the bound
 * WelcomeFormQuestion objects (value and proposition selected flags) and call the optional
 * listeners, so the data set itself holds the form's current state. mainColor and both listeners
 * are read when holders are created, so they must be set before the list creates its views.
 */
package imagina.imaginaconnect.controllers.adapter

import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.animsh.animatedcheckbox.AnimatedCheckBox
import com.google.android.material.progressindicator.CircularProgressIndicator

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.content_type.FieldOption
import imagina.imaginaconnect.models.entities.content_type.WelcomeFormPart
import imagina.imaginaconnect.models.entities.content_type.WelcomeFormProposition
import imagina.imaginaconnect.models.entities.content_type.WelcomeFormQuestion
import imagina.imaginaconnect.ui.common.adapter.card.CardBasedAdapter
import imagina.imaginaconnect.ui.common.adapter.card.CardBasedAdapter.CardItemPosition
import imagina.imaginaconnect.ui.common.resources.setAlpha
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.view_extension.setMargin
import imagina.imaginaconnect.ui.common.view_extension.applyEditTextBackground
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground

/**
 * The description passed in here is the text that the header holder displays on every bind.
 */
class WelcomeFormAdapter(
    private val description: String
) : CardBasedAdapter<WelcomeFormItem, RecyclerView.ViewHolder>() {

    // View types: 0 = part, 1 = free question, 2 = single choice question, 3 = multiple choice question
    override val itemViewType: List<Int> = listOf(
        WelcomeFormItem.PART_TYPE,
        WelcomeFormItem.FREE_QUESTION_TYPE,
        WelcomeFormItem.ONLY_QUESTION_TYPE,
        WelcomeFormItem.MULTI_QUESTION_TYPE
    )

    /**
     * Read only in onCreateHeaderViewHolder, and applied once in the header's init, so changing it
     * later does not recolour a header that already exists.
     */
    var mainColor: Int = Color.WHITE
    /**
     * Both listeners are copied into holders when the holders are created, so a listener assigned
     * afterwards never reaches holders that already exist.
     */
    var onOnlyPropositionSelectedListener: OnWelcomeFormOnlyPropositionSelectedListener? = null
    var onMultiPropositionSelectedListener: OnWelcomeFormMultiPropositionSelectedListener? = null

    /**
     * Shown as a percentage in the header: a value of 40 sets the ring to 40 and the label to
     * "40%".
     */
    var progress: Int = 1

    /**
     * Applied only to the item at position itemCount - 1; every other item gets a bottom margin of
     * 0.
     */
    var bottomMargin: Int = 0

    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Just inflate the header view and wrap it into an ViewHolder
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_welcome_form_header, parent, false)
        return HeaderViewHolder(view, mainColor)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The item types come from getChildItemViewType, so any item whose getType() returns
        // something outside the four known types makes this throw.
        return when(viewType) {
            WelcomeFormItem.PART_TYPE -> {
                val view = inflater.inflate(R.layout.item_welcome_form_part, parent, false)
                PartViewHolder(view)
            }
            WelcomeFormItem.FREE_QUESTION_TYPE -> {
                val view = inflater.inflate(R.layout.item_welcome_form_free, parent, false)
                FreeQuestionViewHolder(view)
            }
            WelcomeFormItem.ONLY_QUESTION_TYPE -> {
                val view = inflater.inflate(R.layout.item_welcome_form_only, parent, false)
                OnlyQuestionViewHolder(view, onOnlyPropositionSelectedListener)
            }
            WelcomeFormItem.MULTI_QUESTION_TYPE -> {
                val view = inflater.inflate(R.layout.item_welcome_form_multi, parent, false)
                MultiQuestionViewHolder(view, onMultiPropositionSelectedListener)
            }
            else -> throw IllegalStateException("Unknown view type !!")
        }
    }

    override fun getChildItemViewType(position: Int): Int {
        return getItem(position).getType()
    }

    /**
     * Margins and padding are recomputed on every bind because a recycled holder still carries the
     * values from its previous item. For example, with a one-item header, the item at position 1
     * gets a top margin of 0 even when it is First. A First or Single card anywhere else gets
     * spacing_medium. Middle and Last cards get 0, so cards in the same group touch. Any other
     * CardItemPosition value gets spacing_large.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        cardItemPosition: CardItemPosition
    ) {
        // Select the margin usage to set
        val topSpacing = when {
            // No margin top on the first item after the header
            headerSize > 0 && position == headerSize -> {
                0
            }
            cardItemPosition == CardItemPosition.Middle || cardItemPosition == CardItemPosition.Last -> {
                0
            }
            cardItemPosition == CardItemPosition.Single || cardItemPosition == CardItemPosition.First -> {
                holder.getDimensionAsInt(R.dimen.spacing_medium)
            }
            else -> {
                holder.getDimensionAsInt(R.dimen.spacing_large)
            }
        }

        val bottomSpacing = if (position == itemCount - 1) bottomMargin else 0

        holder.itemView.setMargin(topSpacing, bottom = bottomSpacing)

        // Update padding if holder is BaseQuestionViewHolder to take the margin bottom
        val paddingBottom = when {
            // Question rows that close a card (Last or Single) get spacing_large bottom padding,
            // other question rows get spacing_medium, and non-question holders keep their current
            // bottom padding.
            holder is BaseQuestionViewHolder<*> && (cardItemPosition == CardItemPosition.Last || cardItemPosition == CardItemPosition.Single) -> {
                holder.getDimensionAsInt(R.dimen.spacing_large)
            }
            holder is BaseQuestionViewHolder<*> -> {
                holder.getDimensionAsInt(R.dimen.spacing_medium)
            }
            else -> {
                holder.itemView.paddingBottom
            }
        }
        holder.itemView.setPadding(
            holder.itemView.paddingLeft,
            holder.itemView.paddingTop,
            holder.itemView.paddingRight,
            paddingBottom
        )

        // Bind item with holder
        when (holder) {
            is PartViewHolder -> {
                // These casts depend on each item's getType() matching the holder type that was
                // created for it. A mismatch throws ClassCastException.
                holder.bind(getItem(position) as WelcomeFormPart)
            }
            is FreeQuestionViewHolder -> {
                // The flag decides whether the keyboard shows Done or Next for this field.
                holder.bind(getItem(position) as WelcomeFormQuestion<String>, isLastFreeQuestion(position))
            }
            is OnlyQuestionViewHolder -> {
                holder.bind(getItem(position) as WelcomeFormQuestion<Int>)
            }
            is MultiQuestionViewHolder -> {
                holder.bind(getItem(position) as WelcomeFormQuestion<MutableList<Int>>)
            }
            is HeaderViewHolder -> {
                holder.bind(description, progress)
            }
        }
        // Logs at warning level on every bind, including the margins that were just applied.
        Log.w("onBindViewHolder", "Position=$position, " +
                "getHeaderSize=${headerSize} " +
                "cardItemPosition=$cardItemPosition, " +
                "holderPart=${holder is PartViewHolder}, " +
                "marginTop=${(holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0}, " +
                "marginBottom=${(holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0}"
        )
    }

    /**
     * Compares an adapter position with a dataSet index. If the last free question is at index 4,
     * positions 5 and above give true and positions 4 and below give false. If there is no free
     * question, the index is -1, so every position gives true.
     */
    private fun isLastFreeQuestion(position: Int): Boolean {
        return getLastFreeQuestionIndex() < position
    }

    /**
     * The colours are applied once in init. bind only updates the text and the progress value.
     */
    class HeaderViewHolder(view: View, private val mainColor: Int) :
        RecyclerView.ViewHolder(view) {

        // Header
        private val progress: CircularProgressIndicator = view
            .findViewById(R.id.item_welcome_form_header_progress)
        private val tvProgress: TextView = view
            .findViewById(R.id.item_welcome_form_header_progress_value)
        private val tvDescription: TextView = view
            .findViewById(R.id.item_welcome_form_header_tv_description)

        init {
            // Apply main color
            progress.trackColor = mainColor.setAlpha(0.05f)
            progress.setIndicatorColor(mainColor)
            tvProgress.setTextColor(mainColor)


            // Apply description background
            tvDescription.applyCardBackground(cornerRadius = 0f)
        }

        /**
         * The parameter progress shadows the field, so this.progress refers to the indicator view.
         */
        fun bind(description: String, progress: Int) {
            tvDescription.text = description
            this.progress.progress = progress
            tvProgress.text = "${progress}%"
        }
    }

    class PartViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = view
            .findViewById(R.id.item_welcome_form_part_tv_title)

        init {
            // The title's side margins are set once per holder, because they do not depend on the
            // bound part.
            val margin = getDimensionAsInt(R.dimen.spacing_large)
            tvTitle.setMargin(start = margin, end = margin)
        }

        fun bind(part: WelcomeFormPart) {
            tvTitle.text = part.title
        }
    }

    /**
     * T is the type of the answer value: String for free questions, Int for single choice, and
     * MutableList<Int> for multiple choice. onBindViewHolder checks for this base type to choose
     * the bottom padding.
     */
    abstract class BaseQuestionViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
        protected abstract val tvQuestion: TextView

        open fun bind(question: WelcomeFormQuestion<T>) {
            tvQuestion.text = question.question
        }
    }

    /**
     * Declared inner so the text watcher can read the adapter's headerSize and dataSet.
     */
    inner class FreeQuestionViewHolder(view: View) : BaseQuestionViewHolder<String>(view) {
        override val tvQuestion: TextView = view
            .findViewById(R.id.item_welcome_form_free_tv_question)

        private val etAnswer: EditText = view
            .findViewById(R.id.item_welcome_form_free_et_answer)

        private val containerQuestion: LinearLayout = view
            .findViewById(R.id.item_welcome_form_free_container)

        /**
         * Kept so the next bind can detach this watcher before it attaches a new one.
         */
        private var textWatcher: TextWatcher? = null

        fun bind(question: WelcomeFormQuestion<String>, isLastRow: Boolean) {
            super.bind(question)

            etAnswer.imeOptions = if (isLastRow) {
                EditorInfo.IME_ACTION_DONE
            } else {
                EditorInfo.IME_ACTION_NEXT
            }

            // The old watcher must be removed before setText. Otherwise it would fire on the
            // programmatic text, and watchers would pile up on a recycled EditText.
            textWatcher?.let { etAnswer.removeTextChangedListener(it) }
            etAnswer.setText(question.value)
            var gravity = Gravity.START
            var lines = 1
            var inputType = InputType.TYPE_CLASS_TEXT
            // The options are combined with bitwise OR. For example, [TEXTAREA, MAIL] gives
            // TYPE_CLASS_TEXT | CAP_SENTENCES | MULTI_LINE | EMAIL_ADDRESS, 5 lines and START |
            // TOP gravity. Options not listed here leave the defaults of one line, START gravity
            // and plain text.
            question.fieldOptions.forEach { option ->
                when (option) {
                    FieldOption.TEXTAREA -> {
                        lines = 5
                        gravity = gravity or Gravity.TOP
                        inputType = inputType or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or InputType.TYPE_TEXT_FLAG_MULTI_LINE
                    }
                    FieldOption.MAIL -> {
                        inputType = inputType or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                    }
                    FieldOption.FREE -> {
                        inputType = inputType or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    }
                    else -> { /*Ignore*/ }
                }
            }

            etAnswer.setLines(lines)
            etAnswer.gravity = gravity
            etAnswer.inputType = inputType

            // The watcher looks up the question by the holder's current position each time the
            // text changes, instead of capturing it. Subtracting 1 when there is a header assumes
            // the header takes exactly one slot. Only questions of type FREE are written back.
            textWatcher = object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) { /*Do nothing*/ }

                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    val index = if (headerSize > 0) bindingAdapterPosition - 1 else bindingAdapterPosition
                    val question = dataSet[index] as? WelcomeFormQuestion<String>
                    if (question?.type == WelcomeFormQuestion.QuestionType.FREE) {
                        question.value = charSequence.toString()
                    }
                }

                override fun afterTextChanged(editable: Editable?) { /*Do nothing*/ }
            }.also { etAnswer.addTextChangedListener(it) }

            // Change background color
            containerQuestion.applyEditTextBackground(
                borderColor = getCompatColor(
                    if (question.isValid) R.color.light_gray_color else R.color.colorRedRefused
                )
            )
        }
    }

    /**
     * Not inner, so it works only on the question object passed to bind and the listener it was
     * given at creation.
     */
    class OnlyQuestionViewHolder(
        view: View,
        private val onPropositionSelectedListener: OnWelcomeFormOnlyPropositionSelectedListener?
    ) : BaseQuestionViewHolder<Int>(view) {

        override val tvQuestion: TextView = view
            .findViewById(R.id.item_welcome_form_only_tv_question)

        private val spAnswer: Spinner = view
            .findViewById(R.id.item_welcome_form_only_sp_answer)

        override fun bind(question: WelcomeFormQuestion<Int>) {
            super.bind(question)

            Log.w("WelcomeFormDebug", "Binding only proposition for question " +
                    "(${question.id}), selected proposition (${question.propositions.find { it.selected }?.id}) " +
                    "at adapterPosition = $adapterPosition")

            // The old listener is cleared before the adapter and selection are replaced, so that
            // setup does not reach a listener bound to the previous question.
            spAnswer.onItemSelectedListener = null

            spAnswer.adapter = WelcomeFormDropDownMenuAdapter(
                itemView.context,
                question.propositions
            )

            // Selects the spinner row whose proposition id equals question.value. If the value is
            // null or matches no proposition, the spinner keeps the selection it has after the new
            // adapter is set.
            for (index in question.propositions.indices) {
                if (question.value != null && question.value == question.propositions[index].id) {
                    spAnswer.setSelection(index)
                    break
                }
            }
            spAnswer.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val previouslySelectedProposition = question.propositions.find { it.selected }
                    val selectedProposition = parent?.getItemAtPosition(position) as? WelcomeFormProposition
                    // Choosing the proposition that is already selected does nothing. For example,
                    // if 7 was selected and the user picks 9, the value becomes 9, all flags are
                    // reset, 9 is flagged, and the listener gets (7, 9, question.id). When nothing
                    // was selected before, -1 is passed as the previous id.
                    if (previouslySelectedProposition?.id != selectedProposition?.id) {
                        question.value = selectedProposition?.id
                        question.propositions.forEach { it.selected = false }
                        selectedProposition?.selected = true
                        onPropositionSelectedListener?.onOnlyPropositionSelected(
                            previouslySelectedProposition?.id ?: -1,
                            selectedProposition?.id ?: -1,
                            question.id
                        )
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) { /*Do nothing*/ }
            }

            // Change background color
            spAnswer.applyEditTextBackground(
                borderColor = getCompatColor(
                    if (question.isValid) R.color.light_gray_color else R.color.colorRedRefused
                )
            )
        }
    }

    /**
     * Rebuilds one inflated row per proposition on every bind, so no row view survives between
     * binds.
     */
    class MultiQuestionViewHolder(
        view: View,
        private val onPropositionSelectedListener: OnWelcomeFormMultiPropositionSelectedListener?
    ) : BaseQuestionViewHolder<MutableList<Int>>(view) {

        override val tvQuestion: TextView = view
            .findViewById(R.id.item_welcome_form_multi_tv_question)

        private val llPropositions: LinearLayout = view
            .findViewById(R.id.item_welcome_form_multi_ll_propositions)

        override fun bind(question: WelcomeFormQuestion<MutableList<Int>>) {
            super.bind(question)

            // Clears the rows of the previous item so that a recycled holder does not keep adding
            // rows.
            llPropositions.removeAllViews()

            val inflater = LayoutInflater.from(llPropositions.context)
            question.propositions.forEach {
                val view = inflatePropositionSurvey(inflater, llPropositions)

                setupPropositionSurveyItem(view, question, it)

                llPropositions.addView(view)
            }
        }

        private fun inflatePropositionSurvey(inflater: LayoutInflater, parent: ViewGroup): View {
            return inflater.inflate(R.layout.item_proposition_survey, parent, false)
        }

        private fun setupPropositionSurveyItem(
            view: View,
            question: WelcomeFormQuestion<MutableList<Int>>,
            proposition: WelcomeFormProposition
        ) {
            val checkBox = view.findViewById<AnimatedCheckBox>(R.id.cbPropositionSurvey)

            val tvPropositionTitle = view.findViewById<TextView>(R.id.tvPropositionSurveySponsored)
            tvPropositionTitle.text = proposition.title

            // The saved checked state is restored only for valid questions. An invalid question
            // shows red titles, and its checkboxes keep the state of the freshly inflated layout.
            if (!question.isValid) {
                tvPropositionTitle.setTextColor(
                    ContextCompat.getColor(
                        tvPropositionTitle.context,
                        R.color.colorRedRefused
                    )
                )
            } else {
                checkBox.isChecked = isSelected(question, proposition)
                tvPropositionTitle.setTextColor(Color.BLACK)
            }

            // Setup events listener
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                onPropositionSelectedListener?.onMultiPropositionSelected(
                    proposition.id,
                    proposition.questionId,
                    isChecked
                )

                // Keeps the proposition's selected flag and the question's id list in step with
                // the checkbox.
                if (isChecked) {
                    proposition.selected = true
                    addToData(question, proposition)
                } else {
                    proposition.selected = false
                    removeFromData(question, proposition)
                }
            }
        }

        /**
         * Does nothing when the value list is null and never adds the same id twice. For example,
         * [3] with id 8 becomes [3, 8], and adding 8 again leaves it as [3, 8].
         */
        private fun addToData(question: WelcomeFormQuestion<MutableList<Int>>, proposition: WelcomeFormProposition) {
            val questionValue = question.value
            if (questionValue?.contains(proposition.id) == false) {
                questionValue.add(proposition.id)
            }
        }

        /**
         * On a MutableList<Int>, remove takes the element, not the index, so this removes the
         * first occurrence of the proposition id. A missing id or a null list leaves the data
         * unchanged.
         */
        private fun removeFromData(question: WelcomeFormQuestion<MutableList<Int>>, proposition: WelcomeFormProposition) {
            val questionValue = question.value
            questionValue?.remove(proposition.id)
        }

        /**
         * A non-empty value list takes precedence. Only when the list is null or empty is the
         * comma-separated data string parsed. For example, data "3,8" marks propositions 3 and 8
         * as selected. Each piece must be a plain integer, since toInt() throws on text such as "
         * 8".
         */
        private fun isSelected(question: WelcomeFormQuestion<MutableList<Int>>, proposition: WelcomeFormProposition): Boolean {
            // The data string holds the selected answers separated by commas.
            // Check data if value is null or empty
            val value = question.value
            if (value != null && value.isNotEmpty()) {
                value.forEach {
                    if (it == proposition.id) {
                        return true
                    }
                }
            } else if (question.data.isNotEmpty()) {
                question.data
                    .split(',')
                    .forEach {
                        if (it.toInt() == proposition.id) {
                            return true
                        }
                    }
            }

            return false
        }
    }

    /**
     * Scans dataSet from the end and returns the dataSet index (not the adapter position) of the
     * last free question, or -1 if there is none. It runs once for each free question bound.
     */
    private fun getLastFreeQuestionIndex(): Int {
        for (index in dataSet.indices.reversed()) {
            val item = dataSet[index]
            if (item.getType() == WelcomeFormItem.FREE_QUESTION_TYPE) {
                return index
            }
        }
        return -1
    }
}
