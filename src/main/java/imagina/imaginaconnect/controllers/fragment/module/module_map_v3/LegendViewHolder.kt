package imagina.imaginaconnect.controllers.fragment.module.module_map_v3

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.map.Line
import imagina.imaginaconnect.ressources.utils.parseColorAndRetryWhenFailure

class LegendViewHolder(view: View): RecyclerView.ViewHolder(view) {
    // -- Properties -- //
    private val lineView: View = view.findViewById(R.id.item_map_legend_line)
    private val tvTitle: TextView = view.findViewById(R.id.item_map_legend_title)

    // -- Methods -- //
    /**
     * Initialize the View with a Line object
     * @param line The line object in order to initialize the current view
     */
    fun bind(line: Line) {
        tvTitle.text = line.labelLegend
        // A new drawable is built on each bind, so rows never share one background instance. Each
        // row gets its own colour with the default rounded corners.
        lineView.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = lineView.resources.getDimension(R.dimen.default_radius)
            setColor(parseColorAndRetryWhenFailure(line.colorLegend))
        }
    }
}
