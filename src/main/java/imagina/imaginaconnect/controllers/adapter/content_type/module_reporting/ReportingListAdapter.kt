/*
 * Lists reports as cards from one layout. When the address or status is null or empty, a fallback
 * string is shown instead, and an empty description is hidden. onBindViewHolder adds the default
 * margin only above the first card and below the last one.
 */
package imagina.imaginaconnect.controllers.adapter.content_type.module_reporting

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.content_type.Reporting

class ReportingListAdapter(
    private val dataSet: List<Reporting.Report>
) : RecyclerView.Adapter<ReportingListAdapter.ReportingListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportingListViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_reporting_list, parent, false)
        return ReportingListViewHolder(view)
    }

    override fun getItemCount(): Int = dataSet.size

    override fun onBindViewHolder(holder: ReportingListViewHolder, position: Int) {
        holder.bind(dataSet[position])
        // Views attached to a RecyclerView carry RecyclerView.LayoutParams, so this cast holds for
        // inflated item views.
        val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
        layoutParams.apply {
            topMargin = if (position == 0) {
                holder.itemView.resources.getDimension(R.dimen.default_margin).toInt()
            } else {
                0
            }
            // itemCount is dataSet.size. With 3 items only position 2 gets a bottom margin, and a
            // single item gets both margins. Both margins are set in each case, so recycled
            // holders are reset.
            bottomMargin = if (position == itemCount - 1) {
                holder.itemView.resources.getDimension(R.dimen.default_margin).toInt()
            } else {
                0
            }
        }
    }

    inner class ReportingListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle = view.findViewById<TextView>(R.id.adapter_reporting_list_title)
        private val tvCategory = view.findViewById<TextView>(R.id.adapter_reporting_list_category)
        private val tvStatus = view.findViewById<TextView>(R.id.adapter_reporting_list_status)
        private val tvDescription = view.findViewById<TextView>(R.id.adapter_reporting_list_description)

        fun bind(item: Reporting.Report) {
            if (item.address.isNullOrEmpty()) {
                tvTitle.setText(R.string.unknown_location)
            } else {
                tvTitle.text = item.address
            }
            if (item.description.isNullOrEmpty()) {
                // GONE removes the space the description would take. VISIBLE is set again in the
                // other branch because holders are reused.
                tvDescription.visibility = View.GONE
            } else {
                tvDescription.text = item.description
                tvDescription.visibility = View.VISIBLE
            }
            // Category is shown as given, with no fallback for an empty value.
            tvCategory.text = item.category
            if (item.status.isNullOrEmpty()) {
                tvStatus.setText(R.string.unknown_status)
            } else {
                tvStatus.text = item.status
            }
        }
    }
}
