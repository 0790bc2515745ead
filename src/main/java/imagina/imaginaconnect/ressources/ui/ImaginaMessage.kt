/*
 * A themed message banner inflates its own layout, applies styled attributes and starts hidden.
 * Whether show() reveals it depends on mode. PERMANENT always shows. ONCE stores a boolean flag in
 * SharedPreferences. PERIODICALLY stores the last-shown timestamp and shows again only once
 * displayPeriod, counted in periodFormat units, has passed. Both preference keys combine the view
 * id and customId, so changing either gives a fresh state. Changes to the text or the button
 * rewire the constraints between the message and the action button. Extension functions bind a
 * ModuleMessage to the view, parsing its colour strings and routing button clicks to a callback
 * and then to content loading.
 */
package imagina.imaginaconnect.ressources.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.module.module.ModuleMessage
import imagina.imaginaconnect.ressources.ClickFunctions
import imagina.imaginaconnect.ui.common.resources.getDimension
import imagina.imaginaconnect.ui.common.view.CircularLoadingButton
import imagina.imaginaconnect.ui.common.view_extension.applyRoundBackground
import java.util.concurrent.TimeUnit

/**
 * Primary constructor; the two secondary constructors chain into it with a null attrs and a 0
 * style.
 */
class ImaginaMessage(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {

        private const val SEPARATOR_CHAR = "-"
        private const val PREFERENCES_NAME = "Preferences"

        /**
         * Mode attribute values map as 1 to ONCE and 2 to PERIODICALLY; anything else, including
         * the default 0 read in init, gives PERMANENT.
         */
        private fun convertIntToMode(mode: Int): Mode {
            return when (mode) {
                1 -> Mode.ONCE
                2 -> Mode.PERIODICALLY
                else -> Mode.PERMANENT
            }
        }

        /**
         * The period_format default read in init is 1, which falls to the else branch and yields
         * SECONDS; 0, -1 and -2 select the finer units.
         */
        private fun convertIntToTimeUnit(timeUnit: Int): TimeUnit {
            return when (timeUnit) {
                2 -> TimeUnit.MINUTES
                3 -> TimeUnit.HOURS
                4 -> TimeUnit.DAYS
                0 -> TimeUnit.MILLISECONDS
                -1 -> TimeUnit.MICROSECONDS
                -2 -> TimeUnit.NANOSECONDS
                else -> TimeUnit.SECONDS
            }
        }
    }

    enum class Mode {
        PERMANENT,
        ONCE,
        PERIODICALLY
    }

    private lateinit var tvTitle: TextView
    private lateinit var tvMessage: TextView
    private lateinit var buttonClose: ImageView
    private lateinit var button: CircularLoadingButton

    /**
     * Second half of the preference key; when it is empty the key ends with the separator.
     */
    var customId: String = ""
    var mode: Mode = Mode.PERMANENT
    /**
     * Negative values are clamped to -1. In PERIODICALLY mode, -1 with SECONDS units converts to
     * -1000 ms, so every show() after the first passes the elapsed-time check.
     */
    var displayPeriod: Int = -1
        set(value) {
            field = if (value < 0) -1 else value
        }
    var periodFormat: TimeUnit = TimeUnit.SECONDS
    /**
     * Runs only when the close button is tapped, before hiding; calling close() from code does not
     * invoke it.
     */
    var onCloseListener: () -> Unit = {}

    init {
        initializeViews()

        // attrs is null when the view is built in code; the properties then keep their declared
        // defaults and the views keep their layout values.
        attrs?.let {
            val attributes = context.obtainStyledAttributes(it, R.styleable.ImaginaMessage, defStyleAttr, 0)
            with(attributes) {
                setTitle(getString(R.styleable.ImaginaMessage_title_text))
                setTitleColor(getColor(R.styleable.ImaginaMessage_title_text_color, Color.WHITE))

                setMessage(getString(R.styleable.ImaginaMessage_message_text))
                setMessageColor(getColor(R.styleable.ImaginaMessage_message_text_color, Color.WHITE))

                setCloseButtonColor(getColor(R.styleable.ImaginaMessage_close_button_color, Color.WHITE))

                // Corner radius defaults to the card_corner_radius dimension, border width to 1dp
                // in pixels and border colour to colorBorder.
                applyBackground(
                    getColor(R.styleable.ImaginaMessage_background_color, Color.WHITE),
                    getDimension(R.styleable.ImaginaMessage_corner_radius, this@ImaginaMessage.getDimension(R.dimen.card_corner_radius)),
                    getDimensionPixelSize(R.styleable.ImaginaMessage_border_width, convertToDp(1F).toInt()),
                    getColor(R.styleable.ImaginaMessage_border_color, ContextCompat.getColor(context, R.color.colorBorder))
                )

                setButtonText(getString(R.styleable.ImaginaMessage_button_text))
                setButtonTextColor(getColor(R.styleable.ImaginaMessage_button_text_color, Color.WHITE))
                setButtonColor(getColor(R.styleable.ImaginaMessage_button_background, ContextCompat.getColor(context, R.color.colorBlueMedium)))

                customId = getString(R.styleable.ImaginaMessage_customId) ?: ""
                mode = convertIntToMode(getInt(R.styleable.ImaginaMessage_mode, 0))
                displayPeriod = getInt(R.styleable.ImaginaMessage_display_period, -1)
                periodFormat = convertIntToTimeUnit(getInt(R.styleable.ImaginaMessage_period_format, 1))

                // The TypedArray must be recycled only after every attribute has been read from
                // it.
                recycle()
            }
        }

        // Elevation is 6dp converted to pixels; making the view clickable lets it consume touches
        // rather than pass them to views beneath.
        this.elevation = convertToDp(6F)
        this.isFocusable = true
        this.isClickable = true

        buttonClose.setOnClickListener {
            onCloseListener()
            close()
        }

        // The banner always starts hidden and becomes visible only through show().
        close()
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Must run first in init, because every setter dereferences the lateinit views assigned here;
     * inflating into this attaches the children directly to the banner.
     */
    private fun initializeViews() {
        inflate(context, R.layout.imagina_message, this)

        tvTitle = findViewById(R.id.imagina_message_title)
        tvMessage = findViewById(R.id.imagina_message_content)
        buttonClose = findViewById(R.id.imagina_message_button_close)
        button = findViewById(R.id.imagina_message_button)
    }

    fun applyBackground(color: Int, cornerRadius: Float, strokeWidth: Int, strokeColor: Int) {
        this.applyRoundBackground(cornerRadius, color, strokeWidth, strokeColor)
    }

    /**
     * Acts only when the current background is a GradientDrawable, otherwise nothing happens; the
     * stroke width is reset to 1dp each time.
     */
    fun setBorderColor(color: Int) {
        val roundShape = this.background as? GradientDrawable
        roundShape?.setStroke(convertToDp(1F).toInt(), color)
    }

    /**
     * Recolours the existing shape instead of replacing the background, so corners and border
     * survive; with any other background type the call does nothing.
     */
    override fun setBackgroundColor(color: Int) {
        val roundShape = this.background as? GradientDrawable
        roundShape?.setColor(color)
    }

    fun setTitle(text: String?) {
        tvTitle.text = text
    }

    fun setTitle(text: Int) {
        tvTitle.setText(text)
    }

    /**
     * With the button gone, the message anchors to the parent bottom with the default margin;
     * otherwise it sits directly above the button with no margin.
     */
    private fun setMessageConstraint() {
        val messageConstraint = tvMessage.layoutParams as ConstraintLayout.LayoutParams
        if (button.visibility == View.GONE) {
            messageConstraint.bottomToTop = ConstraintLayout.LayoutParams.UNSET
            messageConstraint.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            messageConstraint.bottomMargin = resources.getDimension(R.dimen.default_margin).toInt()
        } else {
            messageConstraint.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            messageConstraint.bottomToTop = button.id
            messageConstraint.bottomMargin = 0
        }
    }

    /**
     * An empty message places the button under the title; otherwise the button goes under the
     * message and the message's bottom is tied to the button.
     */
    private fun setButtonConstraint() {
        val buttonConstraint = button.layoutParams as ConstraintLayout.LayoutParams
        if (tvMessage.text.isNullOrEmpty()) {
            buttonConstraint.topToBottom = tvTitle.id
        } else {
            buttonConstraint.topToBottom = tvMessage.id
            val messageConstraint = tvMessage.layoutParams as ConstraintLayout.LayoutParams
            messageConstraint.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            messageConstraint.bottomToTop = button.id
        }
    }

    fun setMessage(message: String?) {
        tvMessage.text = message
        setButtonConstraint()
    }

    fun setMessage(message: Int) {
        tvMessage.setText(message)
        setButtonConstraint()
    }

    fun setTitleColor(color: Int) {
        tvTitle.setTextColor(color)
    }

    fun setMessageColor(color: Int) {
        tvMessage.setTextColor(color)
    }

    fun setCloseButtonColor(color: Int) {
        buttonClose.drawable.setTint(color)
    }

    /**
     * A null or empty text hides the button; the visibility change already recomputes the message
     * constraint, which is applied again after the text is set.
     */
    fun setButtonText(message: String?) {
        if (message.isNullOrEmpty()) {
            setButtonVisibility(View.GONE)
        } else {
            setButtonVisibility(View.VISIBLE)
        }
        button.text = message
        setMessageConstraint()
    }

    /**
     * The resource variant sets the text first, then reads it back to decide visibility.
     */
    fun setButtonText(message: Int) {
        button.setText(message)
        if (button.text.isNullOrEmpty()) {
            setButtonVisibility(View.GONE)
        } else {
            setButtonVisibility(View.VISIBLE)
        }
        setMessageConstraint()
    }

    fun setButtonColor(color: Int) {
        button.setBackgroundColor(color)
    }

    fun setButtonTextColor(color: Int) {
        button.setTextColor(color)
    }

    fun setButtonVisibility(visibility: Int) {
        button.visibility = visibility
        setMessageConstraint()
    }

    fun setButtonClickListener(listener: OnClickListener) {
        button.setOnClickListener(listener)
    }

    fun startButtonAnimation() {
        button.startAnimation()
    }

    fun stopAnimation() {
        button.resetAnimation()
    }

    /**
     * Example for PERIODICALLY with displayPeriod 2 and periodFormat HOURS: the banner shows if no
     * stamp exists yet or more than 7,200,000 ms have passed, and each show rewrites the stamp.
     */
    fun show() {
        when (mode) {
            Mode.ONCE -> {
                if (shouldShow()) {
                    saveShow()
                    internalShow()
                }
            }
            Mode.PERIODICALLY -> {
                // The timestamp lives under the key plus "-period", separate from the ONCE
                // boolean, and a missing entry reads as 0.
                val lastShowTimestamp = context?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)?.getLong(generateKey() + "${SEPARATOR_CHAR}period", 0L) ?: 0L
                // The display period is expressed in periodFormat units
                if (lastShowTimestamp == 0L || lastShowTimestamp + periodFormat.toMillis(displayPeriod.toLong()) < System.currentTimeMillis()) {
                    internalShow()
                    context?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)?.edit()?.putLong(generateKey() + "${SEPARATOR_CHAR}period", System.currentTimeMillis())?.apply()
                }
            }
            else -> internalShow()
        }
    }

    /**
     * A negative duration shows the banner without auto-closing. Otherwise close() is posted even
     * when show() decided not to display the banner.
     */
    fun showWithDuration(duration: Long) {
        show()
        if (duration >= 0) {
            postDelayed({
                close()
            }, duration)
        }
    }

    /**
     * Raises the banner above its siblings in the parent so it is drawn on top.
     */
    private fun internalShow() {
        visibility = View.VISIBLE
        bringToFront()
    }

    fun close() {
        visibility = View.GONE
    }

    /**
     * Removes only the ONCE flag; the "-period" timestamp remains, so periodic timing is not
     * reset.
     */
    fun resetState() {
        context?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)?.edit()?.remove(generateKey())?.apply()
    }

    private fun shouldShow(): Boolean {
        return !hasBeenShown()
    }

    private fun hasBeenShown(): Boolean {
        return context?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)?.getBoolean(generateKey(), false) ?: false
    }

    private fun saveShow() {
        context?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)?.edit()?.putBoolean(generateKey(), true)?.apply()
    }

    /**
     * For example, id 42 and customId "7" give "42-7"; a view with no id uses View.NO_ID, giving
     * "-1-7".
     */
    private fun generateKey() = "$id$SEPARATOR_CHAR$customId"

    /**
     * Converts a dp value to pixels for the current display density.
     */
    private fun convertToDp(value: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)
    }
}

