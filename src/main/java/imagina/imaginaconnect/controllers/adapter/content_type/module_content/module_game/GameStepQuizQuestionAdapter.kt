/*
 * Extends the game step content adapter with quiz rows, a question row and a proposition row, each
 * with its own view type and data-binding view holder. Creating and binding rows dispatch on the
 * view type or holder class and hand every other case to the parent adapter, so rows the parent
 * handles still work in the same list. Tapping a proposition's button wraps that proposition in a
 * SelectPropositionAction and sends it to the listener given to the constructor. Each list item
 * reports its own view type, which the data classes below pass to their base item.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_content.module_game

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.databinding.ItemGameStepPropositionBinding
import imagina.imaginaconnect.databinding.ItemGameStepQuestionBinding

class GameStepQuizQuestionAdapter(
    onGameStepActionListener: GameStepContentAdapter.OnGameStepActionListener
) : GameStepContentAdapter(onGameStepActionListener) {

    // Quiz item types first, followed by the types handled by the parent adapter
    override val itemViewType: List<Int> = mutableListOf(
        QUESTION_ITEM_TYPE, PROPOSITION_ITEM_TYPE
    ).also {
        it.addAll(super.itemViewType)
    }

    /**
     * Example: viewType 3 inflates a proposition row whose holder gets the adapter's listener,
     * while a type not matched here goes to super.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            QUESTION_ITEM_TYPE -> {
                ItemGameStepQuestionBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                ).let { binding ->
                    GameStepQuestionViewHolder(binding)
                }
            }
            PROPOSITION_ITEM_TYPE -> {
                ItemGameStepPropositionBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                ).let { binding ->
                    GameStepPropositionViewHolder(binding, onGameStepActionListener)
                }
            }
            else -> super.onCreateItemViewHolder(parent, viewType)
        }
    }

    /**
     * The view type is read from the item at that position, so the layout of a row follows the
     * item placed there.
     */
    override fun getChildItemViewType(position: Int): Int {
        return getItem(position).gameStepItemType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The parent binds first, then the holder-specific bind runs only for the holder classes
        // listed, and other holders get only the parent's binding.
        super.onBindViewHolder(holder, position)
        when (holder) {
            is GameStepQuestionViewHolder -> holder.bind(getItemAs(position))
            is GameStepPropositionViewHolder -> holder.bind(getItemAs(position))
            is GameStepAnswerViewHolder -> holder.bind(getItemAs(position))
        }
    }

    class GameStepQuestionViewHolder(private val binding: ItemGameStepQuestionBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bind(question: UIQuestionItem){
            binding.question = question
            // executePendingBindings applies the new variable right away rather than on the next
            // frame, so a recycled row does not briefly show its previous item.
            binding.executePendingBindings()
        }

    }

    class GameStepPropositionViewHolder(
        private val binding: ItemGameStepPropositionBinding,
        private val onGameStepActionListener: OnGameStepActionListener
        ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(proposition: UIPropositionItem) {
            binding.apply {
                // The click handler is set again on every bind, so a recycled row replaces its old
                // handler and reports the proposition it now shows.
                itemGameStepPropositionButton.setOnClickListener {
                    onGameStepActionListener.onGameStepActionPerformed(
                        SelectPropositionAction(proposition)
                    )
                }
                binding.proposition = proposition
            }
            binding.executePendingBindings()
        }

    }

    data class UIQuestionItem(
        val image: String,
        val question: String,
        val type: UIGameStepQuestionType
    ) : UIGameStepContentItem(QUESTION_ITEM_TYPE)

    data class UIPropositionItem(
        val id: Long,
        val title: String,
        val goodAnswer: Boolean
    ) : UIGameStepContentItem(PROPOSITION_ITEM_TYPE)

    data class SelectPropositionAction(
        val proposition: UIPropositionItem
    ) : GameStepContentAction()

    data class GoToNextQuestion(
        val nextQuestionId: Long
    ) : GameStepContentAction()

    enum class UIGameStepQuestionType{
        QUIZ, FREE, ONLY, MULTI
    }

    /**
     * A parent view type with the value 2 or 3 would be caught by the branches above before it
     * reached super.
     */
    companion object{
        const val PROPOSITION_ITEM_TYPE = 3
        const val QUESTION_ITEM_TYPE = 2
    }

}
