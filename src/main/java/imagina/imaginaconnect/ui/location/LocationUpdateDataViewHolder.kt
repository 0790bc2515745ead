/*
 * Holds the update banner's button. At creation it gives the button a rounded transparent
 * background with a thick dark outline. It also sets a click listener that calls onUpdateClick.
 */
package imagina.imaginaconnect.ui.location

import android.graphics.Color
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground

class LocationUpdateDataViewHolder(
    rootView: View,
    private val onUpdateClick: () -> Unit
) : RecyclerView.ViewHolder(rootView) {

    private val btUpdate = rootView.findViewById<Button>(R.id.item_location_update_data_update)

    /**
     * This is done once here because the adapter's bind step sets nothing on this holder.
     */
    init {
        btUpdate.applyRoundBackground(
            getDimension(R.dimen.small_corner_radius),
            Color.TRANSPARENT,
            getDimensionAsInt(R.dimen.outline_thick_stroke),
            getCompatColor(R.color.dark_color)
        )
        btUpdate.setOnClickListener { onUpdateClick.invoke() }
    }
}
