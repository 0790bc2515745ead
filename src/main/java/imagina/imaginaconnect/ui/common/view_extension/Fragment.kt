/*
 * Lets any fragment push or remove fragments through its host activity, as long as that activity
 * implements NavigationManager. By default a missing or non-matching activity makes each call do
 * nothing. Strict mode casts instead, so the same case throws.
 */
package imagina.imaginaconnect.ui.common.view_extension

import androidx.fragment.app.Fragment
import imagina.imaginaconnect.manager.navigation.NavigationManager
import imagina.imaginaconnect.ui.module.ChildModuleFragment
import imagina.imaginaconnect.ui.module.module_content.ChildModuleContentFragment

val Fragment.navigationManager: NavigationManager?
    get() = activity as? NavigationManager

/**
 * Throws if the fragment has no activity or its activity isn't a NavigationManager.
 */
fun Fragment.requireNavigationManager(): NavigationManager {
    return (activity as NavigationManager)
}

/**
 * JvmOverloads lets Java callers leave out the trailing defaults. An animation value of 0 is
 * passed on unchanged.
 */
@JvmOverloads
fun Fragment.pushFragment(
    fragment: Fragment,
    enterAnimation: Int = 0,
    exitAnimation: Int = 0,
    useStrictMode: Boolean = false
) {
    val navigationManager = if (useStrictMode) requireNavigationManager() else navigationManager

    navigationManager?.apply {
        // Tags the push with the manager's current selectedNavigationTab, so callers never pass a
        // tab themselves.
        pushFragment(
            fragment,
            selectedNavigationTab,
            enterAnimation,
            exitAnimation
        )
    }
}

@JvmOverloads
fun Fragment.removeFragment(
    useStrictMode: Boolean = false
) {
    // Child module fragments are hosted inside a parent, so the parent is what gets removed
    val fragment = when (this) {
        is ChildModuleFragment -> parentFragment!!
        is ChildModuleContentFragment -> parentFragment!!
        else -> this
    }

    // Runs after the parent swap above, so the manager gets the resolved fragment.
    val navigationManager = if (useStrictMode) requireNavigationManager() else navigationManager

    navigationManager?.apply {
        removeFragment(
            fragment
        )
    }
}
