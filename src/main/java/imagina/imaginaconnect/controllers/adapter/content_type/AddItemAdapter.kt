/*
 * Backs a grid of square cells for attached media: an "add" button, images, and audio records.
 * Each Item's type field is returned unchanged as the RecyclerView view type, so it selects both
 * the layout in onCreateViewHolder and the bind routine in onBindViewHolder. Every holder forwards
 * taps to the shared OnItemActionListener with an Action; the add cell passes a null item. The
 * list is mutated through add, addAll, remove, and clear, none of which notifies the adapter, so
 * callers must call the notify methods themselves afterwards.
 */
package imagina.imaginaconnect.controllers.adapter.content_type

import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.notes.Notes
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.CompoundDrawablePosition
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.loadImage
import imagina.imaginaconnect.ui.common.view_extension.setCompoundDrawable

class AddItemAdapter(
    private val dataSet: MutableList<Item>,
    private val listener: OnItemActionListener
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read at bind time, so changing these affects the add cell only when it is next bound.
     */
    var actionText = R.string.add_photo
    var actionDrawable = R.drawable.icon_add_photo

    companion object {
        const val LOCAL_IMAGE_ID = -1
        const val AUDIO_TYPE = 2
        private const val ADD_IMAGE_TYPE = 0
        const val IMAGE_TYPE = 1
        const val SPAN_COUNT = 3
        /**
         * Int.MIN_VALUE keeps the add button's id apart from ordinary item ids.
         */
        const val ADD_ITEM_ID = Int.MIN_VALUE

        /**
         * The only public way to get an ADD_IMAGE_TYPE item, since that constant is private.
         */
        fun createAddButton() = Item(
            id = ADD_ITEM_ID,
            type = ADD_IMAGE_TYPE
        )
    }

    /**
     * The index defaults to the end; an index outside 0..size throws IndexOutOfBoundsException.
     */
    fun add(item: Item, index: Int = dataSet.size) {
        dataSet.add(index, item)
    }

    fun <T : Collection<Item>> addAll(images: T, index: Int = dataSet.size) {
        dataSet.addAll(index, images)
    }

    /**
     * Item defines no equals, so plain Items are matched by instance; only the first match is
     * removed, and nothing happens when there is no match.
     */
    fun remove(item: Item) {
        dataSet.remove(item)
    }

    fun clear() {
        dataSet.clear()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Any type other than add or audio, IMAGE_TYPE included, gets the image layout.
        return when (viewType) {
            ADD_IMAGE_TYPE -> {
                val addImageView = layoutInflater.inflate(R.layout.reporting_adapter_add_picture, parent, false)
                AddItemViewHolder(addImageView)
            }

            AUDIO_TYPE -> {
                val audioView = layoutInflater.inflate(R.layout.adapter_add_item_audio, parent, false)
                AudioViewHolder(audioView)
            }
            else -> {
                val imageView = layoutInflater.inflate(R.layout.reporting_adapter, parent, false)
                ItemViewHolder(imageView)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return dataSet[position].type
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Types outside these three get no binding but are still sized below.
        when (holder.itemViewType) {
            ADD_IMAGE_TYPE -> onBindAddImageViewHolder(holder as AddItemViewHolder)
            IMAGE_TYPE -> onBindImageViewHolder(holder as ItemViewHolder, position)
            AUDIO_TYPE -> onBindAudioViewHolder(holder as AudioViewHolder, position)
        }

        // Square cells: screen width minus spacings, split over the grid columns
        val size = (holder.itemView.resources.displayMetrics.widthPixels - holder.getDimensionAsInt(R.dimen.spacing_large) * 4 - holder.getDimensionAsInt(R.dimen.spacing_medium) * 2) / 3

        val itemView = holder.itemView
        val layoutParams = itemView.layoutParams
        layoutParams.width = size
        layoutParams.height = size
        itemView.layoutParams = layoutParams
    }

    private fun onBindAddImageViewHolder(holder: AddItemViewHolder) {
        holder.bind(listener)
        // Text and icon are applied on every bind, so any change to actionText or actionDrawable
        // shows up once the cell is rebound.
        holder.tvAction.setText(actionText)
        holder.tvAction.setCompoundDrawable(
            drawable = actionDrawable,
            position = CompoundDrawablePosition.Top,
            padding = holder.getDimensionAsInt(R.dimen.spacing_small),
            size = holder.getDimensionAsInt(R.dimen.list_icon_size),
            tint = Color.BLACK
        )
    }

    private fun onBindImageViewHolder(holder: ItemViewHolder, position: Int) {

        dataSet[position].also { item ->
            holder.bind(item, listener)
            when {
                // A null url shows the bitmap, even if that bitmap is also null. Otherwise the url
                // is loaded only when there is no bitmap; if both are set, neither branch runs.
                item.url == null -> holder.ivImage.setImageBitmap(item.bitmap)
                item.bitmap == null -> holder.ivImage.loadImage(item.url)
            }
        }
    }

    private fun onBindAudioViewHolder(holder: AudioViewHolder, position: Int) {

        dataSet[position].also { item ->
            holder.bind(item, listener)
            // Audio items must be Notes.Record instances, or the cast throws ClassCastException.
            holder.tvDuration.text = (item as Notes.Record).duration
        }
    }

    /**
     * Open so typed subclasses such as Notes.Record can be placed in the same list; bitmap and url
     * are the two image sources used by onBindImageViewHolder.
     */
    open class Item(
        val id: Int,
        val type: Int,
        val bitmap: Bitmap? = null,
        val url: String? = null
    )

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivImage: ImageView = view.findViewById(R.id.reporting_adapter_image)
        val ivIconDelete: ImageView = view.findViewById(R.id.reporting_adapter_icon_delete)

        fun bind(item: Item, listener: OnItemActionListener) {
            itemView.setOnClickListener {
                listener.onItemAction(item, Action.IMAGE_CLICK)
            }
            ivIconDelete.setOnClickListener {
                listener.onItemAction(item, Action.DELETE)
            }
        }
    }

    class AddItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvAction: TextView = view.findViewById(R.id.reporting_adapter_add_picture_tv_action)

        /**
         * The rounded background is applied once, when the holder is created, not on each bind.
         */
        init {
            itemView.applyRoundBackground(
                backgroundColor = getCompatColor(R.color.light_gray_color),
                cornerRadius = getDimension(R.dimen.card_corner_radius)
            )
        }

        fun bind(listener: OnItemActionListener) {
            itemView.setOnClickListener {
                // The add cell has no associated item, so listeners receive null with ADD.
                listener.onItemAction(null, Action.ADD)
            }
        }
    }

    class AudioViewHolder(view: View): RecyclerView.ViewHolder(view) {

        val tvDuration: TextView = view.findViewById(R.id.adapter_add_item_audio_tv_duration)
        val ivDelete: ImageView = view.findViewById(R.id.adapter_add_item_audio_iv_delete)

        fun bind(item: Item, listener: OnItemActionListener) {
            itemView.setOnClickListener {
                listener.onItemAction(item, Action.IMAGE_CLICK)
            }
            ivDelete.setOnClickListener {
                listener.onItemAction(item, Action.DELETE)
            }
        }

    }

    /**
     * The item is null only for Action.ADD; DELETE and IMAGE_CLICK carry the tapped item.
     */
    interface OnItemActionListener {
        fun onItemAction(item: Item?, action: Action)
    }

    enum class Action {
        ADD,
        DELETE,
        IMAGE_CLICK
    }

}
