/*
 * Shows streaming items in a list through a data-bound row layout. BaseAdapter holds the data and
 * listener, and each holder passes its item into the binding. The last row gets extra bottom
 * space.
 */
package imagina.imaginaconnect.controllers.adapter.content_type

import android.view.LayoutInflater
import android.view.ViewGroup

import imagina.imaginaconnect.R
import imagina.imaginaconnect.databinding.AdapterStreamingBinding
import imagina.imaginaconnect.models.entities.content_type.Streaming
import imagina.imaginaconnect.ressources.utils.adapter.BaseAdapter
import imagina.imaginaconnect.ressources.utils.adapter.BaseViewHolder
import imagina.imaginaconnect.ressources.utils.adapter.OnItemSelectedListener

class StreamingAdapter(
    dataSet: MutableList<Streaming.Item>,
    listener: OnItemSelectedListener<Streaming.Item>
) : BaseAdapter<Streaming.Item, StreamingAdapter.StreamingViewHolder>(dataSet, listener) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StreamingViewHolder =
        StreamingViewHolder(
            AdapterStreamingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )

    override fun onBindViewHolder(holder: StreamingViewHolder, position: Int) {
        // Lets BaseAdapter do the base binding before the margin is adjusted.
        super.onBindViewHolder(holder, position)

        // Edit margin programmatically instead in XML definition because we want to consider the last row
        // separately to add some space at the bottom
        (holder.itemView.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = if (position != itemCount - 1) {
            0
        } else {
            holder.itemView.resources.getDimension(R.dimen.default_margin).toInt()
        }
    }

    class StreamingViewHolder(
        private val binding: AdapterStreamingBinding
    ) : BaseViewHolder<Streaming.Item>(binding.root) {
        override fun bind(
            item: Streaming.Item,
            position: Int,
            listener: OnItemSelectedListener<Streaming.Item>?,
        ) {
            super.bind(item, position, listener)
            // The item is passed to the layout through the binding variable named `animation`.
            binding.animation = item
            // Applies the binding right away instead of on the next frame, so a recycled row never
            // shows the previous item's data.
            binding.executePendingBindings()
        }
    }
}
