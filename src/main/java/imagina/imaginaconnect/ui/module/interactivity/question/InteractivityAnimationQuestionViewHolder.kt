/*
 * Shows one question item as a rounded card made of its question text, a like area and a sender
 * area. The views are looked up once, when the holder is created, and each bind call overwrites
 * all of their state, so a recycled holder shows only its new item. A tap on the like area passes
 * the item and the holder's current adapter position to the callback supplied by the adapter.
 */
package imagina.imaginaconnect.ui.module.interactivity.question

import android.content.res.ColorStateList
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.interactivity.InteractivityAnimationQuestion.Item
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.resources
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImageAsCircle
import imagina.imaginaconnect.ui.common.view_extension.setVisibility

class InteractivityAnimationQuestionViewHolder(
        view: View,
        private val onLikeSelected: (Item, Int) -> Unit) : RecyclerView.ViewHolder(view) {

    private val container: RelativeLayout = view.findViewById(R.id.containerQuestion)
    private val tvQuestion: TextView = view.findViewById(R.id.tvQuestionTitle)
    private val tvSender: TextView = view.findViewById(R.id.tvSenderName)
    private val ivSender: ImageView = view.findViewById(R.id.ivSenderPhoto)
    private val likeContainer: LinearLayout = view.findViewById(R.id.llIconLike)
    private val tvLike: TextView = view.findViewById(R.id.tvNumberOfLike)
    private val ivLike: ImageView = view.findViewById(R.id.ivIconLike)

    fun bind(item: Item) {
        Log.w("InteractivityQuestion", "item=$item")

        // Color.parseColor throws IllegalArgumentException when backgroundColor is not a colour
        // string it recognises, so a bad value fails the whole bind.
        container.applyRoundBackground(
                cornerRadius = getDimension(R.dimen.card_corner_radius),
                backgroundColor = Color.parseColor(item.backgroundColor))

        setupLike(item)
        setupSender(item)

        tvQuestion.text = item.content
    }

    private fun setupLike(item: Item) {
        // The text depends on likeCount even when it shows currentUserLabel, so on the user's own
        // question that label only appears once it has at least one like; the heart icon is hidden
        // on the user's own questions.
        tvLike.setVisibility(item.likeCount > 0)
        ivLike.setVisibility(item.isOwnPublication == false)
        tvLike.text =
                if (item.isOwnPublication)
                    item.currentUserLabel
                else
                    item.likeCount.toString()

        // The same heart drawable is loaded on every bind and tinted red when the current user has
        // liked the item, light gray otherwise.
        val colorRes = if (item.currentUserLike) {
            R.color.red_color
        } else {
            R.color.light_gray_color
        }
        ivLike.setImageDrawable(ResourcesCompat.getDrawable(
                resources,
                R.drawable.button_like_timeline_selected,
                null))
        ivLike.imageTintList = ColorStateList.valueOf(getCompatColor(colorRes))

        // The listener is replaced on each bind and reads bindingAdapterPosition at tap time, so
        // it gives the row's position at that moment, or RecyclerView.NO_POSITION if the row has
        // left the adapter.
        likeContainer.setOnClickListener {
            onLikeSelected(item, bindingAdapterPosition)
        }
    }

    private fun setupSender(item: Item) {
        // Name and photo are shown only for a non-anonymous question from someone other than the
        // current user.
        tvSender.setVisibility(item.isAnonymous == false && !item.isOwnPublication)
        ivSender.setVisibility(item.isAnonymous == false && !item.isOwnPublication)
        tvSender.text = item.userTitle
        // The photo loads even when it is hidden, so the view never keeps a previous item's image.
        ivSender.loadImageAsCircle(
                url = item.userImage)
    }
}
