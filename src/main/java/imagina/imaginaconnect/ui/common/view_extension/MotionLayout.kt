/*
 * Adds MotionLayout helpers. One builds a TransitionListener from optional lambdas, registers it
 * and returns it, so the caller can keep it to remove it later. The other two edit one constraint
 * inside the ConstraintSet with the given id. Each lambda defaults to a no-op, so callers pass
 * only the events they care about.
 */
package imagina.imaginaconnect.ui.common.view_extension

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintSet

fun MotionLayout.addTransitionListener(
    transitionStarted: (motionLayout: MotionLayout, startId: Int, endId: Int) -> Unit = { _, _, _ -> },
    transitionChange: (motionLayout: MotionLayout, startId: Int, endId: Int, progress: Float) -> Unit = { _, _, _, _ -> },
    transitionCompleted: (motionLayout: MotionLayout, currentId: Int) -> Unit = { _, _ -> },
    transitionTrigger: (motionLayout: MotionLayout, triggerId: Int, positive: Boolean, progress: Float) -> Unit = { _, _, _, _ -> },
): MotionLayout.TransitionListener {
    return object : MotionLayout.TransitionListener {
        override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) {
            transitionStarted(motionLayout, startId, endId)
        }

        override fun onTransitionChange(
            motionLayout: MotionLayout,
            startId: Int,
            endId: Int,
            progress: Float
        ) {
            transitionChange(motionLayout, startId, endId, progress)
        }

        override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
            transitionCompleted(motionLayout, currentId)
        }

        override fun onTransitionTrigger(
            motionLayout: MotionLayout,
            triggerId: Int,
            positive: Boolean,
            progress: Float
        ) {
            transitionTrigger(motionLayout, triggerId, positive, progress)
        }
    }.also {
        // Registration happens here, before the listener is returned, so the caller must not add
        // it a second time.
        addTransitionListener(it)
    }
}

fun MotionLayout.setConstraintVisibility(
    constraintSet: Int,
    constraint: Int,
    visible: Boolean
) {
    // GONE rather than INVISIBLE, so a hidden view takes no space in that set's layout.
    getConstraintSet(constraintSet).getConstraint(constraint).propertySet.visibility =
        if (visible) ConstraintSet.VISIBLE else ConstraintSet.GONE
}

fun MotionLayout.setConstraintLayoutParamsGuideBegin(
    constraintSet: Int,
    constraint: Int,
    dimen: Int
) {
    // Sets the guideline's distance from the parent's start or top edge in pixels.
    getConstraintSet(constraintSet).getConstraint(constraint).layout.guideBegin = dimen
}
