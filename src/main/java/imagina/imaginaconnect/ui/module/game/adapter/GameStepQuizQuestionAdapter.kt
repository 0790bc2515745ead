/*
 * Extends the base step adapter with two more row kinds: a question card with an optional
 * collapsible clue, and answer proposition buttons. View creation and binding dispatch on view
 * type, and any type this class does not handle falls through to the superclass. onBindViewHolder
 * runs the superclass binding before its own. A tapped proposition is only reported to the shared
 * listener as a SelectPropositionAction, so the result of choosing an answer is decided outside
 * this adapter.
 */
package imagina.imaginaconnect.ui.module.game.adapter

import android.animation.ValueAnimator
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.ItemGameStepPropositionBinding
import imagina.imaginaconnect.databinding.ItemGameStepQuestionBinding
import imagina.imaginaconnect.models.entities.module.game.GameClue
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.clip
import imagina.imaginaconnect.ui.common.view_extension.loadImage

import kotlin.random.Random

class GameStepQuizQuestionAdapter(
    onGameStepActionListener: GameStepContentAdapter.OnGameStepActionListener,
    mainColor: Int
) :
    GameStepContentAdapter(onGameStepActionListener, mainColor) {
    /**
     * Row type ids. The two data classes at the end pass these to their base constructor, and
     * getChildItemViewType reads them back from each item.
     */
    companion object {
        const val QUESTION_ITEM_TYPE = 2
        const val PROPOSITION_ITEM_TYPE = 3
    }

    /**
     * Lists this adapter's two types first, then every type the superclass declares, so rows of
     * both kinds can appear in one list.
     */
    override val itemViewType: List<Int> = mutableListOf(QUESTION_ITEM_TYPE, PROPOSITION_ITEM_TYPE).apply {
        addAll(super.itemViewType)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        QUESTION_ITEM_TYPE -> GameStepQuestionViewHolder(
            ItemGameStepQuestionBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            mainColor
        )
        PROPOSITION_ITEM_TYPE -> GameStepPropositionViewHolder(
            ItemGameStepPropositionBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            onGameStepActionListener
        )
        else -> super.onCreateItemViewHolder(parent, viewType)
    }

    /**
     * Returns the type id stored on the item, for example 2 for a UIQuestionItem, which
     * onCreateItemViewHolder then maps to a holder.
     */
    override fun getChildItemViewType(position: Int): Int = getItem(position).gameStepItemType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The shared binding runs first, then the type-specific bind below, which also covers
        // answer rows built by the superclass.
        super.onBindViewHolder(holder, position)
        when (holder) {
            is GameStepQuestionViewHolder -> {
                holder.bind(getItemAs<UIQuestionItem>(position))
            }
            is GameStepPropositionViewHolder -> {
                holder.bind(getItemAs<UIPropositionItem>(position))
            }
            is GameStepAnswerViewHolder -> holder.bind(getItemAs<UIGameStepContentItem.UIAnswerItem>(position))
        }
    }

    class GameStepQuestionViewHolder(private val binding: ItemGameStepQuestionBinding, private val mainColor: Int) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Runs once per holder rather than on every bind, so recycled cards keep their rounded
         * card styling.
         */
        init {
            itemView.applyCardBackground()
            itemView.clip(getDimension(R.dimen.card_corner_radius))
            binding.itemGameStepClueImage.applyCardBackground()
            binding.itemGameStepClueImage.clip(getDimension(R.dimen.card_corner_radius))
        }

        fun bind(question: UIQuestionItem) {
            binding.itemGameStepQuestionImage.loadImage(question.image)
            // The clue is offered only while the question is unanswered. Otherwise the button and
            // the clue are both hidden, so a recycled holder never shows a previous row's clue.
            if (question.haveClue && !question.isAnswered) {
                binding.buttonId.setBackgroundColor(mainColor)
                binding.buttonId.isVisible = true
                binding.itemGameStepClue.isVisible = true
                // Resets any fixed height left by an earlier animation, so the next measurement
                // gives the clue's full natural height.
                binding.itemGameStepClue.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                // Measures the clue's full height once laid out, then hides it so the button can expand or collapse it
                binding.itemGameStepClue.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removing the listener at once makes it run once per bind. Otherwise
                        // every later layout pass would hide the clue again and replace the click
                        // handler.
                        binding.itemGameStepClue.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val viewHeight = binding.itemGameStepClue.height
                        binding.itemGameStepClue.isVisible = false

                        // Animates the height between 0 and the measured value. For example, a
                        // clue measured at 400 px grows from 0 to 400 px over 650 ms, and
                        // reverse() shrinks it back.
                        val animator = ValueAnimator.ofInt(0, viewHeight)
                        animator.addUpdateListener {
                            binding.itemGameStepClue.layoutParams.height = it.animatedValue as Int
                            binding.itemGameStepClue.requestLayout()
                        }
                        animator.duration = 650L
                        animator.interpolator = FastOutSlowInInterpolator()

                        binding.buttonId.setOnClickListener {
                            // Only VISIBLE and GONE are handled, so a tap does nothing while the
                            // clue is INVISIBLE.
                            when (binding.itemGameStepClue.visibility) {
                                View.VISIBLE -> {
                                    // Collapses the height while the clue fades out. In these
                                    // callbacks, `it` is the tapped button, so the button stays
                                    // disabled until the fade ends and quick double taps cannot
                                    // start overlapping animations.
                                    animator.reverse()
                                    binding.itemGameStepClue.animate()
                                        .alpha(0f)
                                        .setDuration(650L)
                                        .setInterpolator(FastOutSlowInInterpolator())
                                        .withStartAction { it.isClickable = false }
                                        .withEndAction {
                                            // Setting GONE only at the end makes the next tap take
                                            // the expand branch.
                                            binding.itemGameStepClue.isVisible = false
                                            it.isClickable = true
                                        }
                                }
                                View.GONE -> {
                                    // The clue is made visible right after the height animation
                                    // starts. Its fade-in takes 1000 ms, so it is still finishing
                                    // after the 650 ms growth ends.
                                    animator.start()
                                    binding.itemGameStepClue.isVisible = true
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
                // Sets the clue image to a quarter of the screen height, for example 500 px on a
                // 2000 px tall display.
                val size = (itemView.context.resources.displayMetrics.heightPixels * 0.25).toInt()
                binding.itemGameStepClueImage.layoutParams.height = size
            } else {
                binding.buttonId.isGone = true
                binding.itemGameStepClue.isGone = true
            }

            binding.question = question
            // Applies the data binding immediately rather than on the next frame, so the row's
            // content is set before RecyclerView measures it.
            binding.executePendingBindings()
        }

    }

    class GameStepPropositionViewHolder(
        private val binding: ItemGameStepPropositionBinding,
        private val onGameStepActionListener: OnGameStepActionListener
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(proposition: UIPropositionItem) {
            // Passes the whole proposition item to the listener, which receives its id and its
            // goodAnswer flag.
            binding.itemGameStepPropositionButton.setOnClickListener {
                onGameStepActionListener.onGameStepActionPerformed(SelectPropositionAction(proposition))
            }
            // A stored color string goes through Color.parseColor, which throws
            // IllegalArgumentException if it cannot parse the string. A null color gets a random
            // pastel instead.
            val color = proposition.color?.run { Color.parseColor(this) } ?: pickRandomColor()
            binding.itemGameStepPropositionButton.applyRoundBackground(getDimension(R.dimen.small_corner_radius), color)

            binding.proposition = proposition
            binding.executePendingBindings()
        }

        /**
         * Picks an index in [0, length) of the pastel array and falls back to the primary color if
         * that entry is not a color. Because a new pick is made on every bind, a rebound row can
         * change color.
         */
        private fun pickRandomColor(): Int {
            val colors = itemView.resources.obtainTypedArray(R.array.pastel_colors)
            val color = colors.getColor(Random.nextInt(0, colors.length()), getCompatColor(R.color.primary_color))
            // Frees the TypedArray once the single color has been read.
            colors.recycle()
            return color
        }

    }

    enum class UIGameStepQuestionType {
        QUIZ,
        FREE,
        ONLY,
        MULTI
    }

    /**
     * Model for the question row. clue is non-null even when haveClue is false, but the clue image
     * is loaded only when haveClue is true and isAnswered is false.
     */
    data class UIQuestionItem(
        val isAnswered: Boolean,
        val image: String,
        val question: String,
        val haveClue: Boolean,
        val clue: GameClue,
        val type: UIGameStepQuestionType
    ) :
        UIGameStepContentItem(QUESTION_ITEM_TYPE)

    /**
     * Model for one answer button. color is an optional color string, and a null value triggers
     * the random pastel fallback.
     */
    data class UIPropositionItem(val id: Long, val title: String, val goodAnswer: Boolean, val color: String?) :
        UIGameStepContentItem(PROPOSITION_ITEM_TYPE)

    /**
     * Actions sent through OnGameStepActionListener. SelectPropositionAction wraps the tapped
     * item, and GoToNextQuestion carries the id of the next question.
     */
    data class SelectPropositionAction(val proposition: UIPropositionItem) : GameStepContentAction()
    data class GoToNextQuestion(val nextQuestionId: Long) : GameStepContentAction()

}