/**
 * Color.parseColor throws IllegalArgumentException on a malformed colour string. The button is
 * configured only when an action exists; otherwise it keeps whatever state it had before.
 */
fun ImaginaMessage.setup(message: ModuleMessage, id: Int, locationId: Int, actionCallback: ((ModuleMessage.Action) -> Boolean)?) {
    this.setTitle(message.title)
    this.setMessage(message.content)
    this.setBackgroundColor(Color.parseColor(message.colorBackground))
    this.setBorderColor(Color.parseColor(message.colorBorder))
    this.customId = id.toString()

    val action = message.action
    if(action != null) {

        this.setButtonText(action.title)
        this.setButtonColor(Color.parseColor(action.color))
        this.setButtonTextColor(Color.parseColor(action.textButtonColor))
        this.setButtonClickListener {

            // Without a callback the click is ignored
            if(actionCallback != null && !actionCallback(action)){
                // The loading animation starts only when there is content data; the callback
                // passed below stops it.
                if (action.contentData.isNotEmpty()) {
                    startButtonAnimation()
                }

                (context as? MainActivity)?.let {
                    // Content loads only when the view's context is a MainActivity; otherwise the
                    // click does nothing further.
                    ClickFunctions.loadContent(
                        mainActivity = it,
                        contentType = action.contentType,
                        contentId = action.contentId,
                        locationId = locationId,
                        jsonAttributes = action.contentData,
                        callback = ActionDataCallback { stopAnimation() },
                        additionalData = null
                    )
                }
            }
        }
    }
}

/**
 * Passes a callback that always returns false, so every button click goes on to content loading.
 */
fun ImaginaMessage.setup(message: ModuleMessage, id: Int, locationId: Int) {
    setup(message, id, locationId) { false }
}

@JvmOverloads
fun ImaginaMessage.setOnClickListener(message: ModuleMessage, locationId: Int, actionCallback: (ModuleMessage.Action) -> Boolean = {_-> true }) {
    val action = message.action
    if(action != null) {

        this.setButtonClickListener {

            // Returning true from the callback marks the click as handled; false continues to the
            // animation and content loading.
            if(!actionCallback(action)){
                if (action.contentData.isNotEmpty()) {
                    startButtonAnimation()
                }

                (context as? MainActivity)?.let {
                    ClickFunctions.loadContent(
                        mainActivity = it,
                        contentType = action.contentType,
                        contentId = action.contentId,
                        locationId = locationId,
                        jsonAttributes = action.contentData,
                        callback = ActionDataCallback { stopAnimation() },
                        additionalData = null
                    )
                }
            }
        }
    }
}
