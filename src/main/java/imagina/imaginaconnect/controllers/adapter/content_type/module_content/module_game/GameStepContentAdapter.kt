/*
 * Feeds a game step list with two row kinds, a count row and an answer row, each built on a
 * data-binding layout. Every item carries its own view type through GameStepContentItem.
 * getChildItemViewType passes that type to the base MultipleHeaderAdapter, and
 * onCreateItemViewHolder turns it into the matching holder. Holders do not act on clicks
 * themselves: they wrap each tap in an action object and send it to the OnGameStepActionListener
 * given at construction, so the owning screen decides what happens.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_content.module_game

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.ionicons_typeface_library.Ionicons
import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.ItemGameStepAnswerBinding
import imagina.imaginaconnect.databinding.ItemGameStepCountBinding
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter

abstract class GameStepContentAdapter(
    protected val onGameStepActionListener: OnGameStepActionListener
) : MultipleHeaderAdapter<GameStepContentAdapter.GameStepContentItem, RecyclerView.ViewHolder>() {

    companion object {
        const val COUNT_ITEM_TYPE = 1
        const val ANSWER_ITEM_TYPE = 4
    }

    /**
     * Declares the child view types this adapter creates; any type added here also needs a branch
     * in onCreateItemViewHolder, or creating its holder throws IllegalStateException.
     */
    override val itemViewType: List<Int> = listOf(
        COUNT_ITEM_TYPE,
        ANSWER_ITEM_TYPE
    )

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            COUNT_ITEM_TYPE -> {
                val binding = ItemGameStepCountBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                GameStepCountViewHolder(binding, onGameStepActionListener)
            }
            ANSWER_ITEM_TYPE -> {
                val binding = ItemGameStepAnswerBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                GameStepAnswerViewHolder(binding, onGameStepActionListener)
            }
            else -> throw IllegalStateException("Unknown view type for $viewType!")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        when(holder) {
            is GameStepCountViewHolder -> {

                // A count holder is created only for view type 1, and of the shown items only
                // UICountItem carries that type, so the item at this position is expected to be a
                // UICountItem.
                val countItem = getItemAs<UIGameStepContentItem.UICountItem>(position)

                holder.bind(countItem)
            }
        }
    }

    /**
     * The type comes from the item itself, for example a UIAnswerItem yields 4 and gets an answer
     * holder.
     */
    override fun getChildItemViewType(position: Int) = getItem(position).gameStepItemType

    class GameStepCountViewHolder(
        private val binding: ItemGameStepCountBinding,
        private val onGameStepActionListener: OnGameStepActionListener
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(count: UIGameStepContentItem.UICountItem) {

            // The listener is replaced on every bind, so a recycled row reports the gameId of the
            // item it now shows.
            binding.itemGameStepCountSummary.setOnClickListener {
                onGameStepActionListener.onGameStepActionPerformed(
                    GameStepContentAction.DisplaySummaryAction(count.gameId)
                )
            }

            binding.count = count
            // Applies the new binding values at once rather than on the next frame, so the row is
            // laid out with the current item's data.
            binding.executePendingBindings()
        }
    }

    class GameStepAnswerViewHolder(
        private val binding: ItemGameStepAnswerBinding,
        private val onGameStepActionListener: OnGameStepActionListener
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(answer: UIGameStepContentItem.UIAnswerItem) {
            // Pairs the icon with its tint: successful answers get a checkmark in
            // colorGreenAccept, others a close icon in plain red.
            val answerIcon = if(answer.isSuccessful) {
                Ionicons.Icon.ion_ios_checkmark_outline to ResourcesCompat.getColor(binding.itemGameStepAnswerIcon.resources, R.color.colorGreenAccept, null)
            } else {
                Ionicons.Icon.ion_ios_close_outline to Color.RED
            }

            binding.itemGameStepAnswerIcon.setImageDrawable(
                IconicsDrawable(binding.itemGameStepAnswerIcon.context).icon(answerIcon.first).color(answerIcon.second).sizeDp(25)
            )

            // The listener accepts only GameStepContentAction, so GoToNextQuestion is passed to it
            // as one, carrying the id of the question to show next.
            binding.itemGameStepAnswerNextQuestion.setOnClickListener {
                onGameStepActionListener.onGameStepActionPerformed(
                    GameStepQuizQuestionAdapter.GoToNextQuestion(answer.nextQuestionId)
                )
            }

            binding.answer = answer
            binding.executePendingBindings()
        }

    }

    interface OnGameStepActionListener {

        fun onGameStepActionPerformed(action: GameStepContentAction)
    }

    sealed class GameStepContentAction {

        data class DisplaySummaryAction(
            val gameId: Long
        ) : GameStepContentAction()
    }

    /**
     * Fixes each subclass's view type in the constructor, so a UI item's type cannot disagree with
     * its class.
     */
    sealed class UIGameStepContentItem(
        override val gameStepItemType: Int
    ) : GameStepContentItem {

        data class UICountItem(
            val answers: Int,
            val questions: Int,
            val points: Int,
            val gameId: Long
        ) : UIGameStepContentItem(COUNT_ITEM_TYPE)

        data class UIAnswerItem(
            val image: String,
            val title: String,
            val content: String,
            val nextQuestionId: Long,
            val isSuccessful: Boolean
        ) : UIGameStepContentItem(ANSWER_ITEM_TYPE)
    }

    interface GameStepContentItem {

        val gameStepItemType: Int
    }
}
