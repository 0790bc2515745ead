/*
 * A horizontal bar with an EditText and a send button, built in code. Clicking send passes the
 * typed text to the InputListener, and the Boolean it returns decides whether the field is
 * cleared.
 */
package imagina.imaginaconnect.ressources.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout

/**
 * The chat's input bar: a text field and a send button. A sent text is cleared when the listener
 * accepts it.
 */
class MessageInput @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    fun interface InputListener {
        fun onSubmit(input: CharSequence): Boolean
    }

    private var inputListener: InputListener? = null
    private val inputEditText = EditText(context)
    private val sendButton = ImageButton(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // A width of 0 with a weight of 1 lets the text field take all the width the button leaves
        // free.
        addView(inputEditText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        sendButton.setImageResource(android.R.drawable.ic_menu_send)
        addView(sendButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        sendButton.setOnClickListener {
            val input = inputEditText.text.toString()
            // Blank input never reaches the listener, and with no listener set the text stays in
            // the field.
            if (input.isNotBlank() && inputListener?.onSubmit(input) == true) {
                inputEditText.setText("")
            }
        }
    }

    fun setInputListener(listener: InputListener?) {
        inputListener = listener
    }
}
