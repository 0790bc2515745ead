/*
 * Shows a map legend as one list. When the description is not empty, it takes row 0, and the lines
 * passed to submitList fill the rows after it. descriptionCount is the offset between adapter
 * positions and indexes into lines.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.map.Line

/**
 * Lists the map's long description (first row, when not empty) and then one legend row per line.
 */
class MapLegendAdapterV3(private val description: String) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val DESCRIPTION_TYPE = 0
        const val LEGEND_TYPE = 1
    }

    private val lines = mutableListOf<Line>()

    /**
     * Either 0 or 1, depending on whether the description is empty.
     */
    private val descriptionCount get() = if (description.isNotEmpty()) 1 else 0

    /**
     * Replaces all lines and redraws every row.
     */
    fun submitList(list: List<Line>) {
        lines.clear()
        lines.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * For example, a non-empty description and 3 lines give 4 rows; an empty description gives 3.
     */
    override fun getItemCount(): Int = descriptionCount + lines.size

    override fun getItemViewType(position: Int): Int =
        if (position < descriptionCount) DESCRIPTION_TYPE else LEGEND_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == DESCRIPTION_TYPE)
            DescriptionViewHolder(inflater.inflate(R.layout.item_map_legend_description, parent, false))
        else
            LegendViewHolder(inflater.inflate(R.layout.item_map_legend, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is DescriptionViewHolder -> holder.bind(description)
            is LegendViewHolder -> holder.bind(lines[position - descriptionCount])
        }
    }
}
