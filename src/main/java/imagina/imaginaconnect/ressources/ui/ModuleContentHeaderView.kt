/*
 * Header bar for module content, built from a back button, a menu button, a round image, a title
 * and a subtitle inflated from one layout. The setters for the image, title, subtitle and menu
 * each change a child's visibility and then call manageConstraints. manageConstraints re-anchors
 * the title and subtitle inside the ConstraintLayout according to which children are currently
 * gone. Clicks on the two buttons go through onClick to optional listeners.
 */
package imagina.imaginaconnect.ressources.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.ressources.Tools
import imagina.imaginaconnect.ressources.classes.CircleSmartImageView
import imagina.imaginaconnect.ressources.setVisibility

class ModuleContentHeaderView: ConstraintLayout, View.OnClickListener {

    private val btBack: ImageButton
    private val btMenu: AppCompatImageView
    private val ivImage: CircleSmartImageView
    private val tvTitle: TextView
    private val tvSubtitle: TextView

    /**
     * When this is null, the back button falls back to the hosting Activity; when the menu
     * listener is null, menu clicks do nothing.
     */
    var onBackPressedListener: OnBackPressedListener? = null
    var onMenuClickedListener: OnMenuClickedListener? = null


    /**
     * All three constructors repeat the same inflate, lookup and click-registration steps, so a
     * change to the layout's ids has to be made in each of them.
     */
    constructor(context: Context): super(context) {
        inflate(context, R.layout.view_module_content_header, this)

        this.btBack = findViewById(R.id.module_content_header_back)
        this.btMenu = findViewById(R.id.module_content_header_menu)
        this.ivImage = findViewById(R.id.module_content_header_image)
        this.tvTitle = findViewById(R.id.module_content_header_title)
        this.tvSubtitle = findViewById(R.id.module_content_header_subtitle)

        btBack.setOnClickListener(this)
        btMenu.setOnClickListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        inflate(context, R.layout.view_module_content_header, this)

        this.btBack = findViewById(R.id.module_content_header_back)
        this.btMenu = findViewById(R.id.module_content_header_menu)
        this.ivImage = findViewById(R.id.module_content_header_image)
        this.tvTitle = findViewById(R.id.module_content_header_title)
        this.tvSubtitle = findViewById(R.id.module_content_header_subtitle)

        btBack.setOnClickListener(this)
        btMenu.setOnClickListener(this)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.view_module_content_header, this)

        this.btBack = findViewById(R.id.module_content_header_back)
        this.btMenu = findViewById(R.id.module_content_header_menu)
        this.ivImage = findViewById(R.id.module_content_header_image)
        this.tvTitle = findViewById(R.id.module_content_header_title)
        this.tvSubtitle = findViewById(R.id.module_content_header_subtitle)

