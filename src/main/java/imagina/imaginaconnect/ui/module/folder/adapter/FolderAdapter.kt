/*
 * Feeds a module list that starts with two header rows, a search bar and the export-favorite
 * button, followed by module rows. Position 0 maps to the search header and every other header
 * position to the button. The search options are held in this adapter; updateOptions replaces them
 * and refreshes position 0 so the search header rebinds with the new value. Module rows report
 * user actions through onActionPerformed, and the button row calls onExportFavoriteClick.
 */
package imagina.imaginaconnect.ui.module.folder.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ui.common.adapter.SearchViewAdapter
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.setMargin
import imagina.imaginaconnect.ui.location.ModuleAction
import imagina.imaginaconnect.ui.location.ModuleViewHolder

internal class FolderAdapter(
    options : SearchViewAdapter.SearchViewOptions,
    private val onExportFavoriteClick : () -> Unit,
    private val onActionPerformed : (ModuleAction) -> Unit
) : MultipleHeaderAdapter<Module, RecyclerView.ViewHolder>() {

    companion object{
        private const val HEADER_SEARCH_VIEW_TYPE = 0
        private const val HEADER_EXPORT_FAVORITE_TYPE = 1
    }

    /**
     * Current search state: it can be read from outside but is changed only through updateOptions,
     * so each change also triggers a rebind of the search header.
     */
    var options : SearchViewAdapter.SearchViewOptions = options
        private set

    override val headerViewType: List<Int> = listOf(
        HEADER_SEARCH_VIEW_TYPE,
        HEADER_EXPORT_FAVORITE_TYPE
    )

    /**
     * Any position other than 0 is treated as the export-favorite header, e.g. position 1.
     */
    override fun getHeaderViewType(position: Int) = when (position) {
        0 -> HEADER_SEARCH_VIEW_TYPE
        else -> HEADER_EXPORT_FAVORITE_TYPE
    }

    override fun onCreateHeaderViewHolder(parent : ViewGroup, viewType : Int) : RecyclerView.ViewHolder =
        when (viewType) {
            // The root view of the search layout is cast to SearchBarView, so that layout must
            // have this view as its root or the cast throws ClassCastException.
            HEADER_SEARCH_VIEW_TYPE -> SearchViewAdapter
                .SearchViewViewHolder(inflate(parent, R.layout.item_search_view) as SearchBarView)

            HEADER_EXPORT_FAVORITE_TYPE -> ExportFavoriteButtonViewHolder(
                inflate(parent, R.layout.folder_add_to_favorite),
                onExportFavoriteClick
            )

            else -> super.onCreateHeaderViewHolder(parent, viewType)
        }

    private fun inflate(parent : ViewGroup, layoutId : Int) : View =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

    override fun onCreateItemViewHolder(parent : ViewGroup, viewType : Int) : RecyclerView.ViewHolder =
        ModuleViewHolder.newInstance(
            LayoutInflater.from(parent.context),
            parent,
            onActionPerformed
        )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // Only the final row gets spacing_large below it. Other rows are set to 0 explicitly
        // because recycled holders keep the margin from an earlier bind. With 10 rows, only
        // position 9 gets the extra space.
        val extraBottomSpacing = if (position == itemCount - 1)
            holder.getDimensionAsInt(R.dimen.spacing_large)
        else
            0

        holder.itemView.setMargin(bottom = extraBottomSpacing)

        when (holder) {
            is ModuleViewHolder -> holder.bind(getItem(position))
            is SearchViewAdapter.SearchViewViewHolder -> holder.bind(options)
        }
    }

    fun updateOptions(block : (SearchViewAdapter.SearchViewOptions) -> SearchViewAdapter.SearchViewOptions) {
        options = block(options)
        notifyItemChanged(0)
    }
}
