/*
 * Shows a game in a RecyclerView: a description header, a count header, one row per game step, and
 * a reset footer. The view type codes for headers, items and footers are listed for the base
 * adapter. getHeaderViewType decides whether position 0 shows the description or the count. Step
 * rows and the footer send user actions to OnGameActionListener as GameAction values, either
 * selecting a step by id or resetting the game. Data binding classes fill in the count and step
 * rows.
 */
package imagina.imaginaconnect.controllers.adapter.content_type

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.ItemGameCountBinding
import imagina.imaginaconnect.databinding.ItemGameStepBinding
import imagina.imaginaconnect.models.entities.content_type.module_game.Game
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter

class GameAdapter(private val onGameActionListener: OnGameActionListener) :
    MultipleHeaderAdapter<GameAdapter.GameItem, RecyclerView.ViewHolder>() {

    /**
     * The codes 2, 3 and 4 are all different from GameItem.QUESTION_TYPE (1), so each viewType
     * maps to exactly one branch.
     */
    companion object {
        private const val HEADER_DESCRIPTION_TYPE = 2
        private const val HEADER_COUNT_TYPE = 3

        private const val FOOTER_RESET_TYPE = 4
    }

    /**
     * Each item reports its own view type through getChildItemViewType. Only QUESTION_TYPE has a
     * holder; any other value reaches error() in onCreateItemViewHolder.
     */
    interface GameItem {
        val gameItemType: Int

        companion object {
            const val QUESTION_TYPE = 1
        }
    }

    /**
     * SelectGameStep carries the id of the tapped step. ResetGame carries no data because it
     * applies to the whole game.
     */
    sealed class GameAction {
        data class SelectGameStep(val id: Long) : GameAction()
        object ResetGame : GameAction()
    }

    interface OnGameActionListener {
        fun onActionPerformed(action: GameAction)
    }

    /**
     * When this is null or empty, position 0 shows the count header instead of the description.
     */
    var description: String? = null
    /**
     * Binding a count header before this is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var count: Game.Count

    override val headerViewType: List<Int> = listOf(HEADER_DESCRIPTION_TYPE, HEADER_COUNT_TYPE)
    override val itemViewType: List<Int> = listOf(GameItem.QUESTION_TYPE)
    override val footerViewType: List<Int> = listOf(FOOTER_RESET_TYPE)

    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER_DESCRIPTION_TYPE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_game_description, parent, false)
                GameDescriptionHeaderViewHolder(view)
            }
            HEADER_COUNT_TYPE -> {
                val binding = ItemGameCountBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                GameCountHeaderViewHolder(binding)
            }
            else -> {
                super.onCreateHeaderViewHolder(parent, viewType)
            }
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            GameItem.QUESTION_TYPE -> {
                val binding = ItemGameStepBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                GameQuestionViewHolder(binding, onGameActionListener)
            }
            else -> {
                // error() throws IllegalStateException, naming the unsupported type in its
                // message.
                error("Unknown view type for $viewType!")
            }
        }
    }

    override fun onCreateFooterViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            FOOTER_RESET_TYPE -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_game_reset, parent, false)
                GameResetFooterViewHolder(view, onGameActionListener)
            }
            else -> {
                super.onCreateFooterViewHolder(parent, viewType)
            }
        }
    }

    /**
     * The footer needs no binding because its click listener is set once in its init block.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GameDescriptionHeaderViewHolder -> {
                holder.bind(description)
            }
            is GameCountHeaderViewHolder -> {
                holder.bind(count)
            }
            is GameQuestionViewHolder -> {
                // The item is fetched as the Game.GameStep that bind expects.
                holder.bind(getItemAs(position))
            }
        }
    }

    override fun getHeaderViewType(position: Int): Int {
        // Example: with description "Find them all", position 0 gets the description header and
        // every other header position gets the count header. With an empty description, position 0
        // gets the count header too.
        return if (position == 0 && !description.isNullOrEmpty()) HEADER_DESCRIPTION_TYPE else HEADER_COUNT_TYPE
    }

    override fun getChildItemViewType(position: Int): Int {
        return getItem(position).gameItemType
    }

    override fun getFooterViewType(position: Int): Int {
        return FOOTER_RESET_TYPE
    }

    class GameDescriptionHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The layout root must be a TextView, because itemView is cast to one here.
         */
        fun bind(description: String?) {
            (itemView as TextView).text = description
        }
    }

    class GameCountHeaderViewHolder(private val binding: ItemGameCountBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(count: Game.Count) {
            // executePendingBindings applies the new values at once rather than on the next frame,
            // so the row is drawn with the right data when it is measured.
            binding.count = count
            binding.executePendingBindings()
        }
    }

    class GameQuestionViewHolder(
        private val binding: ItemGameStepBinding,
        private val onGameActionListener: OnGameActionListener
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(step: Game.GameStep) {
            // The result icon is set only for answered steps, using the success or the
            // wrong-answer image.
            if (step.isAnswered) {
                val imageUrl = when {
                    step.isSuccessful -> step.isSuccessfulImage
                    !step.isSuccessful -> step.isWrongImage
                    else -> ""
                }
                binding.itemGameQuestionIcon.setImageUrl(imageUrl)
            }

            if (step.isDisabled) {
                // With SRC_OVER the translucent white is drawn over the step image, which washes
                // it out.
                val grayOverlay = Color.parseColor("#80FFFFFF") // 50% alpha white
                binding.itemGameQuestionImage.setColorFilter(
                    PorterDuffColorFilter(
                        grayOverlay,
                        PorterDuff.Mode.SRC_OVER
                    )
                )

                binding.itemGameQuestionIcon.setImageUrl(step.isDisabledImage)
                // The listener is cleared so a disabled step cannot be selected, including when
                // this holder last showed an enabled step.
                binding.root.setOnClickListener(null)
            } else {
                binding.root.setOnClickListener {
                    onGameActionListener.onActionPerformed(GameAction.SelectGameStep(step.id))
                }
                // The overlay is removed in case this recycled holder last showed a disabled step.
                binding.itemGameQuestionImage.colorFilter = null
            }

            binding.step = step
            binding.executePendingBindings()
        }
    }

    class GameResetFooterViewHolder(
        view: View,
        private val onGameActionListener: OnGameActionListener
    ) : RecyclerView.ViewHolder(view) {
        /**
         * The listener is set once when the holder is created, since the reset action does not
         * depend on position or data.
         */
        init {
            view.setOnClickListener {
                onGameActionListener.onActionPerformed(GameAction.ResetGame)
            }
        }
    }
}
