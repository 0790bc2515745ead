/*
 * Shows a list of Module rows in a RecyclerView under a search bar header, and reports taps on a
 * row or on its favourite button to the listener. The search bar view is created outside the
 * adapter and must be assigned to searchView before any header holder is made.
 * onCreateHeaderViewHolder detaches that view from any old parent before wrapping it.
 * ModuleViewHolder fills the title, description, type label, image, an optional coloured price
 * label and a favourite button. Each bind first restores the colours and background saved when the
 * holder was created, then applies the module's own colours, so recycled rows show nothing from
 * the module they held before.
 */
package imagina.imaginaconnect.controllers.adapter.content_type

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView
import imagina.imaginaconnect.ressources.favorite.getFavoriteDrawableFromState
import imagina.imaginaconnect.ressources.search.SearchBarView
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ressources.utils.adapter.OnItemSelectedListener

class FolderAdapter(private val listener: OnItemSelectedListener<Module>) :
    MultipleHeaderAdapter<Module, RecyclerView.ViewHolder>() {
    /**
     * Accessing this before it is assigned throws UninitializedPropertyAccessException. Each
     * header holder wraps this same view instance.
     */
    lateinit var searchView: SearchBarView

    /**
     * Passed as the third argument of onItemSelected: 0 for a tap on the row itself, 1 for a tap
     * on the favourite button.
     */
    companion object {
        const val ACTION_ITEM_TYPE = 0
        const val ACTION_FAVORITE_TYPE = 1
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        (searchView.parent as? ViewGroup)?.removeView(searchView)
        val layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        // getDimension returns pixels as a Float. It is truncated to Int and used for both the top
        // and bottom margin.
        layoutParams.topMargin = parent.resources.getDimension(R.dimen.default_margin)
            .toInt()
        layoutParams.bottomMargin = parent.resources.getDimension(R.dimen.default_margin)
            .toInt()
        searchView.layoutParams = layoutParams
        return SearchViewHolder(searchView)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_listview_detail_connect, parent, false)
        return ModuleViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The base adapter's binding runs first. Only module rows are filled in here; the search
        // header is left as it is.
        super.onBindViewHolder(holder, position)
        if (holder is ModuleViewHolder) {
            holder.bind(getItem(position), listener, position)
        }
    }

    /**
     * Wraps the search view supplied from outside and has nothing to bind.
     */
    class SearchViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class ModuleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.tvTitleDetailConnect)
        private val ivImage: CircleSmartImageView = view.findViewById(R.id.ivImageDetailConnect)
        private val tvDescription: TextView = view.findViewById(R.id.tvDescriptionDetailConnect)
        private val tvType: TextView = view.findViewById(R.id.tvTypeDetailConnect)
        private val tvPrice: TextView =
            view.findViewById<TextView>(R.id.tvPriceDetailConnect).also { it.background?.mutate() }
        private val btFavorite: ImageButton =
            view.findViewById(R.id.item_listview_detail_connect_bt_favorite)
        /**
         * The constant state is kept so bind can make a fresh copy of the layout's original
         * background each time. That copy undoes any setBackgroundColor left by an earlier
         * module's customization. It is null if the layout has no background.
         */
        private val defaultBackground = view.background?.constantState
        /**
         * These colour lists are taken at inflation, before any module changes them, and are set
         * back at the start of every bind.
         */
        private val defaultTitleColors = tvTitle.textColors
        private val defaultTypeColors = tvType.textColors
        private val defaultPriceColors = tvPrice.textColors

        /**
         * The click listeners are replaced on every bind, so they always report the module and
         * position bound last.
         */
        fun bind(module: Module, listener: OnItemSelectedListener<Module>?, position: Int) {
            itemView.setOnClickListener {
                listener?.onItemSelected(module, position, ACTION_ITEM_TYPE)
            }
            btFavorite.setOnClickListener {
                listener?.onItemSelected(module, position, ACTION_FAVORITE_TYPE)
            }
            tvTitle.text = module.title
            tvDescription.text = module.description
            tvType.text = Tools.getLabelTypeDetailConnect(
                tvType.context,
                module.type
            )
            ivImage.setImageUrl(module.image)
            // The label shows only when it is non-null and non-empty. Otherwise it is made
            // INVISIBLE, which keeps its space so rows with and without a label keep the same
            // layout.
            if (module.label != null && !module.label.isEmpty()) {
                tvPrice.visibility = View.VISIBLE
                tvPrice.text =
                    module.label.value
                // The colour is reset to the default before the optional override, so a recycled
                // row does not keep the previous label's text colour.
                tvPrice.setTextColor(defaultPriceColors)
                // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so
                // a bad colour from a module fails the bind.
                if (!module.label.textColor.isNullOrEmpty()) {
                    tvPrice.setTextColor(
                        Color.parseColor(
                            module.label.textColor
                        )
                    )
                }
                // The label background is cast to GradientDrawable, so the layout must give it a
                // shape drawable or the cast throws ClassCastException.
                if (!module.label.backgroundColor.isNullOrEmpty()) {
                    (tvPrice.background as GradientDrawable).setColor(
                        Color.parseColor(
                            module.label.backgroundColor
                        )
                    )
                }
                // The border width is 1dp converted to whole pixels. For example, at a display
                // density of 3.0 it becomes 3 px.
                if (!module.label.borderColor.isNullOrEmpty()) {
                    (tvPrice.background as GradientDrawable).setStroke(
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            1f,
                            tvPrice.resources.displayMetrics
                        ).toInt(), Color.parseColor(module.label.borderColor)
                    )
                }
                (tvPrice.background as GradientDrawable).cornerRadius = 8f
            } else {
                tvPrice.visibility = View.INVISIBLE
            }
            // When displayFavorite is false the button is GONE and takes no space. Otherwise its
            // icon reflects the current isFavorite state.
            if (module.getFavorite().displayFavorite) {
                btFavorite.visibility = View.VISIBLE
                btFavorite.setImageResource(
                    getFavoriteDrawableFromState(
                        module.getFavorite().isFavorite
                    )
                )
            } else {
                btFavorite.visibility = View.GONE
            }
            itemView.background = defaultBackground?.newDrawable(itemView.resources)
            tvTitle.setTextColor(defaultTitleColors)
            tvType.setTextColor(defaultTypeColors)
            // Customization runs last so its colours override the defaults restored just above.
            if (module.customization != null) {
                customizeView(module.customization)
            }
        }

        /**
         * Each of the three colours is optional. A null leaves in place the default that bind
         * restored.
         */
        private fun customizeView(customization: Customization) {
            customization.colorPart?.let {
                modifyItemBackgroundColor(
                    itemView,
                    Customization.parseColor(it)
                )
            }
            customization.colorPartTitle?.let {
                modifyTextColor(
                    tvTitle,
                    Customization.parseColor(it)
                )
            }
            customization.colorType?.let {
                modifyTextColor(
                    tvType,
                    Customization.parseColor(it)
                )
            }
        }

        private fun modifyItemBackgroundColor(view: View, color: Int) {
            view.setBackgroundColor(color)
        }

        private fun modifyTextColor(textView: TextView, color: Int) {
            textView.setTextColor(color)
        }
    }
}