        btBack.setOnClickListener(this)
        btMenu.setOnClickListener(this)
    }

    interface OnBackPressedListener{
        fun onBackPressed()
    }

    interface OnMenuClickedListener{
        fun onMenuClicked()
    }


    /**
     * Only the two buttons register this listener, so any other id is ignored.
     */
    override fun onClick(v: View) {
        when(v.id){
            R.id.module_content_header_back -> onBackPressed()
            R.id.module_content_header_menu -> onMenuClicked()
        }
    }

    /**
     * A set listener replaces the default entirely; without one, the press goes to the context
     * only when it is an Activity and is otherwise dropped.
     */
    private fun onBackPressed(){
        if (onBackPressedListener != null) {
            onBackPressedListener?.onBackPressed()
        }
        else (context as? Activity)?.onBackPressed()
    }

    private fun onMenuClicked(){
        onMenuClickedListener?.onMenuClicked()
    }

    /**
     * The image stays visible only for a non-null url with a non-whitespace character, so "  "
     * hides it, but the url is passed to the image view either way.
     */
    fun setImageUrl(url: String?){
        ivImage.setImageUrl(url)
        ivImage.setVisibility(!url.isNullOrEmpty() && !url.isBlank())
        // manageConstraints reads the visibilities just set, so it has to run after them.
        manageConstraints()
    }

    fun setTitle(text: String?){
        tvTitle.text = text
        // A null or empty title hides the view, but a blank one such as " " keeps it visible,
        // unlike the image url check.
        tvTitle.setVisibility(!text.isNullOrEmpty())
        manageConstraints()
    }

    fun setSubtitle(text: String?){
        tvSubtitle.text = text
        tvSubtitle.setVisibility(!text.isNullOrEmpty())
        manageConstraints()
    }

    /**
     * Null hides the menu button; otherwise the icon and scale type are applied along with either
     * a padded rounded background or zero padding and no background.
     */
    fun setMenuOptions(options: MenuOptions?){
        if (options != null) {
            btMenu.setImageResource(options.resId)
            btMenu.scaleType = options.scaleType

            if (options.useBackground) {
                btMenu.setPadding(options.padding, options.padding, options.padding, options.padding)
                Tools.roundBackgroundCorner(btMenu, ResourcesCompat.getColor(resources, R.color.background_transparent_button, null), resources.getDimension(R.dimen.default_toolbar_icon_size))
            }
            else {
                btMenu.setPadding(0, 0, 0, 0)
                btMenu.background = null
            }

            btMenu.visibility = View.VISIBLE
        }
        else btMenu.visibility = View.GONE

        manageConstraints()
    }

    fun setTitleTextColor(color: Int){
        tvTitle.setTextColor(color)
    }

    fun setSubtitleTextColor(color: Int){
        tvSubtitle.setTextColor(color)
    }

    /**
     * Each colour is applied only when its string is non-null, so missing fields leave the current
     * colours; colorType drives the subtitle.
     */
    fun personalizeColor(customization: Customization) {
        if (customization.colorHeader != null) this.setBackgroundColor(Customization.parseColor(customization.colorHeader))
        if (customization.colorTitle != null) this.setTitleTextColor(Customization.parseColor(customization.colorTitle))
        if (customization.colorType != null) this.setSubtitleTextColor(Customization.parseColor(customization.colorType))
    }

    /**
     * Rebuilds the anchors from scratch on every call: -1 is ConstraintLayout's unset value and 0
     * anchors to the parent.
     */
    private fun manageConstraints(){
        val params = tvTitle.layoutParams as LayoutParams
        val paramsSubtitle = tvSubtitle.layoutParams as LayoutParams

        // Vertical
        params.topToTop = -1
        params.bottomToBottom = -1
        params.topToBottom = -1
        params.bottomToTop = -1

        // Vertical - Center layout
        if (ivImage.visibility == View.GONE && tvSubtitle.visibility == View.GONE) {
            params.topToTop = 0     // parent
            params.bottomToBottom = 0   // parent
            params.topMargin = 0
        }

        // Vertical - Below image
        else {
            params.topToBottom = R.id.module_content_header_image
            params.bottomToTop = R.id.module_content_header_subtitle
            params.topMargin = resources.getDimension(R.dimen.default_margin).toInt()
        }

        // Horizontal
        if (ivImage.visibility == View.GONE) {
            params.startToStart = -1
            params.startToEnd = R.id.module_content_header_back
            params.endToStart = R.id.module_content_header_menu
            params.endToEnd = -1
        }
        else {
            params.startToStart = 0
            params.endToEnd = 0
            params.startToEnd = -1
            params.endToStart = -1
        }

        // Horizontal for the subtitle
        if (ivImage.visibility == View.GONE && tvTitle.visibility == View.GONE) {
            paramsSubtitle.startToEnd = R.id.module_content_header_back
            paramsSubtitle.endToStart = R.id.module_content_header_menu
            paramsSubtitle.startToStart = -1
            paramsSubtitle.endToEnd = -1
        }
        else {
            paramsSubtitle.startToStart = 0
            paramsSubtitle.endToEnd = 0
            paramsSubtitle.startToEnd = -1
            paramsSubtitle.endToStart = -1
        }

        tvTitle.layoutParams = params
        tvSubtitle.layoutParams = paramsSubtitle
    }


    data class MenuOptions @JvmOverloads constructor(
        val resId: Int,
        val useBackground: Boolean = false,
        val padding: Int = 0,
        val scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP
    )
}
