/*
 * Shows map levels as a list of buttons in a RecyclerView, each UILevel becoming either a text
 * button naming its level or an image button, chosen by the item's own type value.
 * MultipleHeaderAdapter is the base; this class adds the child view type, the holders and their
 * styling by LevelState. Binding first calls the base bind, then sets a bottom margin, then styles
 * the holder. Taps go back, with the item and the holder's adapter position, to the
 * OnLevelSelectedListener given to the constructor.
 */
package imagina.imaginaconnect.controllers.fragment.module.module_map_v3

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.entity.UILevel
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.LevelManager.LevelState.BEACON_DETECTED
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.LevelManager.LevelState.NORMAL
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.LevelManager.LevelState.SEARCH_DISABLED
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.LevelManager.LevelState.SEARCH_DISABLED_SELECTED
import imagina.imaginaconnect.controllers.fragment.module.module_map_v3.manager.LevelManager.LevelState.SELECTED
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.setMargin

class MapLevelAdapterV3(private val onLevelSelectedListener: OnLevelSelectedListener) :
    MultipleHeaderAdapter<UILevel, RecyclerView.ViewHolder>() {

    companion object {
        const val LEVEL_BUTTON_TYPE = 0
        const val POSITION_BUTTON_TYPE = 1
    }

    override val itemViewType: List<Int> = listOf(LEVEL_BUTTON_TYPE, POSITION_BUTTON_TYPE)

    /**
     * Any viewType other than POSITION_BUTTON_TYPE falls back to the level button layout.
     */
    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == POSITION_BUTTON_TYPE) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_map_button_center, parent, false)
            PositionViewHolder(view, onLevelSelectedListener)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_map, parent, false)
            LevelViewHolder(view, onLevelSelectedListener)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // The item at position 0 gets no bottom margin and every later item gets spacing_small;
        // for example, a three-item list gets 0, small, small.
        val marginSpace = if (position == 0) {
            0
        } else {
            holder.getDimensionAsInt(R.dimen.spacing_small)
        }

        holder.itemView.setMargin(bottom = marginSpace)

        // A holder of neither class gets only the margin.
        if (holder is LevelViewHolder) {
            holder.bind(getItem(position))
        } else if (holder is PositionViewHolder) {
            holder.bind(getItem(position))
        }
    }

    /**
     * The item's own type field picks its holder, so it should be LEVEL_BUTTON_TYPE or
     * POSITION_BUTTON_TYPE.
     */
    override fun getChildItemViewType(position: Int): Int {
        val uiLevel = getItem(position)
        return uiLevel.type
    }

    private class LevelViewHolder(view: View, private val onLevelSelectedListener: OnLevelSelectedListener) :
        RecyclerView.ViewHolder(view) {

        /**
         * The adapter_map layout's root must be a Button, or this cast throws when the holder is
         * created.
         */
        private val btLevel = itemView as Button

        fun bind(uiLevel: UILevel) {
            btLevel.text = uiLevel.level.value

            // Only SEARCH_DISABLED turns the button off; SEARCH_DISABLED_SELECTED stays tappable.
            btLevel.isEnabled = (uiLevel.state != SEARCH_DISABLED)

            // This when must cover every LevelState, so a new state will not compile until it gets
            // a color; NORMAL and BEACON_DETECTED look alike.
            val backgroundColor = when (uiLevel.state) {
                SELECTED -> R.color.colorBlueMedium
                SEARCH_DISABLED_SELECTED -> R.color.colorBlueMediumTransparent
                SEARCH_DISABLED -> R.color.colorWhiteTransparency
                NORMAL -> R.color.white
                BEACON_DETECTED -> R.color.white
            }

            // Only SELECTED gets white text, so SEARCH_DISABLED_SELECTED keeps black text on its
            // transparent blue.
            btLevel.setTextColor(if (uiLevel.state == SELECTED) Color.WHITE else Color.BLACK)

            Tools.setTint(btLevel.background, ResourcesCompat.getColor(btLevel.resources, backgroundColor, null))

            // bindingAdapterPosition is read at click time, so it follows later moves; it can be
            // RecyclerView.NO_POSITION while the holder is being removed.
            btLevel.setOnClickListener {
                onLevelSelectedListener.onLevelSelected(uiLevel, bindingAdapterPosition)
            }
        }
    }

    private class PositionViewHolder(view: View, private val onLevelSelectedListener: OnLevelSelectedListener) :
        RecyclerView.ViewHolder(view) {

        /**
         * The adapter_map_button_center layout's root must be an ImageButton, or this cast throws.
         */
        private val btPosition = itemView as ImageButton

        fun bind(uiLevel: UILevel) {
            // Only SELECTED counts here; every other state, disabled ones included, shows white
            // with a black icon, and the button is never disabled.
            val backgroundColor =
                if (uiLevel.state == SELECTED) R.color.colorBlueMedium
                else R.color.white

            Tools.setTint(btPosition.background, ResourcesCompat.getColor(btPosition.resources, backgroundColor, null))

            Tools.setTint(btPosition.drawable, if (uiLevel.state == SELECTED) Color.WHITE else Color.BLACK)

            btPosition.setOnClickListener {
                onLevelSelectedListener.onLevelSelected(uiLevel, bindingAdapterPosition)
            }
        }
    }

    interface OnLevelSelectedListener {
        fun onLevelSelected(uiLevel: UILevel, position: Int)
    }

    interface MapButtonType {
        val type: Int
    }
}
