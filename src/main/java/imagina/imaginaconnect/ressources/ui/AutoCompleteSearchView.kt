/*
 * Builds a search field from an inflated layout that holds an autocomplete text field and a delete
 * icon. The constructor inflates the children, wires their listeners, and then reads the styled
 * attributes to paint the background. That order matters because the listeners need the child
 * views to exist. Each text edit is passed on as a string to an optional listener. The adapter and
 * the item-click listener go straight to the inner text field. Tapping the icon clears the text,
 * which also fires the text listener.
 */
package imagina.imaginaconnect.ressources.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.AdapterView
import android.widget.Filterable
import android.widget.ImageView
import android.widget.ListAdapter

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.constraintlayout.widget.ConstraintLayout

import imagina.imaginaconnect.R

class AutoCompleteSearchView : ConstraintLayout {

    private lateinit var tvSearch: AppCompatAutoCompleteTextView
    private lateinit var ivDelete: ImageView
    private var onTextChangedListener: OnTextChangedListener? = null
    private var enableRoundedBackground : Boolean = true
    private var radius : Float = 0f
    private var mBackgroundColor: Int = Color.WHITE

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    ) {
        initializeViews()
        initializeListeners()
        // Attributes are only read and the rounded background only applied when inflated from XML;
        // a view built in code keeps its default background.
        if (attrs != null) {
            val a =
                context.obtainStyledAttributes(attrs, R.styleable.AutoCompleteSearchView, defStyle, 0)
            radius = a.getDimension(R.styleable.AutoCompleteSearchView_radius,0f)
            enableRoundedBackground = a.getBoolean(R.styleable.AutoCompleteSearchView_roundedBackgroundEnabled, true)
            mBackgroundColor = a.getColor(R.styleable.AutoCompleteSearchView_backgroundColor, Color.WHITE)
            a.recycle()
            roundBackground()
        }
    }

    private fun initializeViews() {
        inflate(context, R.layout.auto_complete_search_view, this)
        tvSearch = findViewById(R.id.auto_complete_search_view_text_search)
        ivDelete = findViewById(R.id.auto_complete_search_view_delete_icon)
    }

    private fun initializeListeners() {
        // Clearing with null empties the field, and the TextWatcher below reports that change like
        // any other edit.
        ivDelete.setOnClickListener { tvSearch.text = null }
        tvSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The listener is looked up on every change, so one set later still receives
                // edits; until then edits are dropped.
                onTextChangedListener?.onTextChanged(s.toString())
            }
        })
    }

    private fun roundBackground() {
        if (enableRoundedBackground) {
            val background = background
            // An existing GradientDrawable is changed in place instead of being replaced.
            if (background is GradientDrawable) {
                background.cornerRadius = radius
                background.setColor(mBackgroundColor)
            } else {
                // Any other kind of background, or none, is replaced by a new shape with the
                // radius and color.
                val shape = GradientDrawable()
                shape.cornerRadius = radius
                shape.setColor(mBackgroundColor)
                setBackground(shape)
            }
        }
    }

    /**
     * The generic bounds force the adapter to be both a ListAdapter and Filterable, which the
     * autocomplete field needs for filtering suggestions.
     */
    fun <T> setAdapter(adapter: T) where T : ListAdapter, T : Filterable {
        tvSearch.setAdapter(adapter)
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
        tvSearch.onItemClickListener = listener
    }

    fun setOnTextChangedListener(listener: OnTextChangedListener) {
        onTextChangedListener = listener
    }

    /**
     * True while the field is inserting a chosen suggestion, so callers can tell those text
     * changes apart from typing.
     */
    fun isPerformingCompletion(): Boolean = tvSearch.isPerformingCompletion

    interface OnTextChangedListener {
        fun onTextChanged(text: String)
    }
}
