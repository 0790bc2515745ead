/*
 * Icon drawable and tint color, black unless given, for a child module content menu.
 */
package imagina.imaginaconnect.ui.module.module_content

import android.graphics.Color

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

data class ModuleContentMenuOptions(
    @DrawableRes val resId: Int,
    @ColorInt val tint: Int = Color.BLACK
)
