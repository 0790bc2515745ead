/*
 * Shows one vote option as a title next to an animated checkbox tinted with mainColor, and reports
 * each change of the checkbox to onItemSelectedCallback together with the item that was bound.
 */
package imagina.imaginaconnect.ui.module.interactivity.vote

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.animsh.animatedcheckbox.AnimatedCheckBox
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationVote
import imagina.imaginaconnect.ui.common.resources.getCompatColor

class InteractivityVoteHolder(view: View,
                              val mainColor: Int,
                              val onItemSelectedCallback: (item: InteractivityAnimationVote.Item, checked: Boolean) -> Unit
) : RecyclerView.ViewHolder(view) {

    private val title = view.findViewById<TextView>(R.id.animationCheckBoxTitle)
    private val checkbox = view.findViewById<AnimatedCheckBox>(R.id.animationCheckBox)

    fun bind(item: InteractivityAnimationVote.Item) {
        // Listeners are detached before the state is set so that assigning isChecked on a recycled
        // row cannot report the change against the previously bound item. They are reattached for
        // the new item at the end of bind.
        checkbox.setOnCheckedChangeListener(null)
        title.setOnClickListener(null)

        val color = if (!item.enable) getCompatColor(R.color.colorDisabled) else Color.BLACK
        title.text = item.title
        title.setTextColor(color)
        checkbox.setCheckedColor(mainColor)
        checkbox.isEnabled = item.enable
        title.isEnabled = item.enable
        checkbox.isChecked = item.checked

        checkbox.setOnCheckedChangeListener { _, checked -> onItemSelectedCallback(item, checked) }
        // Flips relative to item.checked as it was bound, not the checkbox's current state, and
        // animates the change.
        title.setOnClickListener { checkbox.setChecked(!item.checked, true) }
    }
}
