/*
 * Limits an Int style argument to the four Typeface style constants for lint checking.
 */
package imagina.imaginaconnect.ui.common.view_extension

import android.graphics.Typeface
import androidx.annotation.IntDef

@Retention(AnnotationRetention.RUNTIME)
@IntDef(
    Typeface.NORMAL, Typeface.BOLD, Typeface.ITALIC,
    Typeface.BOLD_ITALIC
)
internal annotation class TypefaceStyle
