/*
 * Displays a fixed list of proposition-only items in a RecyclerView, one row per entry, using the
 * view holder nested in GameStepQuestionAdapter. Rows are inflated in onCreateViewHolder and
 * filled in onBindViewHolder from the list entry at their position.
 */
package imagina.imaginaconnect.ui.module.game

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.databinding.ItemGameStepOnlyPropositionBinding
import imagina.imaginaconnect.ui.module.game.adapter.GameStepContentAdapter
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter

class GameStepOnlyQuestionPropositionAdapter(
    private val dataSet: List<GameStepQuestionAdapter.UIOnlyPropositionItemType>,
    private val onGameStepActionListener: GameStepContentAdapter.OnGameStepActionListener,
) : RecyclerView.Adapter<GameStepQuestionAdapter.OnlyPropositionViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): GameStepQuestionAdapter.OnlyPropositionViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself, while
        // passing parent still lets the row's layout params resolve against it.
        val binding = ItemGameStepOnlyPropositionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // Every holder shares the one listener given to this adapter.
        return GameStepQuestionAdapter.OnlyPropositionViewHolder(binding, onGameStepActionListener)
    }

    override fun onBindViewHolder(
        holder: GameStepQuestionAdapter.OnlyPropositionViewHolder,
        position: Int,
    ) {
        holder.bind(dataSet[position])
    }

    override fun getItemCount(): Int = dataSet.size
}
