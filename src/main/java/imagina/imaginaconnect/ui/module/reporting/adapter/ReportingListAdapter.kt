/*
 * Lists submitted reports as card rows in a RecyclerView. Each row shows the address, category,
 * status and an optional description. Empty or missing values fall back to string resources, and
 * an empty description hides its view. onBindViewHolder fills the row through the holder's bind
 * and then sets vertical margins. The first row gets a larger top gap and the last row gets a
 * bottom gap, so the list has padding at both ends.
 */
package imagina.imaginaconnect.ui.module.reporting.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.reporting.Reporting
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.setMargin

class ReportingListAdapter(
    private val dataSet: List<Reporting.Report>
) : RecyclerView.Adapter<ReportingListAdapter.ReportingListViewHolder>() {
    inner class ReportingListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.adapter_reporting_list_title)
        private val tvCategory: TextView = view.findViewById(R.id.adapter_reporting_list_category)
        private val tvStatus: TextView = view.findViewById(R.id.adapter_reporting_list_status)
        private val tvDescription: TextView = view.findViewById(R.id.adapter_reporting_list_description)

        init {
            // The card background is applied once per holder instead of on every bind.
            itemView.applyCardBackground(useRippleEffect = false)
        }

        fun bind(item: Reporting.Report) {
            // A null or empty address shows the unknown-location text instead.
            if (item.address.isNullOrEmpty()) {
                tvTitle.setText(R.string.unknown_location)
            } else {
                tvTitle.text = item.address
            }
            // Visibility is set in both branches because a recycled row may still be hidden from
            // an item that had no description.
            if (item.description.isNullOrEmpty()) {
                tvDescription.visibility = View.GONE
            } else {
                tvDescription.text = item.description
                tvDescription.visibility = View.VISIBLE
            }
            // The category is shown as is, with no fallback text.
            tvCategory.text = item.category
            if (item.status.isNullOrEmpty()) {
                tvStatus.setText(R.string.unknown_status)
            } else {
                tvStatus.text = item.status
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportingListViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_reporting_list, parent, false)
        return ReportingListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(holder: ReportingListViewHolder, position: Int) {
        holder.bind(dataSet[position])

        // This holds a dimension resource id, not pixels; it is resolved to pixels in the
        // setMargin call below.
        val marginTop = if (position == 0) R.dimen.spacing_large else R.dimen.spacing_medium
        // A single-item list gets both the large top margin and the large bottom margin.
        val marginBottom = if (position == itemCount - 1) holder.getDimensionAsInt(R.dimen.spacing_large) else 0
        holder.itemView.setMargin(
            top = holder.getDimensionAsInt(marginTop),
            bottom = marginBottom
        )
    }
}
