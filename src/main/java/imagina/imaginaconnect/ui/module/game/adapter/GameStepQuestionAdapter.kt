/*
 * Provides a RecyclerView adapter for a game step, building and binding rows for free-text,
 * single-choice and multiple-choice questions, their propositions, answered questions with their
 * selected propositions, and a validate button. onCreateItemViewHolder maps each view-type
 * constant to a holder, and onBindViewHolder lets the base adapter run first, then casts the item
 * to the type matching the holder class. User input is written back into the item objects: typed
 * text goes into UIFreeQuestionItemType.value and checkbox state into
 * UIMultiPropositionItemType.selected. Taps on single-choice propositions and on the validate
 * button are sent to the shared OnGameStepActionListener as GameStepContentAction values. The
 * three question holders share the same expand and collapse logic for the clue panel.
 */
package imagina.imaginaconnect.ui.module.game.adapter

import android.animation.ValueAnimator
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.ionicons_typeface_library.Ionicons
import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.ItemGameStepFreeQuestionBinding
import imagina.imaginaconnect.databinding.ItemGameStepMultiPropositionBinding
import imagina.imaginaconnect.databinding.ItemGameStepMultiQuestionBinding
import imagina.imaginaconnect.databinding.ItemGameStepOnlyPropositionBinding
import imagina.imaginaconnect.databinding.ItemGameStepOnlyQuestionBinding
import imagina.imaginaconnect.databinding.ItemGameStepPropositionAnsweredBinding
import imagina.imaginaconnect.models.entities.module.game.GameClue
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.clip
import imagina.imaginaconnect.ui.common.view_extension.loadImage
import imagina.imaginaconnect.ui.common.view_extension.setVisibility
import imagina.imaginaconnect.ui.module.game.GameStepMultiQuestionPropositionAdapter
import imagina.imaginaconnect.ui.module.game.GameStepOnlyQuestionPropositionAdapter
import imagina.imaginaconnect.ui.module.game.GameStepQuestionAnswerAdapter
import kotlin.random.Random

/**
 * Passes the action listener and main color to GameStepContentAdapter; holders built below read
 * both back as the inherited onGameStepActionListener and mainColor.
 */
