/*
 * Shows a horizontal row of registration steps, each inflated with an icon, a title and left and
 * right connector lines. Setting the steps or either colour rebuilds every child, so the row
 * always matches the current list. Each step gets equal width, and its padding depends on whether
 * it is first or last. Selected steps use the selected colour and the rest use the unselected one.
 */
package imagina.imaginaconnect.ressources.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import imagina.imaginaconnect.R
import imagina.imaginaconnect.models.entities.module.registration.Step
import imagina.imaginaconnect.ressources.classes.URLImageView

class RegistrationStepView : LinearLayout {

    /**
     * -1 is only a start value: init replaces both colours from resources when it gets a context,
     * and each assignment redraws the row.
     */
    var selectedColor: Int = -1
        set(value) {
            field = value
            drawStep()
        }

    var unselectedColor: Int = -1
        set(value) {
            field = value
            drawStep()
        }

    var steps: List<Step> = emptyList()
        set(value) {
            field = value
            drawStep()
        }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Assigning the colours here runs drawStep while steps is still empty, which only clears the
     * children.
     */
    private fun init(context: Context?) {
        context?.let {
            selectedColor = ContextCompat.getColor(it, R.color.colorBlueMedium)
            unselectedColor = ContextCompat.getColor(it, R.color.colorMediumGray)
        }
        orientation = LinearLayout.HORIZONTAL
        setBackgroundColor(Color.WHITE)
        resources.getDimension(R.dimen.spacing_large).toInt().also {
            setPadding(paddingLeft, it, paddingRight, it)
        }
    }

    private fun drawStep() {
        // Children are cleared first so that each child index equals its step position, which
        // applyStepColor relies on.
        removeAllViews()
        val inflater = LayoutInflater.from(context)
        // One unit of weight per step, matched by weight 1 on each child, splits the width evenly.
        weightSum = steps.size.toFloat()
        for (position in steps.indices) {
            val step = steps[position]
            addView(inflateStep(inflater, step, position))
            applyStepColor(position, color = if (step.isSelected) selectedColor else unselectedColor)
        }
    }

    private fun inflateStep(inflater: LayoutInflater, step: Step, position: Int): View {
        // Inflated with this view as parent but not attached, so its layout params are
        // LinearLayout ones and the cast below holds.
        val view = inflater.inflate(R.layout.registration_step, this, false)
        val iconImageView: URLImageView = view.findViewById(R.id.registration_step_icon)
        val titleTextView: TextView = view.findViewById(R.id.registration_step_title)
        iconImageView.setImageUrl(step.icon)
        titleTextView.text = step.title
        applyStepPadding(titleTextView, position)
        val layoutParams: LayoutParams = view.layoutParams as LayoutParams
        layoutParams.weight = 1f
        return view
    }

    private fun applyStepPadding(view: View, position: Int) {
        val displayMetrics = resources.displayMetrics
        // Outer edges get 4 dp and inner edges 2 dp, so two neighbouring titles end up 4 dp apart,
        // the same as the padding at the row ends.
        val start = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, if (isFirstStep(position)) 4f else 2f, displayMetrics)
        val end = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, if (isLastStep(position)) 4f else 2f, displayMetrics)
        view.setPadding(start.toInt(), view.paddingTop, end.toInt(), view.paddingBottom)
    }

    private fun applyStepColor(position: Int, @ColorInt color: Int) {
        val view = this.getChildAt(position)
        val leftLine: View = view.findViewById(R.id.registration_step_left_line)
        val titleTextView: TextView = view.findViewById(R.id.registration_step_title)
        val iconImageView: URLImageView = view.findViewById(R.id.registration_step_icon)
        leftLine.setBackgroundColor(color)
        iconImageView.backgroundTintList = ColorStateList.valueOf(color)
        titleTextView.setTextColor(color)
        // The right line takes this step's colour only on the last step or when the next step is
        // selected; otherwise it is left as inflated.
        if (isLastStep(position) || isNextStepSelected(position)) {
            val rightLine: View = view.findViewById(R.id.registration_step_right_line)
            rightLine.setBackgroundColor(color)
        }
    }

    private fun isNextStepSelected(position: Int) : Boolean {
        // Bounds check: with 3 steps, position 2 gives index 3, which is outside 0 until 3, so the
        // result is false instead of an index error.
        return steps.size.takeIf { position + 1 in 0 until it }?.let {
            steps[position + 1].isSelected
        } ?: false
    }

    private fun isLastStep(position: Int) : Boolean {
        return position == steps.size - 1
    }

    private fun isFirstStep(position: Int) : Boolean {
        return position == 0
    }
}
