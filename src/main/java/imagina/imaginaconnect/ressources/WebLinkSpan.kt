package imagina.imaginaconnect.ressources

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity

import imagina.imaginaconnect.controllers.fragment.WebViewFragment
import imagina.imaginaconnect.manager.navigation.NavigationManager

/** Click listener on a link. Used to display a Webview Fragment.
 * It will push it or add it depending of activity implementing [NavigationManager]
 * @param activity should be [NavigationManager]
 * */
class WebLinkSpan(private val activity: AppCompatActivity, private val url: String, @IdRes private val containerId: Int = -1): ClickableSpan() {

    /**
     * A NavigationManager host ignores containerId. Otherwise the fragment is added into
     * containerId.
     */
    override fun onClick(widget: View) {
        val fragment = WebViewFragment(url)
        if (activity is NavigationManager)
            activity.pushFragment(fragment)
        else
            activity.supportFragmentManager.beginTransaction().add(containerId, fragment).commitAllowingStateLoss()
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // The link keeps the colour from super but drops the underline.
        ds.isUnderlineText = false
    }
}
