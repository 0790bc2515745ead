/*
 * Binds one map legend row: the line's legend label as its text, and a swatch whose background is
 * a new rounded rectangle filled with the line's legend color.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.content_type.module_map.LineEntity
import imagina.imaginaconnect.ressources.utils.parseColorAndRetryWhenFailure

class LegendViewHolder(view: View) : RecyclerView.ViewHolder(view) {

	private val lineView: View = view.findViewById(R.id.item_map_legend_line)
	private val tvTitle: TextView = view.findViewById(R.id.item_map_legend_title)

	fun bind(line: LineEntity) {
		tvTitle.text = line.labelLegend

		// A new drawable is built on each bind; its radius comes from the default_radius
		// dimension, and the color string is parsed by parseColorAndRetryWhenFailure.
		val drawable = GradientDrawable().apply {
			shape = GradientDrawable.RECTANGLE
			cornerRadius = lineView.resources.getDimension(R.dimen.default_radius)
			setColor(line.colorLegend.parseColorAndRetryWhenFailure())
		}

		lineView.background = drawable
	}
}
