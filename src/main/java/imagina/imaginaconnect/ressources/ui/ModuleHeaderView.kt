/*
 * A collapsing app bar header for a module screen: it inflates a layout holding an image, title,
 * subtitle, label, favorite button and toolbar, and exposes setters for each. Scroll offsets reach
 * one BaseAppBarLayoutAnimation, registered as offset listener at construction;
 * setupToolbarAnimation adds a ModuleAnimation to it and sizes the toolbar so the header can
 * collapse down to the image at its minimum ratio. Scrolling is frozen or re-enabled by changing
 * the collapsing layout's scroll flags. collapseHeader and collapse force a collapsed look,
 * deferring work until the image has loaded when it has no drawable yet.
 */
package imagina.imaginaconnect.ressources.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.MenuRes
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.LabelLocation
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.appbarlayout.BaseAppBarLayoutAnimation
import imagina.imaginaconnect.ressources.appbarlayout.ModuleAnimation
import imagina.imaginaconnect.ressources.appbarlayout.OnMoveListener
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView
import kotlin.math.abs

class ModuleHeaderView : AppBarLayout {
    companion object {
        /**
         * Fraction of the image's measured size kept when the header is fully collapsed, so the
         * image loses 70% of its size.
         */
        private const val MINIMUM_IMAGE_RATIO = 0.3f
    }

    // VIEWS
    private lateinit var ivImage: CircleSmartImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvSubtitle: TextView
    private lateinit var tvLabel: TextView
    private lateinit var ivFavorite: ImageButton
    private lateinit var toolbar: Toolbar
    private lateinit var clHeader: ConstraintLayout
    private lateinit var collapsingToolbarLayout: CollapsingToolbarLayout
    /**
     * Read only in setupToolbarAnimation, so it has effect only when state restoration happens
     * before that call.
     */
    private var isRestoringState: Boolean = false

    // VARIABLES
    val baseAnimation by lazy { BaseAppBarLayoutAnimation() }
    /**
     * Pixels the header can scroll before reaching the toolbar's height; computed in
     * setupToolbarAnimation and passed to ModuleAnimation as an offset by collapseHeader.
     */
    var realScrollRange: Int = 0
    /**
     * Guards disableScrollAnimation and enableScrollAnimation so each changes the scroll flags
     * only when the state actually switches.
     */
    var isScrollAnimationEnabled: Boolean = true
        private set

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        initializeViews()