class GameStepQuestionAdapter(
    onGameStepActionListener: GameStepContentAdapter.OnGameStepActionListener,
    mainColor: Int
) : GameStepContentAdapter(onGameStepActionListener, mainColor) {

    /**
     * Declared inner, unlike the other holders, because its text watcher calls the outer adapter's
     * getItem to reach the item it is showing.
     */
    inner class FreeQuestionViewHolder(
        val binding: ItemGameStepFreeQuestionBinding,
        private val mainColor: Int
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            // Backgrounds and clipping are set once in init rather than in bind, since a recycled
            // holder keeps them for every item it later shows.
            binding.itemGameStepFreeQuestionImage.applyCardBackground(useRippleEffect = false)
            binding.itemGameStepFreeQuestionAnswerContainer.applyCardBackground(useRippleEffect = false)
            binding.itemGameStepClueImage.applyCardBackground(useRippleEffect = false)
            binding.itemGameStepClueImage.clip(getDimension(R.dimen.card_corner_radius))
            binding.itemGameStepFreeQuestionImage.clip(getDimension(R.dimen.card_corner_radius))
            binding.itemGameStepFreeQuestionFreeInput.applyRoundBackground(
                getDimension(R.dimen.small_corner_radius),
                borderStroke = getDimensionAsInt(R.dimen.outline_text_stroke),
                borderColor = getCompatColor(R.color.gray_color)
            )
            // Added once per holder, not per bind, so a recycled holder never stacks several
            // watchers on the same input.
            binding.itemGameStepFreeQuestionFreeInput.addTextChangedListener(object :
                TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    // Each keystroke writes the whole current text into the item, so the answer
                    // stays in the data list even after the row scrolls away and its view is
                    // reused.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // The position is read at change time rather than captured in bind, so the
                        // write always targets the item currently bound; the cast holds because
                        // this holder is only created for FREE_QUESTION_ITEM_TYPE.
                        val question = getItem(bindingAdapterPosition) as UIFreeQuestionItemType
                        question.value = s.toString()
                    }
                    override fun afterTextChanged(s: Editable?) {}
            })
        }

        fun bind(question: UIFreeQuestionItemType) {
            binding.itemGameStepFreeQuestionImage.loadImage(question.image)
            binding.question = question
            // Both branches set visibility explicitly, because a recycled holder may still show
            // the clue controls from a previous item.
            if (!question.haveClue) {
                binding.buttonId.visibility = View.GONE
                binding.itemGameStepClue.visibility = View.GONE
            } else {
                binding.buttonId.visibility = View.VISIBLE
                binding.itemGameStepClue.visibility = View.VISIBLE
                // Resets any fixed pixel height left by an earlier animation, so the next layout
                // pass measures the panel's natural height.
                binding.itemGameStepClue.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                binding.buttonId.setBackgroundColor(mainColor)
                // Waits for the first layout pass, when the panel has a real height, then removes
                // itself so the measuring and setup run only once per bind.
                binding.itemGameStepClue.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        binding.itemGameStepClue.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        // Measured while still VISIBLE; hiding it first would give a height of 0
                        // and an animator with nothing to animate.
                        val clueHeight = binding.itemGameStepClue.height
                        binding.itemGameStepClue.visibility = View.GONE
                        // Drives the panel height from 0 to the measured height: with a 400 px
                        // panel, opening grows it 0 to 400 over 650 ms and reverse shrinks it 400
                        // to 0.
                        val openAnimator = ValueAnimator.ofInt(0, clueHeight)
                        openAnimator.addUpdateListener {
                            binding.itemGameStepClue.layoutParams.height = it.animatedValue as Int
                            binding.itemGameStepClue.requestLayout()
                        }
                        openAnimator.duration = 650
                        openAnimator.interpolator = FastOutSlowInInterpolator()

                        // The current visibility decides the direction, so a single button toggles
                        // the panel open and closed.
                        binding.buttonId.setOnClickListener {
                            when (binding.itemGameStepClue.visibility) {
                                View.VISIBLE -> {
                                    // Shrinks the height and fades to alpha 0 together; the panel
                                    // is set GONE only in the end action so it stays drawn while
                                    // it shrinks.
                                    openAnimator.reverse()
                                    binding.itemGameStepClue.animate()
                                        .alpha(0f)
                                        .setDuration(650L)
                                        .setInterpolator(FastOutSlowInInterpolator())
                                        .withStartAction { it.isClickable = false }
                                        .withEndAction {
                                            binding.itemGameStepClue.visibility = View.GONE
                                            it.isClickable = true
                                        }
                                }

                                View.GONE -> {
                                    // The panel becomes VISIBLE after the height animator starts
                                    // at 0, so it grows in from nothing; the alpha fade runs
                                    // longer, 1000 ms against 650 ms.
                                    openAnimator.start()
                                    binding.itemGameStepClue.visibility = View.VISIBLE
                                    binding.itemGameStepClue.animate()
                                        .alpha(1f)
                                        .setDuration(1000L)
                                        .setInterpolator(FastOutSlowInInterpolator())
                                        .withStartAction { it.isClickable = false }
                                        .withEndAction { it.isClickable = true }
                                }
                            }
                        }
                    }
                })
                binding.itemGameStepClueImage.loadImage(question.clue.image, false)
                // Fixes the clue image at a quarter of the screen height in pixels, with integer
                // division truncating: 2400 px gives 600, 2399 px gives 599.
                var clueImageHeight = binding.root.context.resources.displayMetrics.heightPixels
                clueImageHeight = ((clueImageHeight * 25) / 100).toDouble().toInt()
                binding.itemGameStepClueImage.layoutParams.height = clueImageHeight
            }
            // Forces the pending data-binding updates to apply now, so the row shows the new item
            // before RecyclerView measures it.
            binding.executePendingBindings()
        }
    }

    /**
     * Keeps the action listener so it can hand it to the nested proposition list, sending taps on
     * those propositions to the same listener as the rest of the step.
     */
    class OnlyQuestionViewHolder(
        private val binding: ItemGameStepOnlyQuestionBinding,
        private val onGameStepActionListener: GameStepContentAdapter.OnGameStepActionListener,
        private val mainColor: Int
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.itemGameStepOnlyQuestionImage.applyCardBackground(useRippleEffect = false)
            binding.itemGameStepOnlyQuestionImage.clip(getDimension(R.dimen.card_corner_radius))
            binding.itemGameStepClueImage.applyCardBackground(useRippleEffect = false)
            binding.itemGameStepClueImage.clip(getDimension(R.dimen.card_corner_radius))
            binding.itemGameStepOnlyQuestionContainer.applyCardBackground(useRippleEffect = false)
        }

        fun bind(question: UIOnlyQuestionItemType) {
            // Only asks for a new layout pass of the image view; this method makes no loadImage
            // call for it.
            binding.itemGameStepOnlyQuestionImage.requestLayout()
            // A new adapter is built from this item's propositions on every bind, so a recycled
            // holder never shows another question's choices.
            binding.itemGameStepOnlyQuestionQuestions.adapter =
                GameStepOnlyQuestionPropositionAdapter(question.propositions, onGameStepActionListener)
            binding.question = question
            // Clue handling matches the free-question holder: measure on first layout, collapse,
            // then toggle with a height animator and an alpha fade.
            if (!question.haveClue) {
                binding.buttonId.visibility = View.GONE
                binding.itemGameStepClue.visibility = View.GONE
            } else {
                binding.buttonId.visibility = View.VISIBLE
                binding.itemGameStepClue.visibility = View.VISIBLE
                binding.itemGameStepClue.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                binding.buttonId.setBackgroundColor(mainColor)
                binding.itemGameStepClue.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        binding.itemGameStepClue.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val clueHeight = binding.itemGameStepClue.height
                        binding.itemGameStepClue.visibility = View.GONE
                        val openAnimator = ValueAnimator.ofInt(0, clueHeight)
                        openAnimator.addUpdateListener {
                            binding.itemGameStepClue.layoutParams.height = it.animatedValue as Int
                            binding.itemGameStepClue.requestLayout()
                        }
                        openAnimator.duration = 650L
                        openAnimator.interpolator = FastOutSlowInInterpolator()

                        // While an animation runs, the click's it, the button, is made
                        // unclickable, so the toggle cannot start again before the panel settles.
                        binding.buttonId.setOnClickListener {
                            when (binding.itemGameStepClue.visibility) {
                                View.VISIBLE -> {
                                    openAnimator.reverse()
                                    binding.itemGameStepClue.animate()
                                        .alpha(0f)
                                        .setDuration(650L)
                                        .setInterpolator(FastOutSlowInInterpolator())
                                        .withStartAction { it.isClickable = false }
                                        .withEndAction {
                                            binding.itemGameStepClue.visibility = View.GONE
                                            it.isClickable = true
                                        }
                                }
                                View.GONE -> {
                                    openAnimator.start()
                                    binding.itemGameStepClue.visibility = View.VISIBLE
                                    binding.itemGameStepClue.animate()
                                        .alpha(1f)
                                        .setDuration(1000L)
                                        .setInterpolator(FastOutSlowInInterpolator())
                                        .withStartAction { it.isClickable = false }
                                        .withEndAction { it.isClickable = true }
                                }
                            }
                        }
                    }
                })
                binding.itemGameStepClueImage.loadImage(question.clue.image, false)
                // As in the other holders, the clue image is a quarter of the screen height in
                // pixels, truncated.
                var clueImageHeight = binding.root.context.resources.displayMetrics.heightPixels
                clueImageHeight = ((clueImageHeight * 25) / 100).toDouble().toInt()
                binding.itemGameStepClueImage.layoutParams.height = clueImageHeight
            }
            binding.executePendingBindings()
        }
    }

    /**
     * Not given the action listener; it passes only the main color to its nested proposition
     * adapter.
     */
    class MultiQuestionViewHolder(
        private val binding: ItemGameStepMultiQuestionBinding,
        private val mainColor: Int
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.itemGameStepMultiQuestionImage.applyCardBackground(useRippleEffect = false)
            binding.itemGameStepMultiQuestionImage.clip(getDimension(R.dimen.card_corner_radius))
            binding.itemGameStepClueImage.applyCardBackground(useRippleEffect = false)
            binding.itemGameStepClueImage.clip(getDimension(R.dimen.card_corner_radius))
            binding.itemGameStepMultiQuestionContainer.applyCardBackground(useRippleEffect = false)
        }

        fun bind(question: UIMultiQuestionItemType) {
            binding.itemGameStepMultiQuestionImage.loadImage(question.image)
            // Rebuilt per bind from the item's own proposition list, so the nested rows always
            // reflect this question.
            binding.itemGameStepMultiQuestionPropositions.adapter = GameStepMultiQuestionPropositionAdapter(question.propositions, mainColor)
            binding.question = question
            // The same clue expand and collapse logic as the other two question holders.
            if (!question.haveClue) {
                binding.buttonId.visibility = View.GONE
                binding.itemGameStepClue.visibility = View.GONE
            } else {
                binding.buttonId.visibility = View.VISIBLE
                binding.itemGameStepClue.visibility = View.VISIBLE
                binding.itemGameStepClue.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                binding.buttonId.setBackgroundColor(mainColor)
                binding.itemGameStepClue.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        binding.itemGameStepClue.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val clueHeight = binding.itemGameStepClue.height
                        binding.itemGameStepClue.visibility = View.GONE
                        val openAnimator = ValueAnimator.ofInt(0, clueHeight)
                        openAnimator.addUpdateListener {
                            binding.itemGameStepClue.layoutParams.height = it.animatedValue as Int
                            binding.itemGameStepClue.requestLayout()
                        }
                        openAnimator.duration = 650L
                        openAnimator.interpolator = FastOutSlowInInterpolator()

                        // Direction follows the panel's current visibility; the button is disabled
                        // for the length of each fade.
                        binding.buttonId.setOnClickListener {
                            when (binding.itemGameStepClue.visibility) {
                                View.VISIBLE -> {
                                    openAnimator.reverse()
                                    binding.itemGameStepClue.animate()
                                        .alpha(0f)
                                        .setDuration(650L)
                                        .setInterpolator(FastOutSlowInInterpolator())
                                        .withStartAction { it.isClickable = false }
                                        .withEndAction {
                                            binding.itemGameStepClue.visibility = View.GONE
                                            it.isClickable = true
                                        }
                                }
                                View.GONE -> {
                                    openAnimator.start()
                                    binding.itemGameStepClue.visibility = View.VISIBLE
                                    binding.itemGameStepClue.animate()
                                        .alpha(1f)
                                        .setDuration(1000L)
                                        .setInterpolator(FastOutSlowInInterpolator())
                                        .withStartAction { it.isClickable = false }
                                        .withEndAction { it.isClickable = true }
                                }
                            }
                        }
                    }
                })
                binding.itemGameStepClueImage.loadImage(question.clue.image, false)
                // The clue image height is 25% of the display height in pixels, for example 1920
                // gives 480.
                var clueImageHeight = binding.root.context.resources.displayMetrics.heightPixels
                clueImageHeight = ((clueImageHeight * 25) / 100).toDouble().toInt()
                binding.itemGameStepClueImage.layoutParams.height = clueImageHeight
            }
            binding.executePendingBindings()
        }
    }

    /**
     * One tappable proposition of a single-choice question, tinted with its own color or a random
     * pastel.
     */
    class OnlyPropositionViewHolder(private val binding: ItemGameStepOnlyPropositionBinding, private val onGameStepActionListener: GameStepContentAdapter.OnGameStepActionListener) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(proposition: UIOnlyPropositionItemType) {
            // Sends both the proposition and the button view, so the listener can work on the
            // tapped button as well as read the choice.
            binding.itemGameStepPropositionButton.setOnClickListener { onGameStepActionListener.onGameStepActionPerformed(OnOnlyPropositionSelected(proposition, binding.itemGameStepPropositionButton)) }
            val propositionColor = proposition.color
            // A non-null color string goes through Color.parseColor, which throws
            // IllegalArgumentException on a string it cannot parse; a null color gets a random
            // pastel, so such a row may change color each time it is rebound.
            binding.itemGameStepPropositionButton.applyRoundBackground(getDimension(R.dimen.small_corner_radius), propositionColor?.let { Color.parseColor(it) } ?: pickRandomColor())
            binding.proposition = proposition
            binding.executePendingBindings()
        }

        /**
         * Chooses a uniformly random entry of the pastel_colors array, using the primary color as
         * the fallback for an entry that is not a color.
         */
        private fun pickRandomColor(): Int {
            var color = getCompatColor(R.color.primary_color)
            val pastelColors = itemView.resources.obtainTypedArray(R.array.pastel_colors)
            // The upper bound is exclusive, so indices run from 0 to length - 1; the array must
            // not be empty, since nextInt(0, 0) throws.
            val random = Random.nextInt(0, pastelColors.length())
            color = pastelColors.getColor(random, color)
            // The TypedArray must be recycled after reading; the color is already copied into an
            // Int, so returning it afterwards is fine.
            pastelColors.recycle()
            return color
        }
    }

    /**
     * Checkbox row of a multiple-choice question; the checked state is stored on the item itself.
     */
    class MultiPropositionViewHolder(private val binding: ItemGameStepMultiPropositionBinding, private val mainColor: Int) :
        RecyclerView.ViewHolder(binding.root) {

        init {
            // The tint depends only on the adapter's main color, so it is set once per holder.
            binding.itemGameStepMultiPropositionCheckBox.setCheckedColor(mainColor)
        }

        fun bind(proposition: UIMultiPropositionItemType) {
            // Replaced on every bind, so a recycled holder writes only into the item it currently
            // shows.
            binding.itemGameStepMultiPropositionCheckBox.setOnCheckedChangeListener { _, isChecked ->
                proposition.selected = isChecked
            }
            binding.itemGameStepMultiPropositionTitle.setOnClickListener {
                // Tapping the title flips the checkbox based on the item's stored state; the
                // checked-change listener above then writes the new state back to selected.
                binding.itemGameStepMultiPropositionCheckBox.setChecked(!proposition.selected, true)
            }
            binding.proposition = proposition
            binding.executePendingBindings()
        }
    }

    /**
     * Answered question: image, title and the list of chosen propositions, with views found by id
     * instead of through data binding.
     */
    class QuestionAnswerViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val ivImage: ImageView = view.findViewById(R.id.item_game_step_question_answer_image)
        private val tvQuestion: TextView = view.findViewById(R.id.item_game_step_question_answer_title)
        private val rvPropositions: RecyclerView = view.findViewById(R.id.item_game_step_question_answer_propositions)
        private val llAnswerContainer: LinearLayout = view.findViewById(R.id.item_game_step_question_answer_container)

        init {
            ivImage.applyCardBackground(useRippleEffect = false)
            ivImage.clip(getDimension(R.dimen.card_corner_radius))
            llAnswerContainer.applyCardBackground(useRippleEffect = false)
        }

        fun bind(questionAnswer: UIQuestionAnswerItemType) {
            // An empty image string hides the image view, so answers without a picture take no
            // space.
            ivImage.setVisibility(questionAnswer.image.isNotEmpty())
            ivImage.loadImage(questionAnswer.image)
            tvQuestion.text = questionAnswer.title
            // A new adapter per bind lists only this answer's selected propositions.
            rvPropositions.adapter = GameStepQuestionAnswerAdapter(questionAnswer.propositions)
        }
    }

    class SelectedPropositionViewHolder(private val binding: ItemGameStepPropositionAnsweredBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * The green checkmark is built anew on each bind with a fixed size of 25 dp.
         */
        fun bind(proposition: UISelectedPropositionItemType) {
            binding.itemGameStepAnswerIcon.setImageDrawable(
                IconicsDrawable(binding.itemGameStepAnswerIcon.context)
                    .icon(Ionicons.Icon.ion_ios_checkmark_outline)
                    .color(ResourcesCompat.getColor(binding.itemGameStepAnswerIcon.resources, R.color.colorGreenAccept, null))
                    .sizeDp(25)
            )
            binding.proposition = proposition
            binding.executePendingBindings()
        }
    }

    /**
     * Final row of a step; its button either moves on or submits.
     */
    class ValidateViewHolder(
        view: View,
        private val onGameStepActionListener: GameStepContentAdapter.OnGameStepActionListener,
        private val mainColor: Int
    ) : RecyclerView.ViewHolder(view) {

        private val btValidate: ImaginaCircularButton = view.findViewById(R.id.item_game_step_validate_button)

        init {
            // Uses the adapter's main color, which does not change per item, so it is applied
            // once.
            btValidate.applyRoundBackground(getDimension(R.dimen.small_corner_radius), mainColor)
        }

        fun bind(validate: ValidateItemType) {
            // The listener gets the next question id and the button view, and can tell moving on
            // from submitting by the id.
            btValidate.setOnClickListener { onGameStepActionListener.onGameStepActionPerformed(OnValidateClick(validate.nextQuestionId, btValidate)) }
            // Any id above zero shows next_step; the default -1, or 0, shows submit: 42 gives
            // next_step.
            btValidate.setText(if (validate.nextQuestionId > 0) R.string.next_step else R.string.submit)
        }
    }

    /**
     * Question item type for free questions
     */
    data class UIFreeQuestionItemType(
        val question: String,
        val image: String,
        var value: String,
        val editable: Boolean,
        val haveClue: Boolean,
        val clue: GameClue
    ) : UIGameStepContentItem(FREE_QUESTION_ITEM_TYPE)

    /**
     * Question item type for only questions
     */
    data class UIOnlyQuestionItemType(
        val question: String,
        val image: String,
        val haveClue: Boolean,
        val clue: GameClue,
        val propositions: List<UIOnlyPropositionItemType>
    ) : UIGameStepContentItem(ONLY_QUESTION_ITEM_TYPE)

    /**
     * Question item type for multi questions
     */
    data class UIMultiQuestionItemType(
        val question: String,
        val image: String,
        val haveClue: Boolean,
        val clue: GameClue,
        val propositions: List<UIMultiPropositionItemType>
    ) : UIGameStepContentItem(MULTI_QUESTION_ITEM_TYPE)

    /**
     * Proposition item type for only question
     */
    data class UIOnlyPropositionItemType(
        val id: Long,
        val title: String,
        val color: String?,
        val points: Int
    ) : UIGameStepContentItem(ONLY_PROPOSITION_ITEM_TYPE)

    /**
     * Proposition item type for multi question
     */
    data class UIMultiPropositionItemType(
        val id: Long,
        val title: String,
        var selected: Boolean,
        val points: Int
    ) : UIGameStepContentItem(MULTI_PROPOSITION_ITEM_TYPE)

    /**
     * Question item type with its selected propositions
     */
    data class UIQuestionAnswerItemType(
        val image: String,
        val title: String,
        val propositions: List<UISelectedPropositionItemType>
    ) : UIGameStepContentItem(QUESTION_ANSWER_ITEM_TYPE)

    /**
     * Selected proposition item type
     */
    data class UISelectedPropositionItemType(val id: Long, val title: String) : UIGameStepContentItem(SELECTED_PROPOSITION_ITEM_TYPE)

    /**
     * Clue item type
     */
    data class UIClueItemType(
        val image: String,
        val title: String
    ) : UIGameStepContentItem(CLUE_ITEM_TYPE)

    /**
     * Validation item type
     */
    data class ValidateItemType(val nextQuestionId: Long = -1L) : UIGameStepContentItem(VALIDATE_ITEM_TYPE)

    /**
     * Represents an action to select an only proposition
     */
    data class OnOnlyPropositionSelected(val proposition: UIOnlyPropositionItemType, val button: ImaginaCircularButton) :
        GameStepContentAction()

    /**
     * Represent the action to validate responses
     */
    data class OnValidateClick(val nextQuestionId: Long, val button: ImaginaCircularButton) : GameStepContentAction()

    /**
     * Each constant is the view type an item passes to UIGameStepContentItem and that
     * onCreateItemViewHolder switches on, so item classes and holders must agree on the same
     * number.
     */
    companion object {

        const val FREE_QUESTION_ITEM_TYPE = 5
        const val ONLY_QUESTION_ITEM_TYPE = 6
        const val MULTI_QUESTION_ITEM_TYPE = 7
        const val ONLY_PROPOSITION_ITEM_TYPE = 8
        const val MULTI_PROPOSITION_ITEM_TYPE = 9
        const val VALIDATE_ITEM_TYPE = 10
        const val SELECTED_PROPOSITION_ITEM_TYPE = 11
        const val QUESTION_ANSWER_ITEM_TYPE = 12
        const val CLUE_ITEM_TYPE = 13
    }

    /**
     * View types this adapter creates holders for itself, followed by the base adapter's types, so
     * every value here must differ from those.
     */
    override val itemViewType: List<Int> = mutableListOf(
        FREE_QUESTION_ITEM_TYPE,
        ONLY_QUESTION_ITEM_TYPE,
        MULTI_QUESTION_ITEM_TYPE,
        ONLY_PROPOSITION_ITEM_TYPE,
        MULTI_PROPOSITION_ITEM_TYPE,
        VALIDATE_ITEM_TYPE,
        QUESTION_ANSWER_ITEM_TYPE,
        SELECTED_PROPOSITION_ITEM_TYPE,
    ).apply { addAll(super.itemViewType) }

    /**
     * The base adapter binds first, then the holder's class picks the item type to cast to; holder
     * types not matched here are left to the base bind alone.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Runs before the holder-specific bind, so anything the base adapter sets up for every row
        // is in place first.
        super.onBindViewHolder(holder, position)
        when (holder) {
            is FreeQuestionViewHolder -> holder.bind(getItemAs<UIFreeQuestionItemType>(position))
            is OnlyQuestionViewHolder -> holder.bind(getItemAs<UIOnlyQuestionItemType>(position))
            is MultiQuestionViewHolder -> holder.bind(getItemAs<UIMultiQuestionItemType>(position))
            is OnlyPropositionViewHolder -> holder.bind(getItemAs<UIOnlyPropositionItemType>(position))
            is MultiPropositionViewHolder -> holder.bind(getItemAs<UIMultiPropositionItemType>(position))
            is ValidateViewHolder -> holder.bind(getItemAs<ValidateItemType>(position))
            is QuestionAnswerViewHolder -> holder.bind(getItemAs<UIQuestionAnswerItemType>(position))
            is SelectedPropositionViewHolder -> holder.bind(getItemAs<UISelectedPropositionItemType>(position))
        }
    }

    /**
     * Every layout is inflated with attachToParent false, because RecyclerView attaches item views
     * itself.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        // Each question and proposition holder gets the main color, the action listener, or both,
        // as its constructor needs.
        FREE_QUESTION_ITEM_TYPE -> FreeQuestionViewHolder(
            ItemGameStepFreeQuestionBinding.inflate(LayoutInflater.from(parent.context), parent, false), mainColor
        )
        ONLY_QUESTION_ITEM_TYPE -> OnlyQuestionViewHolder(
            ItemGameStepOnlyQuestionBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            onGameStepActionListener,
            mainColor
        )
        MULTI_QUESTION_ITEM_TYPE -> MultiQuestionViewHolder(
            ItemGameStepMultiQuestionBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            mainColor
        )
        ONLY_PROPOSITION_ITEM_TYPE -> OnlyPropositionViewHolder(
            ItemGameStepOnlyPropositionBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            onGameStepActionListener
        )
        MULTI_PROPOSITION_ITEM_TYPE -> MultiPropositionViewHolder(
            ItemGameStepMultiPropositionBinding.inflate(LayoutInflater.from(parent.context), parent, false), mainColor
        )
        VALIDATE_ITEM_TYPE -> ValidateViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_game_step_validate, parent, false),
            onGameStepActionListener,
            mainColor
        )
        // This holder and the validate holder inflate by layout id and look up their views, while
        // the others use generated binding classes.
        QUESTION_ANSWER_ITEM_TYPE -> QuestionAnswerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_game_step_question_answer, parent, false)
        )
        // Any view type not matched above, including the base adapter's own types, is created by
        // GameStepContentAdapter.
        SELECTED_PROPOSITION_ITEM_TYPE -> SelectedPropositionViewHolder(
            ItemGameStepPropositionAnsweredBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
        else -> super.onCreateItemViewHolder(parent, viewType)
    }
}
