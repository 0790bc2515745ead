/*
 * Shows a list of Animation items as rounded interactivity cards, with BaseAdapter holding the
 * data set and the item listener. onCreateViewHolder inflates item_interactivity_adapter into an
 * InteractivityViewHolder. Each bind fills the card's texts, images and background color.
 * onBindViewHolder then adds extra space above the first card and below the last one.
 */
package imagina.imaginaconnect.controllers.adapter.content_type

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.content_type.Animation
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.classes.URLImageView
import imagina.imaginaconnect.ressources.utils.adapter.BaseAdapter
import imagina.imaginaconnect.ressources.utils.adapter.BaseViewHolder
import imagina.imaginaconnect.ressources.utils.adapter.OnItemSelectedListener

class InteractivityAdapter(dataSet: MutableList<Animation>,
                           listener: OnItemSelectedListener<Animation>) :
    BaseAdapter<Animation, InteractivityAdapter.InteractivityViewHolder>(
        dataSet,
        listener) {
    class InteractivityViewHolder(view: View) : BaseViewHolder<Animation>(view) {
        private val tvQuestion: TextView = view.findViewById(R.id.tvQuestionTitle)
        private val tvQuestionContent: TextView = view.findViewById(R.id.tvQuestionType)
        private val ivQuestion: CircleSmartImageView = view.findViewById(R.id.ivQuestion)
        private val iconQuestion: URLImageView = view.findViewById(R.id.iconQuestion)
        private val btParticipate: ImaginaCircularButton = view.findViewById(R.id.btParticipate)
        /**
         * Left public so onBindViewHolder can set this container's bottom margin.
         */
        val container: LinearLayout = view.findViewById(R.id.item_interactivity_container)
        override fun bind(item: Animation,
                          position: Int,
                          listener: OnItemSelectedListener<Animation>?) {
            // The base bind runs first, with the listener, before any view is filled.
            super.bind(item, position, listener)
            tvQuestion.text = item.title
            tvQuestionContent.text = item.type
            ivQuestion.setImageUrl(item.image)
            iconQuestion.setImageUrl(item.typeIcon)
            btParticipate.text = item.actionTitle
            // Color.parseColor throws IllegalArgumentException for a color string it cannot read.
            // getDimension returns the radius already converted to pixels.
            Tools.roundBackgroundCorner(container, Color.parseColor(item.backgroundColor),
                container.resources.getDimension(R.dimen.interactivity_floating_container_radius))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): InteractivityViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_interactivity_adapter,
            parent, false)
        return InteractivityViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: InteractivityViewHolder,
                                  position: Int) {
        // Both margins are set on every bind, with 0 in the else branch, because a recycled holder
        // keeps the margins from its last position.
        super.onBindViewHolder(holder, position)
        (holder.container.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin =
            if (itemCount-1 == position)
                // Only the last row gets big_margin. With 5 items, position 4 matches itemCount -
                // 1 = 4. The bottom margin goes on the inner container, while the top margin goes
                // on itemView.
                holder.itemView.resources.getDimension(R.dimen.big_margin).toInt()
            else 0
        (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            if (position == 0)
                // Only position 0 gets default_margin on top; every other row gets 0.
                holder.itemView.resources.getDimension(R.dimen.default_margin).toInt()
            else 0
    }
}
