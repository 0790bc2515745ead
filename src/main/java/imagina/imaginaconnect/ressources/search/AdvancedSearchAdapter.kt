/*
 * Shows a flat list of advanced-search rows: criteria rows that only show a title, and part rows
 * whose filter propositions appear as tappable tags in a flexbox. getItemViewType reads each
 * item's type, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the
 * holder by the item's class. Tapping a tag, and also binding it, reports the filter to the
 * OnFilterSelectedListener together with the part's parent criteria. The tag is then restyled in
 * mainColor from the filter's isAdvancedSearchSelected flag.
 */
package imagina.imaginaconnect.ressources.search

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout

import imagina.imaginaconnect.R
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground

class AdvancedSearchAdapter(
    private val dataSet: List<AdvancedSearchItem>,
    private val listener: OnFilterSelectedListener,
    @ColorInt private val mainColor: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val TYPE_PART = 0
        const val TYPE_CRITERIA = 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        lateinit var holder: RecyclerView.ViewHolder

        // Only TYPE_PART gets the part layout; every other type value, not just TYPE_CRITERIA,
        // falls through to the criteria holder.
        if (viewType == TYPE_PART) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_advanced_search_part, parent, false)
            holder = AdvancedSearchPartViewHolder(view, mainColor)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_advanced_search, parent, false)
            holder = AdvancedSearchViewHolder(view)
        }
        return holder
    }

    /**
     * An item's type must agree with its class, since onBindViewHolder casts the holder by class;
     * a CriteriaPart reporting TYPE_CRITERIA would fail that cast.
     */
    override fun getItemViewType(position: Int) = dataSet[position].type

    override fun getItemCount() = dataSet.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = dataSet[position]
        // An item that is neither class binds nothing but still gets its margin set below.
        when (item) {
            is FilterCriteria -> (holder as AdvancedSearchViewHolder).bind(item)
            is CriteriaPart -> (holder as AdvancedSearchPartViewHolder).bind(item, listener)
        }

        // Both branches assign the margin because holders are recycled: a view first bound at
        // position 3 with default_margin and later reused at position 0 must be reset to 0.
        if (position != 0)
            (holder.itemView.layoutParams as MarginLayoutParams).topMargin =
                holder.itemView.resources.getDimension(R.dimen.default_margin).toInt()
        else
            (holder.itemView.layoutParams as MarginLayoutParams).topMargin = 0
    }

    interface AdvancedSearchItem {
        val type: Int
    }

    interface OnFilterSelectedListener {
        fun onFilterSelected(filter: Filter, criteria: FilterCriteria)
        fun onFilterUnselected(filter: Filter, criteria: FilterCriteria)
    }

    class AdvancedSearchViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.adapter_advanced_search_title)
        fun bind(item: FilterCriteria) {
            tvTitle.text = item.title
        }
    }

    class AdvancedSearchPartViewHolder(view: View, @ColorInt private val mainColor: Int) :
        RecyclerView.ViewHolder(view) {
        private val tvTitle = view.findViewById<TextView>(R.id.adapter_advanced_search_part_title)
        private val flexBox: FlexboxLayout =
            view.findViewById(R.id.adapter_advanced_search_part_tags)

        fun bind(part: CriteriaPart, listener: OnFilterSelectedListener) {
            if (part.title.isNullOrEmpty()) tvTitle.visibility = View.GONE
            else {
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = part.title
            }
            // Recycled holders still carry the previous part's tags, so they are cleared before
            // adding new ones.
            flexBox.removeAllViews()
            part.propositions.forEach { filter ->
                val view = createTag(filter).also {
                    it.setOnClickListener {
                        // The negated flag is passed, so tapping a selected filter calls
                        // onFilterUnselected and tapping an unselected one calls onFilterSelected.
                        invokeListener(
                            filter,
                            part.parentCriteria,
                            listener,
                            !filter.isAdvancedSearchSelected
                        )
                        // The style is read from the flag after the listener returns, so the tag
                        // changes look only if the listener updates isAdvancedSearchSelected.
                        changeTextViewState(it as TextView, filter.isAdvancedSearchSelected)
                    }
                    // The starting style comes from the flag as stored, before any tap.
                    changeTextViewState(it, filter.isAdvancedSearchSelected)
                    // Report the current selection state of the filter when binding
                    invokeListener(
                        filter,
                        part.parentCriteria,
                        listener,
                        filter.isAdvancedSearchSelected
                    )
                }
                flexBox.addView(view)
            }
        }

        /**
         * Inflating with flexBox as parent but without attaching gives the tag flexbox layout
         * params; bind adds it afterwards.
         */
        private fun createTag(item: Filter): TextView {
            val view = LayoutInflater.from(flexBox.context)
                .inflate(R.layout.adapter_advanced_search_filter_tag, flexBox, false)
            return (view as TextView).also { tv ->
                tv.text = item.value
            }
        }

        /**
         * Selected tags get white text on a filled rounded background in mainColor. Unselected
         * tags get mainColor text on a transparent background with a mainColor outline of
         * outline_text_stroke width.
         */
        private fun changeTextViewState(textView: TextView, isSelected: Boolean) {
            textView.setTextColor(if (isSelected) Color.WHITE else mainColor)
            if (isSelected) textView.applyRoundBackground(
                getDimension(R.dimen.small_corner_radius),
                mainColor
            )
            else textView.applyRoundBackground(
                getDimension(R.dimen.small_corner_radius), Color.TRANSPARENT,
                getDimensionAsInt(R.dimen.outline_text_stroke), mainColor
            )
        }

        private fun invokeListener(
            proposition: Filter,
            criteria: FilterCriteria,
            listener: OnFilterSelectedListener,
            isChecked: Boolean
        ) {
            // true maps to onFilterSelected, false to onFilterUnselected; exactly one callback
            // fires per call.
            if (isChecked) listener.onFilterSelected(proposition, criteria)
            else listener.onFilterUnselected(proposition, criteria)
        }
    }
}
