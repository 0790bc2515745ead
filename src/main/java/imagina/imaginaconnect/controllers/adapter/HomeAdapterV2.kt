/*
 * Drives a home screen RecyclerView on top of MultipleHeaderAdapter, with header rows (a
 * geolocation prompt or an e-mail validation message), item rows (parts, locations as list or grid
 * cards, and access buttons) and one footer with join and discover buttons. Each HomeItem carries
 * its view type and precomputed grid-position flags, and onBindViewHolder turns those flags and
 * the holder kind into margins before binding data. Every holder forwards clicks to the single
 * OnActionChangeListener it received when it was created. OnActionChangeListener.create can wrap a
 * lambda so that taps arriving too close together are dropped.
 */
package imagina.imaginaconnect.controllers.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.fragment.HomeFragmentV2
import imagina.imaginaconnect.databinding.ItemHomeButtonsFooterBinding
import imagina.imaginaconnect.databinding.ItemHomeJoinButtonsBinding
import imagina.imaginaconnect.databinding.ItemHomeLocationBinding
import imagina.imaginaconnect.databinding.ItemHomeLocationGridBinding
import imagina.imaginaconnect.databinding.ItemHomePartBinding
import imagina.imaginaconnect.models.entities.home.HomeAccess
import imagina.imaginaconnect.models.entities.home.HomeLocation
import imagina.imaginaconnect.ressources.setVisibility
import imagina.imaginaconnect.ressources.classes.ImaginaCircularButton
import imagina.imaginaconnect.ressources.localization.concat
import imagina.imaginaconnect.ressources.utils.adapter.MultipleHeaderAdapter
import imagina.imaginaconnect.ressources.utils.infinitescroll.InfiniteScrollAdapter
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.CompoundDrawablePosition
import imagina.imaginaconnect.ui.common.view_extension.applyCardBackground
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import imagina.imaginaconnect.ui.common.view_extension.clip
import imagina.imaginaconnect.ui.common.view_extension.loadImage
import imagina.imaginaconnect.ui.common.view_extension.loadImageAsCircle
import imagina.imaginaconnect.ui.common.view_extension.setCompoundDrawable
import imagina.imaginaconnect.ui.common.view_extension.setMargin

import java.util.Locale

class HomeAdapterV2 : MultipleHeaderAdapter<HomeAdapterV2.HomeItem, RecyclerView.ViewHolder>() {
    /**
     * Handed to each holder in its constructor, so holders keep the listener that was set when
     * they were created; set it before the list is first laid out. While it is null, taps do
     * nothing.
     */
    var onActionChangeListener: OnActionChangeListener? = null

    /**
     * Every HomeItem.type returned by getChildItemViewType must be one of these, or
     * onCreateItemViewHolder throws.
     */
    override val itemViewType: List<Int> = listOf(PART_TYPE, LOCATION_TYPE, JOIN_BUTTON_TYPE)

    override val headerViewType: List<Int> = listOf(
        HEADER_LOCATION_MESSAGE_TYPE,
        HEADER_USER_VALIDATE_MESSAGE_TYPE
    )
    var hasBorder: Boolean = false

    /**
     * Only read in onCreateItemViewHolder, so it picks the location card layout for holders
     * created after it changes; holders already built keep their layout.
     */
    var asGrid: Boolean = false

    /**
     * Its display flag decides whether header position 0 shows the validation message, and the
     * whole object is passed to that holder's bind.
     */
    var uiUserValidateMessage: UIUserValidateMessage? = null

    var geolocationState: HomeFragmentV2.GeolocationState = HomeFragmentV2.GeolocationState.UNSET

