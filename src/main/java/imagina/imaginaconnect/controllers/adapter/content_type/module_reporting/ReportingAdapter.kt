/*
 * Shows reported bitmaps in a three-column grid that ends with one "add picture" cell. The backing
 * list holds the bitmaps plus a null at the end, and getItemViewType turns that null into the add
 * cell type. The delete icon and the add cell both report through one listener with an action
 * code; the bitmap is null for an add. add and remove change only the list, so the grid redraws
 * when the caller notifies the adapter.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_reporting

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R

/**
 * ReportingAdapter
 *
 * Adapter for reported images. This adapter shows reported images with a delete button for each image.
 * It also allows the user to add a new image from the last item.
 *
 */
class ReportingAdapter(
    dataSet: List<Bitmap>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A copy of the given bitmaps with null appended. For example, 2 bitmaps give size 3, and
     * position 2 is the add cell.
     */
    private val _dataSet : MutableList<Bitmap?> = mutableListOf(*dataSet.toTypedArray(), null)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_ADD_PICTURE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.reporting_adapter_add_picture, parent, false)
                ReportingAddPictureViewHolder(view)
            }
            else -> {
                // Every type other than TYPE_ADD_PICTURE, in practice TYPE_PICTURE, uses the
                // picture layout.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.reporting_adapter, parent, false)
                ReportingViewHolder(view)
            }

        }
    }

    override fun getItemCount(): Int {
        return _dataSet.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (_dataSet[position] == null) {
            TYPE_ADD_PICTURE
        } else {
            TYPE_PICTURE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Adjust margin
        (holder.itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            val margin = holder.itemView.resources.getDimension(R.dimen.default_margin).toInt()
            // Margins follow a three-column grid. Positions 0 to 2 have no top margin, and each
            // position where position % 3 == 2 has no end margin. For example, position 4 gets
            // both margins, and position 5 gets a top margin only.
            topMargin = if (position < 3) 0 else margin
            marginEnd = if (position % 3 == 2) 0 else margin
        }
        if (holder.itemViewType == TYPE_ADD_PICTURE) {
            (holder as ReportingAddPictureViewHolder).bind(listener)
        } else {
            val bmp = _dataSet[position]
            val imgHolder = holder as ReportingViewHolder
            imgHolder.image.setImageBitmap(bmp)
            // The value is non-null here because null entries always map to TYPE_ADD_PICTURE.
            imgHolder.bind(bmp!!, listener)
        }
    }

    fun add(bitmap : Bitmap) {
        // Inserting at index 0 keeps the null entry last, so the add cell stays at the end.
        _dataSet.add(0, bitmap)
    }

    fun remove(bitmap : Bitmap) {
        // Removes the first equal element, and does nothing if the bitmap is not in the list.
        _dataSet.remove(bitmap)
    }

    /**
     * ReportingViewHolder
     *
     * View holder for a reported image item.
     *
     * @property image Bitmap image view.
     */
    class ReportingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.reporting_adapter_image)
        private val iconDelete: ImageView = view.findViewById(R.id.reporting_adapter_icon_delete)

        fun bind(bitmap : Bitmap, listener: OnItemClickListener) {
            // Set again on each bind so the click reports the bitmap now shown.
            iconDelete.setOnClickListener { listener.onClick(bitmap, DELETE_ACTION) }
        }
    }

    /**
     * ReportingAddPictureViewHolder
     *
     * View holder for the last item of the adapter to show 'Add a picture'.
     */
    class ReportingAddPictureViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        fun bind(listener: OnItemClickListener) {
            // An add click passes a null bitmap together with ADD_ACTION.
            view.setOnClickListener { listener.onClick(null, ADD_ACTION) }
        }
    }

    interface OnItemClickListener {
        fun onClick(bitmap: Bitmap?, action: Int)
    }

    companion object {
        /**
         * Action codes passed to OnItemClickListener.onClick.
         */
        const val DELETE_ACTION: Int = 1
        const val ADD_ACTION: Int = 2

        private const val TYPE_ADD_PICTURE: Int = 1
        private const val TYPE_PICTURE: Int = 2
    }
}
