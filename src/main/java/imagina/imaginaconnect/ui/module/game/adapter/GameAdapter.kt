package imagina.imaginaconnect.ui.module.game.adapter

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.ItemGameCountBinding
import imagina.imaginaconnect.databinding.ItemGameStepBinding
import imagina.imaginaconnect.models.entities.module.game.Game
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImage
import imagina.imaginaconnect.ui.common.view_extension.loadImageAsCircle
import imagina.imaginaconnect.ui.common.view_extension.setMargin

/**
 * Adapter which will be performed in charge of displaying all questions and information for the game.
 *
 * @property onGameActionListener - Listener which will be called when an action will be clicked.
 */
class GameAdapter(private val onGameActionListener: GameAdapter.OnGameActionListener) :
    MultipleHeaderAdapter<GameAdapter.GameItem, RecyclerView.ViewHolder>() {

    /**
     * Read on every getHeaderViewType and bind call, so changing it changes the type and margin of
     * the first rows.
     */
    var description: String? = null
    /**
     * Must be assigned before the count header is bound, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var count: Game.Count

    /** @see [MultipleHeaderAdapter.getHeaderViewType] */
    override val headerViewType: List<Int> = listOf(
        HEADER_DESCRIPTION_TYPE,
        HEADER_COUNT_TYPE,
    )

    /** @see [MultipleHeaderAdapter.getItemViewType] */
    override val itemViewType: List<Int> = listOf(GameItem.QUESTION_TYPE)

    /** @see [MultipleHeaderAdapter.getFooterViewType] */
    override val footerViewType: List<Int> = listOf(FOOTER_RESET_TYPE)

    /** @see [MultipleHeaderAdapter.onCreateHeaderViewHolder] */
    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER_DESCRIPTION_TYPE -> {
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_game_description, parent, false)
                    .let(::GameDescriptionHeaderViewHolder)
            }
            HEADER_COUNT_TYPE -> {
                ItemGameCountBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                    .let(::GameCountHeaderViewHolder)
            }
            else -> super.onCreateHeaderViewHolder(parent, viewType)
        }
    }

    /** @see [MultipleHeaderAdapter.onCreateItemViewHolder] */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            GameItem.QUESTION_TYPE -> {
                ItemGameStepBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                    .let { GameQuestionViewHolder(it, onGameActionListener) }
            }
            else -> error("Unknown view type for $viewType!")
        }
    }

    /** @see [MultipleHeaderAdapter.onBindViewHolder] */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Top spacing: large for the first row, medium for the second one when a description is shown above it.
        holder.itemView.setMargin(
            top = when {
                position == 0 -> holder.getDimensionAsInt(R.dimen.spacing_large)
                // Position 1 is the count header sitting under a non-empty description, so it gets
                // a smaller gap than the first row.
                position == 1 && !description.isNullOrEmpty() -> holder.getDimensionAsInt(R.dimen.spacing_medium)
                else -> 0
            }
        )
        when (holder) {
            is GameDescriptionHeaderViewHolder -> holder.bind(description)
            is GameCountHeaderViewHolder -> holder.bind(count)
            is GameQuestionViewHolder -> holder.bind(getItemAs(position))
        }
    }

    /** @see [MultipleHeaderAdapter.onCreateFooterViewHolder] */
    override fun onCreateFooterViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            FOOTER_RESET_TYPE -> {
                LayoutInflater.from(parent.context).inflate(R.layout.item_game_reset, parent, false)
                    .let { view -> GameResetFooterViewHolder(view, onGameActionListener) }
            }
            else -> super.onCreateFooterViewHolder(parent, viewType)
        }
    }

    /** @see [MultipleHeaderAdapter.getHeaderViewType] */
    override fun getHeaderViewType(position: Int): Int {
        return when (position) {
            // Position 0 is the description only when one is present; otherwise the count header
            // moves up to position 0.
            0 -> if (description.isNullOrEmpty()) HEADER_COUNT_TYPE else HEADER_DESCRIPTION_TYPE
            else -> HEADER_COUNT_TYPE
        }
    }

    /** @see [MultipleHeaderAdapter.getChildItemViewType] */
    override fun getChildItemViewType(position: Int): Int = getItem(position).gameItemType

    /** @see [MultipleHeaderAdapter.getFooterViewType] */
    override fun getFooterViewType(position: Int): Int = FOOTER_RESET_TYPE

    companion object {
        /**
         * View type values must stay distinct from each other and from GameItem.QUESTION_TYPE,
         * since the create methods dispatch on them.
         */
        private const val HEADER_DESCRIPTION_TYPE = 2
        private const val HEADER_COUNT_TYPE = 3
        private const val FOOTER_RESET_TYPE = 4
    }

    /**
     * Interface representing an item which will be displayed by the adapter.
     * [GameItem] is either a [GameItem.QUESTION_TYPE] for a simple question.
     *
     * @property gameItemType - Variable which will hold which layout will be inflated for this item.
     *
     */
    interface GameItem {

        val gameItemType: Int

        companion object {
            /**
             * Must differ from the adapter's header and footer types (2, 3, 4).
             */
            const val QUESTION_TYPE = 1
        }

    }

    /**
     * [ViewHolder] which will be used to display the count of questions.
     * Mainly, which allows to know how many questions are treated compared to the total of questions for the game.
     */
    class GameCountHeaderViewHolder(private val binding: ItemGameCountBinding) : RecyclerView.ViewHolder(binding.root) {

        init {
            // Headers are not clickable, so their card background has no ripple.
            itemView.applyCardBackground(useRippleEffect = false)
        }

        fun bind(count: Game.Count) {
            binding.count = count
            binding.executePendingBindings()
        }

    }

    /**
     * [ViewHolder] which will be used to display the description for the game.
     */
    class GameDescriptionHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            itemView.applyCardBackground(useRippleEffect = false)
        }

        /**
         * The root of item_game_description must be a TextView or this cast throws; a null
         * description shows empty text.
         */
        fun bind(description: String?) = (itemView as TextView).setText(description)

    }

    /**
     * [ViewHolder] which will be used to display a question and it's eventual image, answer icon, etc...
     */
    class GameQuestionViewHolder(
        private val binding: ItemGameStepBinding,
        private val onGameActionListener: OnGameActionListener,
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            itemView.applyCardBackground()
        }

        fun bind(step: Game.GameStep) {

            // The icon is only loaded for answered steps; unanswered steps keep whatever the
            // binding sets.
            if (step.isAnswered) {
                binding.itemGameQuestionIcon.loadImage(
                    when {
                        step.isSuccessful -> step.isSuccessfulImage
                        step.isSuccessful.not() -> step.isWrongImage
                        else -> ""
                    }
                )
            }

            binding.itemGameQuestionImage.loadImageAsCircle(step.image)

            if (!step.isDisabled) {
                // The lambda captures this step's id, so it must be reattached on every bind.
                binding.root.setOnClickListener { onGameActionListener.onActionPerformed(GameAction.SelectGameStep(step.id)) }
                // Holders are recycled, so the filter and click listener from a previously
                // disabled step must be cleared here or they would carry over to this row.
                binding.itemGameQuestionImage.colorFilter = null
            } else {
                // Removes any listener left by an earlier bind so a disabled step cannot emit
                // SelectGameStep.
                binding.root.setOnClickListener(null)
                // Draws the parsed ARGB colour, a translucent white, over the image with SRC_OVER
                // so a disabled step looks faded. It is cleared again at line 203 when the step is
                // enabled.
                binding.itemGameQuestionImage.colorFilter = PorterDuffColorFilter(Color.parseColor("#80FFFFFF"), PorterDuff.Mode.SRC_OVER)
                // Runs after the answer icon at line 190, so a disabled step shows the disabled
                // image even if it is also answered.
                binding.itemGameQuestionIcon.loadImage(step.isDisabledImage)
            }

            // executePendingBindings applies the new values right away, so the row is up to date
            // before it is laid out.
            binding.step = step
            binding.executePendingBindings()

        }

    }

    /**
     * [ViewHolder] which will be displayed at the bottom of a recycler view.
     * For this game, allow reset of the game.
     */
    class GameResetFooterViewHolder(view: View, private val onGameActionListener: OnGameActionListener) : RecyclerView.ViewHolder(view) {

        init {
            itemView.findViewById<Button>(R.id.item_game_reset_bt).apply {
                // Set once at creation because ResetGame carries no per-row data.
                setOnClickListener { onGameActionListener.onActionPerformed(GameAction.ResetGame) }
                applyRoundBackground(
                    cornerRadius = getDimension(R.dimen.small_corner_radius),
                    borderStroke = getDimensionAsInt(R.dimen.outline_thick_stroke),
                    borderColor = getCompatColor(R.color.colorRedRefused)
                )
            }
        }

    }

    /**
     * Interface which will notify some interaction with the component for the game module when some action will be performed.
     */
    interface OnGameActionListener {

        /**
         * Method which will be called when an action will occur for the game component.
         *
         * @param action - Define which action was triggered.
         */
        fun onActionPerformed(action: GameAction)

    }

    /**
     * Sealed class which will handle all actions which could occur for a game module.
     */
    sealed class GameAction {

        /**
         * A question was selected, the action should send the [id] of this question.
         *
         * @param id - Identifier of the question selected.
         */
        data class SelectGameStep(val id: Long) : GameAction()

        /** Action called to reset the game! */
        object ResetGame : GameAction()

    }

}
