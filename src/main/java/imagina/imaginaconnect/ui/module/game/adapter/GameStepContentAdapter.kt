/*
 * Shows a game step as a RecyclerView list of a score summary row and answer rows, built on
 * MultipleHeaderAdapter. Each item reports its own view type through gameStepItemType:
 * getChildItemViewType reads it, onCreateItemViewHolder inflates the matching binding, and
 * onBindViewHolder fills the holder. Rows do not act on a click themselves. They wrap the item's
 * id in an action and pass it to the OnGameStepActionListener that every holder gets when it is
 * built. mainColor tints answer rows and is copied into each answer holder at creation. The class
 * is abstract, so it is used through a subclass.
 */
package imagina.imaginaconnect.ui.module.game.adapter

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
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.clip
import imagina.imaginaconnect.ui.common.view_extension.loadImage

abstract class GameStepContentAdapter(
    protected val onGameStepActionListener: OnGameStepActionListener,
    var mainColor: Int,
) : MultipleHeaderAdapter<GameStepContentAdapter.GameStepContentItem, RecyclerView.ViewHolder>() {

    /**
     * The values must stay distinct, because the view-type dispatch below tells rows apart by
     * these constants alone.
     */
    companion object {
        const val COUNT_ITEM_TYPE = 1
        const val ANSWER_ITEM_TYPE = 4
    }

    /**
     * Any item type can join the list, as long as its gameStepItemType is one of the values in
     * itemViewType.
     */
    interface GameStepContentItem {
        val gameStepItemType: Int
    }

    sealed class GameStepContentAction {
        data class DisplaySummaryAction(
            val gameId : Long,
        ) : GameStepContentAction()
    }

    interface OnGameStepActionListener {
        fun onGameStepActionPerformed(action: GameStepContentAction)
    }

    /**
     * Each subclass fixes its view type in its constructor call, so an item's data class always
     * matches the holder that onCreateItemViewHolder creates for it.
     */
    sealed class UIGameStepContentItem(
        override val gameStepItemType: Int
    ) : GameStepContentItem {
        data class UICountItem(
            val answers: Int,
            val questions: Int,
            val points: Int,
            val gameId : Long
        ) : UIGameStepContentItem(COUNT_ITEM_TYPE)

        data class UIAnswerItem(
            val image: String,
            val title: String,
            val content: String,
            val nextQuestionId: Long,
            val isSuccessful: Boolean,
        ) : UIGameStepContentItem(ANSWER_ITEM_TYPE)

    }

    /**
     * Lists the view types this adapter can create, handed to MultipleHeaderAdapter next to its
     * own header types.
     */
    override val itemViewType: List<Int> = listOf(
        COUNT_ITEM_TYPE,
        ANSWER_ITEM_TYPE
    )

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            COUNT_ITEM_TYPE -> {
                GameStepCountViewHolder(
                    ItemGameStepCountBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    ),
                    onGameStepActionListener = onGameStepActionListener
                )
            }

            ANSWER_ITEM_TYPE -> {
                GameStepAnswerViewHolder(
                    ItemGameStepAnswerBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                    ),
                    mainColor = mainColor,
                    onGameStepActionListener = onGameStepActionListener
                )
            }

            else -> {
                // A type with no branch here fails at once with an IllegalStateException instead
                // of producing an empty row.
                error("Unknown view type for $viewType!")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The super call comes first so MultipleHeaderAdapter can deal with its own positions
        // before the item rows are handled.
        super.onBindViewHolder(holder, position)
        // The holder's class chooses the item cast, so getItemAs is asked for a UICountItem only
        // when the position holds a count row.
        when (holder) {
            is GameStepCountViewHolder -> holder.bind(getItemAs<UIGameStepContentItem.UICountItem>(position))
        }
    }

    override fun getChildItemViewType(position: Int): Int {
        // Positions reaching this method are item positions, and the type comes from the item
        // itself.
        return getItem(position).gameStepItemType
    }

    class GameStepCountViewHolder(
        private val binding: ItemGameStepCountBinding,
        private val onGameStepActionListener: OnGameStepActionListener,

        ) : RecyclerView.ViewHolder(binding.root) {
        init {
            itemView.applyCardBackground()
            binding.itemGameStepCountSummary.applyRoundBackground(
                getDimension(R.dimen.small_corner_radius),
                getCompatColor(R.color.gray_color)
            )
        }

        fun bind(count: UIGameStepContentItem.UICountItem) {
            // The listener is set again on each bind, so a recycled holder sends the gameId of the
            // item it now shows, not the one it showed before.
            binding.itemGameStepCountSummary.setOnClickListener {
                onGameStepActionListener.onGameStepActionPerformed(
                    action = GameStepContentAction.DisplaySummaryAction(
                        gameId = count.gameId
                    )
                )
            }
            binding.count = count
            // Binding runs at once rather than on the next frame, so a recycled row never draws
            // with the values of its old item.
            binding.executePendingBindings()
        }
    }

    class GameStepAnswerViewHolder(
        private val binding: ItemGameStepAnswerBinding,
        private val mainColor: Int,
        private val onGameStepActionListener: OnGameStepActionListener,
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.itemGameStepAnswerContentContainer.apply {
                applyCardBackground()
                // The label picks the holder's getDimension, because inside apply a bare this
                // would mean the container view.
                clip(this@GameStepAnswerViewHolder.getDimension(R.dimen.card_corner_radius))
            }
        }

        fun bind(answer: UIGameStepContentItem.UIAnswerItem) {
            binding.itemGameStepAnswerImage.loadImage(answer.image)
            // mainColor is the value copied in when this holder was built, so a later change to
            // the adapter's mainColor only reaches holders created after it.
            binding.itemGameStepAnswerNextQuestion.applyRoundBackground(getDimension(R.dimen.small_corner_radius),mainColor)
            // A successful answer gets a green checkmark and a failed one a red cross. Both are
            // drawn at 25 dp.
            val iconId = if (answer.isSuccessful){
                Ionicons.Icon.ion_ios_checkmark_outline
            }else{
                Ionicons.Icon.ion_ios_close_outline
            }
            val iconColor = if (answer.isSuccessful){
                ResourcesCompat.getColor(binding.itemGameStepAnswerIcon.resources, R.color.colorGreenAccept,null)
            }else{
                Color.RED
            }

            binding.itemGameStepAnswerIcon.setImageDrawable(IconicsDrawable(binding.itemGameStepAnswerIcon.context)
                    .icon(iconId)
                    .color(iconColor)
                    .sizeDp(25))

            binding.itemGameStepAnswerNextQuestion.setOnClickListener {
                // The action sent here comes from GameStepQuizQuestionAdapter and carries the
                // answer's nextQuestionId to the same shared listener.
                onGameStepActionListener.onGameStepActionPerformed(
                    action = GameStepQuizQuestionAdapter.GoToNextQuestion(
                        nextQuestionId = answer.nextQuestionId
                    )
                )
            }
            binding.answer = answer
            binding.executePendingBindings()
        }
    }
}
