/*
 * Renders one module row in the location module list. newInstance inflates the row binding and
 * builds the holder, init applies the card styling once, and bind fills the image, label, title
 * and description for each module it receives. Row and favorite taps are sent to the shared
 * onActionPerformed callback as ModuleAction values, and setupFavorite shows or hides the favorite
 * button from the module's Favorite state.
 */
package imagina.imaginaconnect.ui.location

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.ItemLocationModuleBinding
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.ressources.favorite.Favorite
import imagina.imaginaconnect.ressources.favorite.getFavoriteDrawableFromState
import imagina.imaginaconnect.ressources.hide
import imagina.imaginaconnect.ressources.show
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImage
import imagina.imaginaconnect.ui.common.view_extension.setVisibility

class ModuleViewHolder(
    private val binding: ItemLocationModuleBinding,
    private val onActionPerformed: (ModuleAction) -> Unit
) : RecyclerView.ViewHolder(binding.root) {
    init {

        // The styling here does not depend on any module, so it runs once per holder rather than
        // on every bind.
        binding.root.applyCardBackground()

        binding.itemModuleFavorite.applyCardBackground(
            cornerRadius = getDimension(R.dimen.toolbar_icon_size),
            elevation = getDimension(R.dimen.tiny_elevation)
        )
    }

    fun bind(module: Module) {

        // Listeners are replaced on every bind so that a recycled holder reports the module it
        // currently shows.
        binding.root.setOnClickListener {
            onActionPerformed(ModuleAction.OnModuleSelected(module))
        }

        binding.itemModuleFavorite.setOnClickListener {
            // bindingAdapterPosition is read when the tap happens, not at bind time, so it can be
            // RecyclerView.NO_POSITION (-1) if the holder is no longer bound.
            onActionPerformed(ModuleAction.OnFavoriteSelected(module, bindingAdapterPosition))
        }

        binding.itemModuleImage.apply {
            loadImage(
                url = module.image,
                cornerRadius = getDimension(R.dimen.default_image_size) / 2
            )
        }

        // Both branches set visibility because a recycled holder keeps the label state of its
        // previous module.
        if (module.label != null) {
            binding.itemModuleLabel.applyRoundBackground(
                cornerRadius = getDimension(R.dimen.tiny_corner_radius),
                backgroundColor = Color.parseColor(module.label.backgroundColor),
                borderStroke = getDimensionAsInt(R.dimen.default_border_size),
                borderColor = Color.parseColor(module.label.borderColor)
            )

            binding.itemModuleLabel.setTextColor(Color.parseColor(module.label.textColor))
            binding.itemModuleLabel.text = module.label.value
            binding.itemModuleLabel.show()
        } else {
            binding.itemModuleLabel.hide()
        }

        binding.itemModuleTitle.text = module.title
        binding.itemModuleDescription.text = module.description

        setupFavorite(module.getFavorite())
    }

    private fun setupFavorite(favorite: Favorite) {
        binding.itemModuleFavorite.setVisibility(favorite.displayFavorite)

        // The drawable is only updated when the button is visible; a hidden button keeps its
        // previous image.
        if (favorite.displayFavorite) {
            binding.itemModuleFavorite.setImageResource(
                getFavoriteDrawableFromState(favorite.isFavorite)
            )
        }
    }

    companion object {
        fun newInstance(
            inflater: LayoutInflater,
            parent: ViewGroup,
            onActionPerformed: (ModuleAction) -> Unit
        ): ModuleViewHolder {

            // attachToParent is false because RecyclerView adds the row view to the parent itself.
            val binding = ItemLocationModuleBinding.inflate(inflater, parent, false)
            return ModuleViewHolder(binding, onActionPerformed)
        }
    }
}
