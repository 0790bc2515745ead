/*
 * Sets up the export-favorite button row: on creation it gives the button a rounded light-gray
 * background and forwards each tap to the callback passed in.
 */
package imagina.imaginaconnect.ui.module.folder.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground

/**
 * Styling and the click listener are applied once in init, because the holder has no bind step
 * that would set them again.
 */
internal class ExportFavoriteButtonViewHolder(view : View, private val onButtonClick : () -> Unit) : RecyclerView.ViewHolder(view) {
    init {
        itemView
            .findViewById<TextView>(R.id.fragment_folder_export_favorite)
            .apply {
                applyRoundBackground(
                    getDimension(R.dimen.spacing_medium),
                    getCompatColor(R.color.light_gray_color)
                )

                setOnClickListener { onButtonClick() }
            }
    }
}
