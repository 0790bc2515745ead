/*
 * Fragment properties that return converters from sp or dp units to pixels, using the Fragment's
 * current display metrics.
 */
package imagina.imaginaconnect.ui.common.resources

import android.util.TypedValue

import androidx.fragment.app.Fragment

val Fragment.sp: (Int) -> Float
    get() = { value: Int ->
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, value.toFloat(), resources.displayMetrics
        )
    }

/**
 * At density 2.0, dp(8) returns 16f.
 */
val Fragment.dp: (Int) -> Float
    get() = { value: Int ->
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics
        )
    }
