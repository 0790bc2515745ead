/*
 * Shows a fixed list of placeholder rows whose fill colour pulses back and forth between a light
 * and a dark skeleton colour. Each constructor sets a vertical layout, installs the private
 * adapter with ROW_COUNT rows and starts the colour animator. Every animation frame writes the new
 * colour into the adapter, whose setter triggers a full rebind, so each visible holder repaints
 * its placeholder views with that colour. Visibility changes pause or resume the animator,
 * detaching cancels it, and attaching again restarts it.
 */
package imagina.imaginaconnect.ui.common.view

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import imagina.imaginaconnect.R
import imagina.imaginaconnect.ui.common.resources.getCompatColor
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.resources.getDimensionAsInt
import imagina.imaginaconnect.ui.common.view_extension.clip
import imagina.imaginaconnect.ui.common.view_extension.setMargin

class HomeSkeletonLoader : RecyclerView {

    constructor(context: Context) : super(context) {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = HomeSkeletonAdapter(ROW_COUNT)
        animator.start()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = HomeSkeletonAdapter(ROW_COUNT)
        animator.start()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = HomeSkeletonAdapter(ROW_COUNT)
        animator.start()
    }

    /**
     * Built lazily on first access, which is the start() call in the constructor body. With
     * REVERSE and INFINITE, one light-to-dark pass takes ANIMATION_DURATION and a full
     * light-dark-light cycle takes twice that.
     */
    private val animator: ValueAnimator by lazy {
        ObjectAnimator.ofArgb(
            getCompatColor(R.color.light_skeleton_loader_color),
            getCompatColor(R.color.dark_skeleton_loader_color)
        ).apply {
            duration = ANIMATION_DURATION
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
            setEvaluator(ArgbEvaluator())
            // The safe cast skips the update if the adapter has been replaced by one of another
            // type.
            addUpdateListener {
                (adapter as? HomeSkeletonAdapter)?.color = it.animatedValue as Int
            }
        }
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // The loop keeps running while attached and is only paused while hidden, then resumed
        // from the same point.
        if (visibility == View.VISIBLE) animator.resume() else animator.pause()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // On the first attach the constructor has already started the animator, so this is
        // skipped; after onDetachedFromWindow cancels it, isStarted is false and the loop starts
        // over from the light colour.
        if (!animator.isStarted) {
            animator.start()
            // A loader attached while hidden starts in the paused state, so it does not rebind
            // rows nobody can see until setVisibility resumes it.
            if (visibility != View.VISIBLE) animator.pause()
        }
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops further update callbacks, so the adapter is not rebound while the view
        // is off screen.
        animator.cancel()
        super.onDetachedFromWindow()
    }

    private class HomeSkeletonAdapter(private val rowCount: Int) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The value shown before the first animation frame arrives.
         */
        var color: Int = Color.parseColor("#f8f8f8")
            set(value) {
                // notifyDataSetChanged only schedules the rebind; the bind runs in a later layout
                // pass, after field already holds the new value.
                notifyDataSetChanged()
                field = value
            }

        // Every fourth row is a category placeholder, the rest are cards.
        override fun getItemViewType(position: Int): Int {
            // With 12 rows, positions 0, 4 and 8 are categories and the other nine are cards.
            return if (position % 4 == 0) TYPE_CATEGORY else TYPE_CARD
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return if (viewType == TYPE_CATEGORY) {
                HomeCategorySkeletonViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_home_category_skeleton_loader,
                        parent,
                        false
                    )
                )
            } else {
                HomeCardSkeletonViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_home_card_skeleton_loader,
                        parent,
                        false
                    )
                )
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.apply {
                val isCategory = holder is HomeCategorySkeletonViewHolder
                // Category rows are indented by spacing_large, while cards get no start margin.
                // Every row gets spacing_medium below it, except the last one (position 11 with 12
                // rows), which gets spacing_large.
                setMargin(
                    start = if (isCategory) holder.getDimensionAsInt(R.dimen.spacing_large) else 0,
                    bottom = if (position != itemCount - 1) holder.getDimensionAsInt(R.dimen.spacing_medium)
                    else holder.getDimensionAsInt(R.dimen.spacing_large)
                )
            }

            // Both holder types expose bind(color), but the two classes are unrelated, so the call
            // has to be made per type.
            when (holder) {
                is HomeCardSkeletonViewHolder -> {
                    holder.bind(color)
                }

                is HomeCategorySkeletonViewHolder -> {
                    holder.bind(color)
                }
            }
        }

        override fun getItemCount(): Int {
            return rowCount
        }

        companion object {
            const val TYPE_CATEGORY = 0
            const val TYPE_CARD = 1
        }
    }

    private class HomeCardSkeletonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // Clipping is done once when the holder is created, because holders are reused and
            // bind only changes the colour.
            itemView.clip(getDimension(R.dimen.card_corner_radius))
        }

        fun bind(color: Int) {
            itemView.setBackgroundColor(color)
        }
    }

    private class HomeCategorySkeletonViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val icon: View = view.findViewById(R.id.item_home_category_skeleton_loader_icon)
        private val title: View = view.findViewById(R.id.item_home_category_skeleton_loader_text)

        init {
            // The icon is clipped using the icon size dimension, and the title bar uses the small
            // corner radius.
            icon.clip(getDimension(R.dimen.small_action_icon_size))
            title.clip(getDimension(R.dimen.small_corner_radius))
        }

        fun bind(color: Int) {
            icon.setBackgroundColor(color)
            title.setBackgroundColor(color)
        }
    }

    companion object {
        /**
         * The row count is fixed and does not depend on screen height.
         */
        const val ROW_COUNT = 12
        const val ANIMATION_DURATION = 1000L
    }

}
