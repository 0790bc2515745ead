/*
 * Shows a list of Animation items as colored cards in a RecyclerView, built on
 * MultipleHeaderAdapter, whose getItem supplies the item for each position. The adapter hands its
 * main color and selection callback to each view holder when it creates it. The holder paints the
 * participate button once in init, and bind fills in the text, images, card color and click
 * handling for each item. onBindViewHolder sets margins by position and then calls bind.
 */
package imagina.imaginaconnect.ui.module.interactivity

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.content_type.Animation
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImageAsCircle

/**
 * mainColor is a var, but it is read only when a holder is created, so a new value reaches only
 * holders created after the change.
 */
class InteractivityAdapter(var mainColor : Int, private val onAnimationSelected : (Animation) -> Unit) : MultipleHeaderAdapter<Animation, InteractivityAdapter.InteractivityViewHolder>() {

    class InteractivityViewHolder(view : View, private val mainColor: Int, private val onAnimationSelected: (animation : Animation) -> Unit) : RecyclerView.ViewHolder(view) {
        private val tvQuestion : TextView = view.findViewById(R.id.tvQuestionTitle)
        private val tvQuestionContent : TextView = view.findViewById(R.id.tvQuestionType)
        private val ivQuestion : CircleSmartImageView = view.findViewById(R.id.ivQuestion)
        private val iconQuestion : ImageView = view.findViewById(R.id.iconQuestion)
        private val btParticipate : ImaginaCircularButton = view.findViewById(R.id.btParticipate)
        val container = view.findViewById<LinearLayout>(R.id.item_interactivity_container)

        init {
            // The button color is fixed when the holder is built, so the background is set here
            // once rather than on every bind.
            btParticipate.applyRoundBackground(cornerRadius = getDimension(R.dimen.small_corner_radius), backgroundColor = mainColor)
        }

         fun bind(item : Animation){
            tvQuestion.text = item.title
            tvQuestionContent.text = item.type
            ivQuestion.setImageUrl(item.image)
            iconQuestion.loadImageAsCircle(item.typeIcon)
            btParticipate.text = item.actionTitle

            // The listener is replaced on every bind, so a recycled view reports the item it
            // currently shows.
            itemView.setOnClickListener { onAnimationSelected(item) }

            // Color.parseColor throws IllegalArgumentException on a malformed or unknown color
            // string, which would make this bind fail.
            container.applyCardBackground(cardColor = Color.parseColor(item.backgroundColor))
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): InteractivityViewHolder {
        return InteractivityViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_interactivity_adapter, parent, false), mainColor, onAnimationSelected)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = if(position == 0) holder.itemView.resources.getDimension(R.dimen.default_margin).toInt() else 0

        // The top margin above is set on every holder type, but only InteractivityViewHolder gets
        // the bottom margin and bind.
        if(holder !is InteractivityViewHolder) return
        (holder.container.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = if(itemCount - 1 == position) holder.itemView.resources.getDimension(R.dimen.big_margin).toInt() else 0
        holder.bind(getItem(position))
    }

}
