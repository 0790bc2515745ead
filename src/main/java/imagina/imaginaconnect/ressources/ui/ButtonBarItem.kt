/*
 * Builds a bar item from an inflated layout with a label, an icon and a notification badge. All
 * constructors lead to init, which inflates the layout, finds the children and, when XML
 * attributes exist, applies the text, icon and colors. The public setters just delegate to those
 * children. The tint setters act only on the drawable present when they are called. So an icon set
 * later through setImage is not tinted until setImageTint is called again. The badge is shown or
 * removed from layout by its two visibility methods.
 */
package imagina.imaginaconnect.ressources.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import imagina.imaginaconnect.R

class ButtonBarItem : RelativeLayout {

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(attrs)
    }

    /**
     * Assigned in init, which the constructor runs, so every setter can use them afterwards.
     */
    private lateinit var textView: TextView
    private lateinit var imageView: ImageView
    private lateinit var notificationText: TextView

    private fun init(attrs: AttributeSet?) {
        inflate(context, R.layout.button_bar_item, this)
        textView = findViewById(R.id.button_bar_item_text)
        imageView = findViewById(R.id.button_bar_item_image)
        notificationText = findViewById(R.id.button_bar_item_notification)

        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ButtonBarItem,0,0)

            // The text attribute is read as a string, resolving resource references, with null when absent.
            setText(typedArray.getString(R.styleable.ButtonBarItem_text))
            setImage(typedArray.getDrawable(R.styleable.ButtonBarItem_icon))
            setTextColor(typedArray.getColor(R.styleable.ButtonBarItem_textColor, Color.BLACK))
            // Runs after setImage so the tint reaches the icon just read; without an icon
            // attribute nothing is tinted.
            setImageTint(typedArray.getColor(R.styleable.ButtonBarItem_imageTint, Color.BLACK))
            setNotificationColor(typedArray.getColor(R.styleable.ButtonBarItem_notificationColor, Color.parseColor("#ffcc0000")))
            setNotificationTextColor(typedArray.getColor(R.styleable.ButtonBarItem_notificationTextColor, Color.WHITE))

            typedArray.recycle()
        }
    }

    fun setTextColor(color: Int) {
        textView.setTextColor(color)
    }

    fun setText(text: String?) {
        textView.text = text
    }

    fun setText(@StringRes textId: Int) {
        textView.setText(textId)
    }

    fun setImage(drawable: Drawable?) {
        imageView.setImageDrawable(drawable)
    }

    fun setImage(@DrawableRes imageId: Int) {
        // The drawable is loaded with a null theme, so theme attributes inside it are not
        // resolved.
        imageView.setImageDrawable(resources.getDrawable(imageId, null))
    }

    fun setImageTint(color: Int) {
        // With no drawable set this does nothing, and the color is not stored for later images.
        imageView.drawable?.let {
            it.setTint(color)
        }
    }

    fun setNotification(value: String) {
        notificationText.text = value
    }

    fun setNotificationColor(color: Int) {
        // Tints the badge's existing background; without a background the color is ignored.
        notificationText.background?.let {
            it.setTint(color)
        }
    }

    fun setNotificationTextColor(color: Int) {
        notificationText.setTextColor(color)
    }

    fun showNotification() {
        notificationText.visibility = View.VISIBLE
    }

    fun hideNotification() {
        // GONE also frees the badge's space in the layout, unlike INVISIBLE.
        notificationText.visibility = View.GONE
    }


}
