package imagina.imaginaconnect.controllers.adapter.content_type

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import imagina.imaginaconnect.ressources.favorite.FavoriteType
import imagina.imaginaconnect.ressources.favorite.getFavoriteDrawableFromState
import imagina.imaginaconnect.ressources.favorite.sendFavorite
import imagina.imaginaconnect.ressources.utils.OnItemClickListener

/**
 * RecyclerView adapter class
 *
 * This controller class extends RecyclerView.Adapter and controller the data which will be
 * displayed in a RecyclerView (the module data) It also provide a ViewHolder which represent a
 * RecyclerView item in our ListView
 */
class RecyclerContentAdapter @JvmOverloads constructor(
    private val dataSet: List<Module>,
    private val listener: OnItemClickListener<Module>? = null
) : RecyclerView.Adapter<RecyclerContentAdapter.ModuleViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ModuleViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.item_listview_detail_connect,
            parent, false)
        return ModuleViewHolder(itemView)
    }

    override fun getItemCount() = dataSet.size

    override fun onBindViewHolder(holder: ModuleViewHolder,
                                  position: Int) {
        holder.bind(dataSet[position], listener)
    }

    /**
     * ViewHolder which represent a RecyclerView item in our ListView
     */
    class ModuleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvTitle: TextView = view.findViewById(R.id.tvTitleDetailConnect)
        private val ivImage: CircleSmartImageView = view.findViewById(R.id.ivImageDetailConnect)
        private val tvDescription: TextView = view.findViewById(R.id.tvDescriptionDetailConnect)
        private val tvType: TextView = view.findViewById(R.id.tvTypeDetailConnect)
        private val tvPrice: TextView = view.findViewById(R.id.tvPriceDetailConnect)
        internal val btFavorite =
            view.findViewById<ImageButton>(R.id.item_listview_detail_connect_bt_favorite)
        private var boundModule: Module? = null
        private val defaultPriceTextColors = tvPrice.textColors
        private val defaultItemBackground = itemView.background
        private val defaultTitleTextColors = tvTitle.textColors
        private val defaultTypeTextColors = tvType.textColors

        fun bind(module: Module,
                 listener: OnItemClickListener<Module>?) {
            // Both click listeners are set again on each bind so a recycled holder acts on the
            // module it now shows, not the one it showed before.
            boundModule = module
            itemView.setOnClickListener { listener?.onItemClick(module) }
            // The state and icon flip before the request is sent. A callback status of 1 flips
            // them back to the previous state (the icon only while this row still shows the
            // module), and any other status keeps the new one.
            btFavorite.setOnClickListener {
                val favorite = module.getFavorite()
                favorite.isFavorite = !favorite.isFavorite
                btFavorite.setImageResource(getFavoriteDrawableFromState(favorite.isFavorite))
                sendFavorite(btFavorite.context,
                             FavoriteType.MODULE,
                             module,
                             favorite.isFavorite) { status: Int ->
                    if (status == 1) {
                        favorite.isFavorite = !favorite.isFavorite
                        if (boundModule === module)
                            btFavorite.setImageResource(getFavoriteDrawableFromState(favorite.isFavorite))
                    }
                }
            }
            tvTitle.text = module.title
            tvDescription.text = module.description
            tvType.text = Tools.getLabelTypeDetailConnect(tvType.context, module.type)
            ivImage.setImageUrl(module.image)

            // If the label is not EMPTY
            if (module.label != null &&
                !module.label.isEmpty()) {
                // The background of tvPrice must be a GradientDrawable, or the casts below throw
                // ClassCastException. The stroke is 1dp converted to pixels and truncated: density
                // 3.0 gives 3px and density 1.5 gives 1px. The corner radius of 8 is in pixels,
                // not dp. Color.parseColor throws on a string it cannot read. When there is no
                // label, the view is made INVISIBLE rather than GONE, so it still holds its space
                // and rows stay aligned.
                val label = module.label
                // set visibility to visible
                tvPrice.visibility = View.VISIBLE
                tvPrice.background.mutate()
                // Set the text of the label
                tvPrice.text = label.value
                tvPrice.setTextColor(defaultPriceTextColors)
                // Set the text color of the label
                if (label.textColor != null &&
                    label.textColor.isNotEmpty()) tvPrice.setTextColor(Color.parseColor(label.textColor))

                // Set the background color of the label
                if (label.backgroundColor != null &&
                    label.backgroundColor.isNotEmpty()) (tvPrice.background as GradientDrawable).setColor(
                    Color.parseColor(label.backgroundColor))

                // Set the border (size and color) of the label
                if (label.borderColor != null &&
                    label.borderColor.isNotEmpty()) (tvPrice.background as GradientDrawable).setStroke(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                              1f,
                                              tvPrice.resources.displayMetrics).toInt(),
                    Color.parseColor(label.borderColor))
                // Set the corner radius of the label
                (tvPrice.background as GradientDrawable).cornerRadius = 8f
            }
            else {
                // Set visibility to INVISIBLE
                tvPrice.visibility = View.INVISIBLE
            }

            // Set the visibility of the button
            if (module.getFavorite().displayFavorite) {
                // The icon is redrawn from the current state on each bind, since a recycled button
                // may still show another module's icon.
                btFavorite.visibility = View.VISIBLE
                btFavorite.setImageResource(getFavoriteDrawableFromState(module.getFavorite().isFavorite))
            }
            else {
                // GONE, unlike the label's INVISIBLE, frees the button's space.
                btFavorite.visibility = View.GONE
            }
            itemView.background = defaultItemBackground
            tvTitle.setTextColor(defaultTitleTextColors)
            tvType.setTextColor(defaultTypeTextColors)
            // If there is a customization
            module.customization?.let { customizeView(it) }
        }

        /**
         * Customize the view
         */
        private fun customizeView(customization: Customization) {
            // Each color is optional, and a null one leaves that view's current color as it is.
            // Customization itself is applied only when the module has one.
            customization.colorPart?.let {
                modifyItemBackgroundColor(itemView, Customization.parseColor(it))
            }
            customization.colorPartTitle?.let {
                modifyTextColor(tvTitle, Customization.parseColor((it)))
            }
            customization.colorType?.let {
                modifyTextColor(tvType, Customization.parseColor((it)))
            }
        }

        // Methods to modify views
        private fun modifyItemBackgroundColor(view: View,
                                              color: Int) {
            view.background = ColorDrawable(color)
        }

        private fun modifyTextColor(textView: TextView,
                                    color: Int) {
            textView.setTextColor(color)
        }
    }
}
