/*
 * Fills a vertical list with enough identical placeholder rows to cover the display height. Each
 * constructor gives the list itself a light card background with rounded top corners, then
 * installs the adapter. The adapter gets a row count taken from the display height divided by the
 * row height, rounded up. Every row inflates the same layout, gets a card background, and only the
 * first row gets a top margin.
 */
package imagina.imaginaconnect.ui.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import kotlin.math.ceil

class SkeletonLoader : RecyclerView {

    constructor(context: Context) : super(context) {
        applyCardBackground(
            cardColor = getCompatColor(R.color.light_color),
            topStart = resources.getDimension(R.dimen.card_corner_radius),
            topEnd = resources.getDimension(R.dimen.card_corner_radius)
        )
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // rowCount is a computed getter with no backing field, so reading it here, before its
        // declaration, is fine.
        adapter = SkeletonAdapter(rowCount.toInt())
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyCardBackground(
            cardColor = getCompatColor(R.color.light_color),
            topStart = resources.getDimension(R.dimen.card_corner_radius),
            topEnd = resources.getDimension(R.dimen.card_corner_radius)
        )
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = SkeletonAdapter(rowCount.toInt())
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applyCardBackground(
            cardColor = getCompatColor(R.color.light_color),
            topStart = resources.getDimension(R.dimen.card_corner_radius),
            topEnd = resources.getDimension(R.dimen.card_corner_radius)
        )
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = SkeletonAdapter(rowCount.toInt())
    }

    class SkeletonAdapter(private val rowCount: Int) :
        RecyclerView.Adapter<SkeletonViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): SkeletonViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_skeleton_loader,
                parent,
                false
            )
            return SkeletonViewHolder(view)
        }

        override fun onBindViewHolder(holder: SkeletonViewHolder, position: Int) {
            holder.itemView.apply {
                // This is called with its default arguments on every bind, so a recycled row gets
                // the background again.
                applyCardBackground()

                (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
                    if (position == 0)
                        // toInt truncates the pixel value, for example 24.75 becomes 24.
                        resources.getDimension(R.dimen.spacing_large).toInt()
                    else
                        0
            }
        }

        override fun getItemCount(): Int {
            return rowCount
        }
    }

    /**
     * It has no members, because the rows carry no data and need no view lookups.
     */
    class SkeletonViewHolder(view: View) : RecyclerView.ViewHolder(view)

    // Enough rows to fill the screen height.
    private val rowCount: Float
        get() = ceil(getDeviceHeight() / resources.getDimension(R.dimen.skeleton_loader_row_height))

    private fun getDeviceHeight(): Int {
        // This is the display height, not the height of the view.
        return resources.displayMetrics.heightPixels
    }

}
