/*
 * Shows the picked bitmaps as a grid of square cells, three per row, followed by one extra cell
 * for adding a picture. The backing list holds the given bitmaps plus a trailing null.
 * getItemViewType turns that null into the add-cell type, and onCreateViewHolder inflates the
 * matching layout. onBindViewHolder sizes and spaces each cell from the screen width, then wires
 * its clicks. Both holders report taps through OnItemClickListener with an action constant: the
 * bitmap for delete, or null for add.
 */
package imagina.imaginaconnect.ui.module.reporting.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.setMargin

class ReportingAdapter(
    dataSet: List<Bitmap>,
    private val listener: OnItemClickListener
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The trailing null entry is the "add picture" cell
    private val _dataSet : MutableList<Bitmap?> = mutableListOf(*dataSet.toTypedArray(), null)

    fun add(bitmap: Bitmap) {
        // Inserting at index 0 puts the newest picture first and keeps the null add cell at the
        // end of the list.
        _dataSet.add(0, bitmap)
    }

    fun remove(bitmap: Bitmap) {
        // Removes only the first matching entry; a bitmap that is not in the list leaves it
        // unchanged.
        _dataSet.remove(bitmap)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ADD_PICTURE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.reporting_adapter_add_picture, parent, false)
            ReportingAddPictureViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.reporting_adapter, parent, false)
            ReportingViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return _dataSet.size
    }

    override fun getItemViewType(position: Int): Int {
        // The null entry is the only one that maps to the add cell, so onBindViewHolder can rely
        // on every other position holding a bitmap.
        return if (_dataSet[position] == null) TYPE_ADD_PICTURE else TYPE_PICTURE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val numColumns = 3
        val margin = holder.getDimensionAsInt(R.dimen.spacing_large)
        val horizontalSpacing = holder.getDimensionAsInt(R.dimen.spacing_medium)
        val screenWidth = holder.itemView.resources.displayMetrics.widthPixels
        // Square cells, three per row
        val itemSize = (screenWidth - (4 * margin) - (horizontalSpacing * (numColumns - 1))) / numColumns

        holder.itemView.updateLayoutParams<ViewGroup.LayoutParams> {
            width = itemSize
            height = itemSize
        }

        val startMargin = holder.getDimensionAsInt(R.dimen.spacing_medium)
        // Only the last column (positions 2, 5, 8...) gets an end margin.
        val endMargin = if (position % numColumns == numColumns - 1) startMargin else 0
        // Only the first cell of each row (positions 0, 3, 6...) gets a start margin.
        holder.itemView.setMargin(start = if (position % numColumns == 0) startMargin else 0, end = endMargin)

        when (holder.itemViewType) {
            TYPE_ADD_PICTURE -> {
                val viewHolder = holder as ReportingAddPictureViewHolder
                viewHolder.bind(listener)
            }
            else -> {
                val bitmap = _dataSet[position]
                val viewHolder = holder as ReportingViewHolder
                viewHolder.image.setImageBitmap(bitmap)
                // The non-null assertion holds because this branch is reached only for positions
                // whose entry is not null.
                viewHolder.bind(bitmap!!, listener)
            }
        }
    }

    class ReportingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.reporting_adapter_image)
        private val iconDelete: ImageView = view.findViewById(R.id.reporting_adapter_icon_delete)

        /**
         * The image is set by the adapter before this call, so bind only hooks the delete icon to
         * report this bitmap.
         */
        fun bind(bitmap: Bitmap, listener: OnItemClickListener) {
            iconDelete.setOnClickListener {
                listener.onClick(bitmap, DELETE_ACTION)
            }
        }
    }

    class ReportingAddPictureViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvAction : TextView = view.findViewById(R.id.reporting_adapter_add_picture_tv_action)
        private val ivPicture : ImageView = view.findViewById(R.id.reporting_adapter_add_picture_icon)

        /**
         * Styling is done once, when the holder is created, rather than on every bind.
         */
        init {
            itemView.applyRoundBackground(
                backgroundColor = getCompatColor(R.color.light_gray_color),
                cornerRadius = getDimension(R.dimen.card_corner_radius)
            )
            tvAction.visibility = View.GONE
            ivPicture.visibility = View.VISIBLE
        }

        fun bind(listener: OnItemClickListener) {
            itemView.setOnClickListener {
                listener.onClick(null, ADD_ACTION)
            }
        }
    }

    /**
     * Receives the tapped bitmap, or null for the add cell, together with DELETE_ACTION or
     * ADD_ACTION.
     */
    interface OnItemClickListener {
        fun onClick(bitmap: Bitmap?, action: Int)
    }

    /**
     * View types and action codes are separate sets of values, so DELETE_ACTION sharing its value
     * with TYPE_ADD_PICTURE does not clash.
     */
    companion object {
        private const val TYPE_PICTURE = 2
        private const val TYPE_ADD_PICTURE = 1
        const val DELETE_ACTION = 1
        const val ADD_ACTION = 2
    }
}
