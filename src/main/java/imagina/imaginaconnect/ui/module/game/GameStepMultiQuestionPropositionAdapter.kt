/*
 * Displays a fixed list of multi-proposition items in a RecyclerView, one row per entry, using the
 * view holder type nested in GameStepQuestionAdapter. RecyclerView inflates rows through
 * onCreateViewHolder and then fills each one from the list entry at its position.
 */
package imagina.imaginaconnect.ui.module.game

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.databinding.ItemGameStepMultiPropositionBinding
import imagina.imaginaconnect.ui.module.game.adapter.GameStepQuestionAdapter

class GameStepMultiQuestionPropositionAdapter(
    private val dataSet: List<GameStepQuestionAdapter.UIMultiPropositionItemType>,
    private val mainColor: Int,
    ) : RecyclerView.Adapter<GameStepQuestionAdapter.MultiPropositionViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): GameStepQuestionAdapter.MultiPropositionViewHolder {
        val binding = ItemGameStepMultiPropositionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // Every holder built here gets the mainColor passed to this adapter, so all rows share one
        // colour.
        return GameStepQuestionAdapter.MultiPropositionViewHolder(binding, mainColor)
    }

    override fun onBindViewHolder(
        holder: GameStepQuestionAdapter.MultiPropositionViewHolder,
        position: Int,
    ) {
        holder.bind(dataSet[position])
    }

    override fun getItemCount(): Int = dataSet.size
}
