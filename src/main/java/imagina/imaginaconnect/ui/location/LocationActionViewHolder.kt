/*
 * Binds the whole list of location actions into one card row, with a fixed group of views for each
 * action subtype: follow, itinerary and customization form. Each action in the list writes its
 * colors, text, visibility and click listener onto its subtype's views. A click passes that action
 * back to the lambda supplied by the adapter. The container's weight sum is set to the number of
 * displayed actions.
 */
package imagina.imaginaconnect.ui.location

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.ItemLocationActionBinding
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getString
import imagina.imaginaconnect.ui.common.resources.setAlpha
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.setVisibility

class LocationActionViewHolder(private val binding: ItemLocationActionBinding, private val onActionClick: (UILocationAction) -> Unit) : RecyclerView.ViewHolder(binding.root) {
    companion object {
        /**
         * Inflates without attaching to the parent, because RecyclerView attaches the item view
         * itself.
         */
        fun newInstance(inflater: LayoutInflater, parent: ViewGroup, onActionClick: (UILocationAction) -> Unit) =
            LocationActionViewHolder(ItemLocationActionBinding.inflate(inflater, parent, false), onActionClick)
    }

    fun bind(actions: List<UILocationAction>) {
        itemView.applyCardBackground()

        with(binding) {
            // Example: three actions, one of them with isDisplay false, give a weight sum of 2.0.
            itemLocationActionMainContainer.weightSum = actions.filter { it.isDisplay }.size.toFloat()
            // Actions are bound in list order, so if two share a subtype, the later one's values
            // stay on the shared views. A subtype absent from the list keeps whatever its views
            // already showed.
            actions.forEach { action ->
                when (action) {
                    is UILocationAction.UILocationFollowAction -> with(itemLocationActionFollowImage) {
                        setImageResource(action.icon)
                        imageTintList = ColorStateList.valueOf(action.iconTint)
                        // A corner radius of half the icon size makes the background round; only
                        // the follow icon also gets a border, with stroke 4 and its own border
                        // color.
                        applyRoundBackground(cornerRadius = getDimension(R.dimen.action_icon_size) / 2, backgroundColor = action.backgroundColor, borderStroke = 4, borderColor = action.borderColor)
                        itemLocationActionFollowLabel.setText(action.text)
                        itemLocationActionFollowContainer.apply {
                            setVisibility(action.isDisplay)
                            setOnClickListener {
                                onActionClick.invoke(action)
                            }
                        }
                    }
                    is UILocationAction.UILocationItineraryAction -> with(itemLocationActionGoToImage) {
                        // Unlike the follow action, the itinerary image keeps the image resource
                        // and label it already has; only the tint and background are set here.
                        applyRoundBackground(cornerRadius = getDimension(R.dimen.action_icon_size) / 2, backgroundColor = action.backgroundColor)
                        imageTintList = ColorStateList.valueOf(action.iconTint)
                        itemLocationActionGoToContainer.apply {
                            setVisibility(action.isDisplay)
                            setOnClickListener {
                                onActionClick.invoke(action)
                            }
                        }
                    }
                    is UILocationAction.UILocationCustomizationForm -> with(itemLocationActionWelcomeFormProgress) {
                        // percent drives both the progress value and the text, so a value of 40
                        // shows "40" above "%" on two lines.
                        progress = action.percent
                        setIndicatorColor(action.progressColor)
                        // The track color is derived from the progress color through setAlpha with
                        // 0.05f.
                        trackColor = action.progressColor.setAlpha(0.05f)

                        itemLocationActionWelcomeFormProgressValue.run {
                            text = "${action.percent}\n%"
                            setTextColor(action.progressColor)
                        }

                        // A null or empty title falls back to the personalize string resource. The
                        // holder is named explicitly because the receiver of this with block is
                        // the progress view.
                        itemLocationActionWelcomeFormLabel.text = action.title.takeIf { !it.isNullOrEmpty() } ?: this@LocationActionViewHolder.getString(R.string.personalize)
                        itemLocationActionWelcomeFormContainer.apply {
                            setVisibility(action.isDisplay)
                            setOnClickListener {
                                onActionClick.invoke(action)
                            }
                        }
                    }
                }
            }
        }
    }
}