        // Prevent AppBarLayout to modify elevation
        elevation = 0f
        stateListAnimator = null
    }

    private fun initializeViews() {
        // Inflates into this view, which must happen before the findViewById calls below can find
        // the children.
        View.inflate(context, R.layout.view_module_header, this)
        ivImage = findViewById(R.id.view_module_header_iv_image)
        tvTitle = findViewById(R.id.view_module_header_tv_title)
        tvSubtitle = findViewById(R.id.view_module_header_tv_subtitle)
        tvLabel = findViewById(R.id.view_module_header_tv_label)
        ivFavorite = findViewById(R.id.view_module_header_iv_favorite)
        toolbar = findViewById(R.id.view_module_header_toolbar)
        clHeader = findViewById(R.id.view_module_header_cl_container)
        collapsingToolbarLayout = findViewById(R.id.view_module_header_collapsing)

        // The navigation icon acts as back only when the context is an Activity; in any other
        // context a click does nothing.
        toolbar.setNavigationOnClickListener { (context as? Activity)?.onBackPressed() }
        // Registered once at construction, so animations added later through setupToolbarAnimation
        // receive offset changes without registering again.
        addOnOffsetChangedListener(baseAnimation)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(state)
        isRestoringState = true
    }

    fun setImage(imageUrl: String?) {
        ivImage.setImageUrl(imageUrl)
    }

    fun setTitle(title: String?) {
        tvTitle.text = title
    }

    fun setTitleColor(@ColorInt color: Int) {
        tvTitle.setTextColor(color)
    }

    fun setSubtitle(subtitle: String?) {
        tvSubtitle.text = subtitle
    }

    fun setSubtitleTextColor(@ColorInt color: Int) {
        tvSubtitle.setTextColor(color)
    }

    fun setLabel(label: LabelLocation?) {
        // A null or empty label hides the view; otherwise all three color strings go through
        // Color.parseColor, which throws IllegalArgumentException on a string it cannot parse.
        tvLabel.visibility = when {
            label == null || label.isEmpty() -> {
                View.GONE
            }
            else -> {
                tvLabel.text = label.value
                tvLabel.setTextColor(Color.parseColor(label.textColor))
                Tools.roundBackgroundCorner(
                    tvLabel,
                    Color.parseColor(label.backgroundColor),
                    resources.getDimension(R.dimen.default_radius),
                    Color.parseColor(label.borderColor),
                    1
                )
                View.VISIBLE
            }
        }
    }

    fun setFavoriteButtonImageResource(@DrawableRes resource: Int) {
        ivFavorite.setImageResource(resource)
    }

    fun setFavoriteButtonVisibility(visibility: Visibility) {
        ivFavorite.visibility = visibility.convertVisibility()
    }

    fun setFavoriteButtonClickListener(listener: OnClickListener) {
        ivFavorite.setOnClickListener(listener)
    }

    fun setupToolbarAnimation() {
        // Measuring with 0, an unspecified spec, gives the header's natural size even before any
        // layout pass has run.
        clHeader.measure(0, 0)

        val clHeaderMarginParams = clHeader.layoutParams as MarginLayoutParams
        // Collapsed toolbar height is the header height minus the part of the image that
        // disappears, plus vertical margins, e.g. header 300, image 100, margins 8 and 8 give 300
        // - 70 + 16 = 246.
        val clHeaderHeight =
            clHeader.measuredHeight - ivImage.measuredHeight * (1f - MINIMUM_IMAGE_RATIO) + clHeaderMarginParams.topMargin + clHeaderMarginParams.bottomMargin

        toolbar.apply {
            layoutParams.height = clHeaderHeight.toInt()
        }

        // Scroll range is this bar's measured height minus the collapsed height, e.g. 400 - 246 =
        // 154.
        realScrollRange = (measuredHeight - clHeaderHeight).toInt()

        val moduleAnimation =
            ModuleAnimation(ivImage, MINIMUM_IMAGE_RATIO).apply {
                this.isRestoringState = this@ModuleHeaderView.isRestoringState
            }
        baseAnimation.addAnimation(moduleAnimation)
        // On every move the header container is brought to the front so it draws above its sibling
        // views while the bar scrolls.
        baseAnimation.addOnMoveListener(object : OnMoveListener {
            override fun onMove(totalScrollRange: Int, verticalOffset: Int) {
                clHeader.bringToFront()
            }
        })

        // Recomputes the toolbar height with the same formula whenever the header container is
        // laid out again, using its laid-out height instead of the earlier measurement.
        clHeader.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ ->
            val height = bottom - top.toFloat()
            toolbar.apply {
                layoutParams.height =
                    (height - ivImage.measuredHeight * (1f - MINIMUM_IMAGE_RATIO) + clHeaderMarginParams.topMargin + clHeaderMarginParams.bottomMargin).toInt()
            }
        }
    }

    fun disableScrollAnimation() {
        if (!isScrollAnimationEnabled) return

        // The bar is frozen at its currently visible height, e.g. a 400 px tall bar at offset -150
        // leaves 250 px.
        val verticalOffset = baseAnimation.previousOffset
        val totalScrollRange = totalScrollRange
        val collapsingToolbarParameters =
            collapsingToolbarLayout.layoutParams as? LayoutParams
        // Clearing the scroll flags stops the collapsing layout from reacting to scrolling; the
        // safe cast makes this a no-op when its params are not AppBarLayout params.
        collapsingToolbarParameters?.scrollFlags = 0
        isScrollAnimationEnabled = false
        layoutParams.height = height - abs(verticalOffset)
    }

    fun enableScrollAnimation() {
        if (!isScrollAnimationEnabled) {
            val collapsingToolbarParameters =
                collapsingToolbarLayout.layoutParams as? LayoutParams
            // Restores scroll and exit-until-collapsed behavior; the fixed height set by
            // disableScrollAnimation is left unchanged here.
            collapsingToolbarParameters?.scrollFlags =
                LayoutParams.SCROLL_FLAG_SCROLL or LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
            isScrollAnimationEnabled = true
        }
    }

    fun collapseHeader() {
        // Collapses without animation, then a drag callback that always returns false stops the
        // user from dragging the bar open again.
        setExpanded(false, false)
        val coordinatorLayoutParams = layoutParams as? CoordinatorLayout.LayoutParams
        coordinatorLayoutParams?.also {
            (it.behavior as? AppBarLayout.Behavior)?.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
                override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                    return false
                }
            })
            layoutParams = it
        }

        // With no drawable yet, the update waits for the post-load callback, which removes itself
        // after running once.
        if (ivImage.drawable == null) {
            ivImage.setOnPostImageLoadedListener {
                val moduleAnimation =
                    baseAnimation.getAnimation("ModuleAnimation") as? ModuleAnimation
                moduleAnimation?.onOffsetChanged(this@ModuleHeaderView, realScrollRange)
                ivImage.setOnPostImageLoadedListener(null)
            }
        } else {
            val moduleAnimation =
                baseAnimation.getAnimation("ModuleAnimation") as? ModuleAnimation
            moduleAnimation?.onOffsetChanged(this@ModuleHeaderView, realScrollRange)
        }
    }

    /**
     * Shrinks the image directly through its layout params instead of scrolling the bar, waiting
     * for the image load callback when nothing is drawn yet.
     */
    fun collapse(imageRatio: Float = MINIMUM_IMAGE_RATIO) {
        if (ivImage.drawable == null) {
            ivImage.setOnImageLoadListener {
                internalCollapse(imageRatio)
                ivImage.setOnImageLoadListener(null)
            }
        } else {
            internalCollapse(imageRatio)
        }
    }

    private fun internalCollapse(imageRatio: Float) {
        // Measures the whole header first so the image's measured height is current before it is
        // scaled.
        measure(0, 0)
        // Example: measured height 100 with paddings 10 and 10 gives (100 + 20) * 0.3 = 36, and
        // the width is set equal to keep the image square.
        ivImage.layoutParams.height =
            ((ivImage.measuredHeight + ivImage.paddingStart + ivImage.paddingEnd) * imageRatio).toInt()
        ivImage.layoutParams.width = ivImage.layoutParams.height
        ivImage.requestLayout()
    }

    fun addMenu(@MenuRes menu: Int, listener: Toolbar.OnMenuItemClickListener? = null) {
        // inflateMenu adds items to the toolbar's current menu, so clearMenu is needed to replace
        // it; each call also replaces the click listener, and null removes it.
        toolbar.inflateMenu(menu)
        toolbar.setOnMenuItemClickListener(listener)
    }

    fun clearMenu() {
        toolbar.menu.clear()
    }

    /**
     * Maps the view's own visibility enum onto the matching Android View constants.
     */
    private fun Visibility.convertVisibility() = when (this) {
        Visibility.VISIBLE -> View.VISIBLE
        Visibility.INVISIBLE -> View.INVISIBLE
        Visibility.GONE -> View.GONE
    }

    enum class Visibility {
        VISIBLE,
        INVISIBLE,
        GONE
    }
}