    /**
     * Header layouts are inflated as plain views and looked up by id, unlike the item rows, which
     * use generated bindings.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            HEADER_LOCATION_MESSAGE_TYPE -> {
                HomeLocationMessageViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.header_listview_location_enabled, parent, false),
                    onActionChangeListener
                )
            }

            HEADER_USER_VALIDATE_MESSAGE_TYPE -> {
                HomeUserValidateMessageViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_home_user_validate_message, parent, false),
                    onActionChangeListener
                )
            }

            else -> throw IllegalStateException("Unknown viewType for $viewType!")
        }
    }

    /**
     * With display true, header position 0 gives HEADER_USER_VALIDATE_MESSAGE_TYPE (4) and
     * position 1 gives HEADER_LOCATION_MESSAGE_TYPE (3). With display false or no message, every
     * header position gives 3.
     */
    override fun getHeaderViewType(position: Int): Int {
        return if (uiUserValidateMessage?.display == true && position == 0) HEADER_USER_VALIDATE_MESSAGE_TYPE else HEADER_LOCATION_MESSAGE_TYPE
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            PART_TYPE -> HomePartViewHolder(ItemHomePartBinding.inflate(getOrCreateLayoutInflater(parent.context), parent, false))
            LOCATION_TYPE -> when {
                asGrid -> HomeLocationGridViewHolder(
                    ItemHomeLocationGridBinding.inflate(getOrCreateLayoutInflater(parent.context), parent, false),
                    onActionChangeListener
                )
                else -> HomeLocationViewHolder(
                    ItemHomeLocationBinding.inflate(getOrCreateLayoutInflater(parent.context), parent, false),
                    onActionChangeListener
                )
            }
            JOIN_BUTTON_TYPE -> HomeJoinButtonViewHolder(
                ItemHomeJoinButtonsBinding.inflate(getOrCreateLayoutInflater(parent.context), parent, false),
                onActionChangeListener
            )
            else -> throw IllegalStateException("Unknown viewType for $viewType!")
        }
    }

    /**
     * viewType is ignored: every footer row uses the same join and discover layout.
     */
    override fun onCreateFooterViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = HomeButtonFooterViewHolder(
        ItemHomeButtonsFooterBinding.inflate(getOrCreateLayoutInflater(parent.context), parent, false),
        onActionChangeListener
    )

    /**
     * Cached from the first context seen, then reused for every later holder.
     */
    private var layoutInflater: LayoutInflater? = null

    private fun getOrCreateLayoutInflater(context: Context): LayoutInflater {
        return layoutInflater ?: LayoutInflater.from(context).also {
            layoutInflater = it
        }
    }

    /**
     * Margins are reset on every bind because holders are recycled between rows with different
     * grid positions. The defaults are medium start and small top, end and bottom, and each holder
     * kind then overrides some of them.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val newPaddingSmall: Int = holder.getDimensionAsInt(R.dimen.spacing_small)
        val newPaddingMedium: Int = holder.getDimensionAsInt(R.dimen.spacing_medium)
        val newPaddingLarge: Int = holder.getDimensionAsInt(R.dimen.spacing_large)

        var newPaddingStart = newPaddingMedium
        var newPaddingTop = newPaddingSmall
        var newPaddingEnd = newPaddingSmall
        var newPaddingBottom = newPaddingSmall

        when (holder) {
            is HomeJoinButtonViewHolder -> {
                val item = getItem(position)
                // A join button in the first column but not the last column and not the last row
                // gets large start, small top, 0 end and 0 bottom, so neighbouring buttons leave
                // only one gap between them.
                newPaddingStart = if (item.layoutParams.isFirstColumn) newPaddingLarge else newPaddingMedium
                newPaddingEnd = if (item.layoutParams.isLastColumn) newPaddingLarge else 0
                newPaddingBottom = if (item.layoutParams.isLastRow) newPaddingLarge else 0
            }

            is HomePartViewHolder, is HomeLocationMessageViewHolder -> {
                // Parts and the geolocation prompt get large start, top and end margins, with no
                // bottom margin.
                newPaddingStart = newPaddingLarge
                newPaddingTop = newPaddingLarge
                newPaddingEnd = newPaddingLarge
                newPaddingBottom = 0
            }

            is HomeLocationGridViewHolder -> {
                val item = getItem(position)
                // A middle grid column gets small margins on both sides, while the outer columns
                // get large margins on their outer edge only.
                newPaddingStart = if (item.layoutParams.isFirstColumn) newPaddingLarge else newPaddingSmall
                newPaddingEnd = if (item.layoutParams.isLastColumn) newPaddingLarge else newPaddingSmall
                newPaddingBottom = if (item.layoutParams.isLastRow) newPaddingLarge else 0
            }

            is InfiniteScrollAdapter.SkeletonViewHolder -> {
                newPaddingStart = newPaddingMedium
                newPaddingTop = 0
                newPaddingEnd = 0
                // Only the row at itemCount - 1 gets a large bottom margin, to keep space below
                // the end of the list.
                newPaddingBottom = if (position == itemCount - 1) newPaddingLarge else 0
            }

            else -> {
                // Location list rows, the footer and the validation message land here: they keep
                // the medium start margin and get large top and end margins.
                newPaddingTop = newPaddingLarge
                newPaddingEnd = newPaddingLarge
                newPaddingBottom = if (position == itemCount - 1) newPaddingLarge else 0
            }
        }

        holder.itemView.setMargin(
            start = newPaddingStart,
            top = newPaddingTop,
            end = newPaddingEnd,
            bottom = newPaddingBottom
        )

        // Holders not listed here, such as the geolocation prompt, are only set up in their init
        // blocks and get no per-row binding.
        when (holder) {
            is HomePartViewHolder -> holder.bind(getItemAs(position))
            is HomeLocationViewHolder -> holder.bind(getItemAs(position))
            is HomeButtonFooterViewHolder -> holder.bind()
            is HomeJoinButtonViewHolder -> holder.bind(getItemAs(position))
            is HomeLocationGridViewHolder -> holder.bind(getItemAs(position))
            is InfiniteScrollAdapter.SkeletonViewHolder -> holder.bind()
            is HomeUserValidateMessageViewHolder -> holder.bind(uiUserValidateMessage)
        }
    }

    /**
     * Logs a warning on every call, then returns the type stored on the item itself.
     */
    override fun getChildItemViewType(position: Int): Int {
        Log.w("HomeAdapterDebug", "getChildItemViewType = position=$position")

        return getItem(position).type
    }

    /**
     * Items describe their own view type and grid position, so the adapter never computes layout
     * itself.
     */
    interface HomeItem {
        val layoutParams: HomeItemLayoutParams
        val type: Int

        companion object {
            /**
             * Columns are totalSpanCount / itemSpanCount using integer division, so itemSpanCount
             * must be between 1 and totalSpanCount or the modulo divides by zero. Example: with
             * total 4, item 2 (2 columns), position 3 and 6 items, isFirstRow is 3 < 2 = false,
             * isLastRow is 3 >= 4 = false, isFirstColumn is 3 % 2 == 0 = false and isLastColumn is
             * 1 == 1 = true. With the default itemSpanCount there is one column, so every item is
             * both first and last column.
             */
            fun generateLayoutParams(totalSpanCount: Int, itemSpanCount: Int = totalSpanCount, position: Int, totalItemCount: Int) = HomeItemLayoutParams(
                isFirstRow = isFirstRow(totalSpanCount, itemSpanCount, position),
                isLastRow = isLastRow(totalItemCount, position, totalSpanCount, itemSpanCount),
                isFirstColumn = isFirstColumn(totalSpanCount, itemSpanCount, position),
                isLastColumn = isLastColumn(totalSpanCount, itemSpanCount, position)
            )

            private fun isFirstRow(totalSpanCount: Int, childSpanCount: Int, position: Int): Boolean {
                return position < totalSpanCount / childSpanCount
            }

            private fun isLastRow(totalItemCount: Int, position: Int, totalSpanCount: Int, childSpanCount: Int): Boolean {
                return position >= totalItemCount - totalSpanCount / childSpanCount
            }

            private fun isFirstColumn(totalSpanCount: Int, childSpanCount: Int, position: Int): Boolean {
                return position % (totalSpanCount / childSpanCount) == 0
            }

            private fun isLastColumn(totalSpanCount: Int, childSpanCount: Int, position: Int): Boolean {
                val itemColumns = totalSpanCount / childSpanCount
                return position % itemColumns == itemColumns - 1
            }
        }
    }

    /**
     * All flags default to false, which the margin code treats as an inner cell.
     */
    data class HomeItemLayoutParams(val isFirstRow: Boolean = false,
                                    val isLastRow: Boolean = false,
                                    val isFirstColumn: Boolean = false,
                                    val isLastColumn: Boolean = false)

    interface HomePartItem : HomeItem {
        val icon: String
        val title: String


        /**
         * The whole title is lowercased with Locale.ROOT and only the first character is raised
         * with the default locale, so "HELLO World" becomes "Hello world". An empty title is
         * returned unchanged.
         */
        val capitalizedTitle: String
            get() = title.lowercase(Locale.ROOT).let {
                if (it.isEmpty()) {
                    it
                } else {
                    buildString {
                        // Capitalize first letter if not already, then concatenate with remaining string values
                        append(
                            if (it[0].isLowerCase()) {
                                it[0].titlecase(Locale.getDefault())
                            } else it[0]
                        ).append(it.substring(1))
                    }
                }
            }
    }

    /**
     * Single callback through which every holder in this adapter reports a tap, typed by
     * ActionType.
     */
    interface OnActionChangeListener {
        fun onActionChanged(actionType: ActionType)

        sealed class ActionType {
            object Join : ActionType()
            object Discover : ActionType()
            data class Location(val location: HomeLocation) : ActionType()
            data class Access(val access: HomeAccess) : ActionType()
            object EnableLocation : ActionType()
            object SendValidationMail : ActionType()
        }

        companion object {
            /**
             * Drops a call unless more than threshold ms have passed since the last accepted one,
             * and a dropped call is not replayed later. Example: with threshold 500 and a call
             * accepted at 1000, calls at 1400 and 1500 are dropped and a call at 1501 is accepted.
             * lastClickTime starts at 0, so the first call goes through. All holders share one
             * listener, so a tap on any row also blocks taps on the other rows for that window.
             */
            fun create(onActionChanged: (type: ActionType) -> Unit, threshold: Long = 500L) = object : OnActionChangeListener {
                private var lastClickTime: Long = 0L

                override fun onActionChanged(actionType: ActionType) {
                    val now = System.currentTimeMillis()
                    if ((lastClickTime + threshold) < now) {
                        lastClickTime = now
                        onActionChanged.invoke(actionType)
                    }
                }
            }
        }
    }

    /**
     * The button's click handler is set once, in init, because this header shows no per-row data.
     */
    private class HomeLocationMessageViewHolder(view: View, private val listener: OnActionChangeListener?) : RecyclerView.ViewHolder(view) {
        private val btActivateGeolocation = view.findViewById<Button>(R.id.btGeolocationActivation)

        init {
            itemView.applyCardBackground(useRippleEffect = false)


            btActivateGeolocation.setOnClickListener {
                listener?.onActionChanged(OnActionChangeListener.ActionType.EnableLocation)
            }
        }

    }

    private class HomeUserValidateMessageViewHolder(view: View, listener: OnActionChangeListener?) : RecyclerView.ViewHolder(view) {
        private val tvMessage: TextView = view.findViewById(R.id.item_home_user_validate_message_text)
        private val btSendMail: ImaginaCircularButton = view.findViewById(R.id.item_home_user_validate_message_send_mail)

        init {
            btSendMail.setOnClickListener {
                listener?.onActionChanged(OnActionChangeListener.ActionType.SendValidationMail)
            }
        }

        /**
         * The email is followed by a dot, so a null message still shows a lone "." before the
         * fixed strings. The outer concat joins the email part and message_validate_user with a
         * newline.
         */
        fun bind(userValidateMessage: UIUserValidateMessage?) {
            with(tvMessage.resources) {
                tvMessage.text = concat(
                    concat(
                        "${userValidateMessage?.email ?: ""}.",
                        getString(R.string.message_validate_user_2),
                        getString(R.string.message_validate_user_3)
                    ),
                    getString(R.string.message_validate_user),
                    separator = "\n"
                )
            }

            // previousState lets a bind tell a state change apart from a repeat bind in the same
            // state. The animation starts only when entering LOADING and is reset only when
            // leaving it. When the message is null, the button is left as it is.
            userValidateMessage?.run {
                when (state) {
                    UIUserValidateMessage.State.IDLE -> {
                        if (previousState == UIUserValidateMessage.State.LOADING) {
                            btSendMail.resetAnimation()
                        }
                        btSendMail.setVisibility(true)
                    }

                    UIUserValidateMessage.State.LOADING -> {
                        if (previousState != UIUserValidateMessage.State.LOADING) {
                            btSendMail.startAnimation()
                        }
                    }

                    UIUserValidateMessage.State.SENT -> {
                        if (previousState == UIUserValidateMessage.State.LOADING) {
                            btSendMail.resetAnimation()
                        }
                        btSendMail.setVisibility(false)
                    }

                }
            }
        }
    }

    /**
     * previousState defaults to state, so a copy built as LOADING without naming the prior state
     * never starts the animation. Callers must pass the prior state so the transition can be seen.
     */
    data class UIUserValidateMessage(
            val email: String,
            val display: Boolean,
            val state: State = State.IDLE,
            val previousState: State = state) {
        enum class State {
            IDLE,
            LOADING,
            SENT
        }
    }

    /**
     * The icon is loaded by hand, and the rest of the fields come through the data binding
     * variable.
     */
    private class HomePartViewHolder(private val binding: ItemHomePartBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(part: HomePartItem) {
            binding.itemHomePartIcon.loadImage(part.icon)
            binding.part = part
            binding.executePendingBindings()
        }
    }

    /**
     * Corner clipping and the distance icon are set up once in init, while bind only swaps the
     * data and the click target for the current location.
     */
    private class HomeLocationViewHolder(
            private val binding: ItemHomeLocationBinding,
            private val listener: OnActionChangeListener?
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(location: HomeLocation) {
            // The click listener is replaced on each bind so it captures the location now shown
            // rather than the one from an earlier row.
            binding.root.setOnClickListener { listener?.onActionChanged(OnActionChangeListener.ActionType.Location(location)) }

            // The with block returns Glide's request builder, which into then runs. A failed cover
            // load shows a solid dark_primary_color fill instead.
            with(Glide.with(binding.itemHomeLocationCover)) {
                load(location.cover).error(ColorDrawable(getCompatColor(R.color.dark_primary_color)))
            }.into(binding.itemHomeLocationCover)

            binding.itemHomeLocationImage.apply {
                loadImageAsCircle(location.image)
                applyRoundBackground(getDimension(R.dimen.default_image_size))
            }

            binding.location = location
            binding.executePendingBindings()
        }

        init {
            binding.itemHomeLocationCover.clip(getDimension(R.dimen.card_corner_radius))
            binding.itemHomeLocationCoverFilter.clip(getDimension(R.dimen.card_corner_radius))
            binding.itemHomeLocationDistance.setCompoundDrawable(
                drawable = R.drawable.ic_gps,
                position = CompoundDrawablePosition.Start,
                padding = getDimensionAsInt(R.dimen.spacing_small),
                size = getDimensionAsInt(R.dimen.compound_button_icon_size),
                tint = Color.WHITE
            )
            binding.itemHomeLocationAccess.applyRoundBackground(getDimension(R.dimen.action_icon_size))
            binding.itemHomeLocationImage.applyRoundBackground(getDimension(R.dimen.default_image_size))
        }
    }

    /**
     * Grid variant of the location card: its cover is loaded through loadImage with no colour
     * fallback on error, and it has no distance icon setup.
     */
    private class HomeLocationGridViewHolder(
            private val binding: ItemHomeLocationGridBinding,
            private val listener: OnActionChangeListener?
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(location: HomeLocation) {
            binding.root.setOnClickListener { listener?.onActionChanged(OnActionChangeListener.ActionType.Location(location)) }

            binding.itemHomeLocationGridCover.loadImage(location.cover)
            binding.itemHomeLocationGridImage.apply {
                loadImageAsCircle(location.image)
                applyRoundBackground(getDimension(R.dimen.default_image_size))
            }
            binding.location = location
            binding.executePendingBindings()
        }

        init {
            binding.itemHomeLocationGridCoverFilter.clip(getDimension(R.dimen.card_corner_radius))
            binding.itemHomeLocationGridCover.clip(getDimension(R.dimen.card_corner_radius))
        }
    }

    /**
     * The card background is applied once per holder, and the click target is rebound with each
     * access item.
     */
    private class HomeJoinButtonViewHolder(
            private val binding: ItemHomeJoinButtonsBinding,
            private val listener: OnActionChangeListener?
    ) : RecyclerView.ViewHolder(binding.root) {
        init {
            binding.root.applyCardBackground()
        }

        fun bind(access: HomeAccess) {
            binding.root.setOnClickListener { listener?.onActionChanged(OnActionChangeListener.ActionType.Access(access)) }
            binding.itemHomeJoinButtonImage.loadImage(access.icon)
            binding.access = access
            binding.executePendingBindings()
        }
    }

    private class HomeButtonFooterViewHolder(
            private val binding: ItemHomeButtonsFooterBinding,
            private val listener: OnActionChangeListener?
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Besides the two click handlers, the listener itself is handed to the binding for any
         * handlers the layout declares.
         */
        fun bind() {
            binding.itemHomeButtonsFooterJoin.setOnClickListener { listener?.onActionChanged(OnActionChangeListener.ActionType.Join) }
            binding.itemHomeButtonsFooterDiscover.setOnClickListener { listener?.onActionChanged(OnActionChangeListener.ActionType.Discover) }
            binding.listener = listener
            binding.executePendingBindings()
        }
    }

    /**
     * Item types (0 to 2) and header types (3 and 4) must stay distinct, because RecyclerView
     * tells rows apart only by these numbers.
     */
    companion object {
        const val PART_TYPE = 0
        const val LOCATION_TYPE = 1
        const val JOIN_BUTTON_TYPE = 2

        private const val HEADER_LOCATION_MESSAGE_TYPE = 3
        private const val HEADER_USER_VALIDATE_MESSAGE_TYPE = 4
    }

}
