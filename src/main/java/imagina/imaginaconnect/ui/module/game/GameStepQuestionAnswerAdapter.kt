/*
 * Displays a fixed list of already-answered proposition items in a RecyclerView, one row per
 * entry, with the view holder nested in GameStepQuestionAdapter. Unlike the other two adapters,
 * this holder takes only the binding, with no colour or listener.
 */
package imagina.imaginaconnect.ui.module.game

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.databinding.ItemGameStepPropositionAnsweredBinding
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter

class GameStepQuestionAnswerAdapter(private val dataSet: List<GameStepQuestionAdapter.UISelectedPropositionItemType>) :
    RecyclerView.Adapter<GameStepQuestionAdapter.SelectedPropositionViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): GameStepQuestionAdapter.SelectedPropositionViewHolder {
        val binding = ItemGameStepPropositionAnsweredBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return GameStepQuestionAdapter.SelectedPropositionViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: GameStepQuestionAdapter.SelectedPropositionViewHolder,
        position: Int,
    ) {
        // RecyclerView only asks for positions below getItemCount, so position always indexes
        // inside dataSet.
        holder.bind(dataSet[position])
    }

    override fun getItemCount(): Int = dataSet.size
}
