/*
 * Applies a Customization's tab bar colors to MainActivity. The Activity and Fragment versions
 * forward to it, so screens can request styling without knowing their host. Nothing happens when
 * the customization is null, when the activity is a different type, or when tabPosition is not the
 * selected tab.
 */
package imagina.imaginaconnect.ui.common

import android.app.Activity
import androidx.fragment.app.Fragment
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.models.entities.Customization
import imagina.imaginaconnect.ressources.Tools

fun MainActivity.customize(customization: Customization?, tabPosition: Int = 0) {
    // Only the selected tab applies its colors, so a background tab cannot overwrite the visible
    // one.
    if (customization != null && Tools.isCurrentTabSelected(this, tabPosition)) {
        customization.colorTabbar?.let {
            modifyTabBackground(Customization.parseColor(it))
        }
        customization.colorItemTabbar?.let {
            modifyTabIconColor(
                Customization.parseColor(it),
                Customization.parseColor(customization.colorItemTabbarSelected)
            )
        }
    }
}


fun Activity.customize(customization: Customization?, tabPosition: Int = 0) {
    if (this is MainActivity) {
        this.customize(customization, tabPosition)
    }
}
/**
 * A detached fragment has no activity, so the call does nothing.
 */
fun Fragment.customize(customization: Customization?, tabPosition: Int = 0) {
    activity?.customize(customization, tabPosition)
}
