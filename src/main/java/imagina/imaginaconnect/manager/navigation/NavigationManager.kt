package imagina.imaginaconnect.manager.navigation

import androidx.fragment.app.Fragment
import java.util.Stack

/**
 * Kotlin calls with fewer arguments resolve to the explicit overloads below, not to the defaulted
 * declarations.
 */
interface NavigationManager {

    /**
     * Default tab for pushing and lookups; it is read at each call, not captured once.
     */
    val selectedNavigationTab: NavigationTab

    fun onNavigationTabSelected(navigationTab: NavigationTab)

    /**
     * Adds a [Fragment] to the navigation stack on the specified [NavigationTab]
     *
     * You can pass [enterAnimation] or [exitAnimation] as well.
     *
     * @param fragment the fragment that should be added tot the stack
     * @param navigationTab the tab to which the fragment should be added to
     * @param enterAnimation the animation to play during enter
     * @param exitAnimation the animation to play during exit
     * @param tag the tag given to the fragment, the tab's name when null
     */
    fun pushFragment(
        fragment: Fragment,
        navigationTab: NavigationTab = selectedNavigationTab,
        enterAnimation: Int = 0, exitAnimation: Int = 0,
        tag: String? = null
    )

    /**
     * Adds the passed [fragment] to the navigation stack on the specified [navigationTab]
     *
     * @param fragment the fragment that should be added tot the stack
     * @param navigationTab the tab to which the fragment should be added to
     */
    fun pushFragment(fragment: Fragment, navigationTab: NavigationTab) {
        // Zero for both animations matches the defaults of the full overload.
        pushFragment(fragment, navigationTab, 0, 0)
    }

    /**
     * Adds the passed [fragment] to the currently active stack
     *
     * @param fragment the fragment that should be added tot the stack
     */
    fun pushFragment(fragment: Fragment) {
        // Targets whichever tab is selected at the moment of the call.
        pushFragment(fragment, selectedNavigationTab)
    }

    /**
     * Removes the [fragment] from the navigation stack.
     *
     * If [fragment] is null, just the current one is removed.
     *
     * The last remaining [Fragment] can't be removed from the navigation stack
     *
     * @param fragment the [Fragment] that should be removed in the current stack
     */
    fun removeFragment(fragment: Fragment? = null)

    /**
     * Removes the current [Fragment] from the navigation stack
     */
    fun removeFragment() {
        // Null means the top fragment of the current stack is removed, subject to the
        // last-fragment rule.
        removeFragment(null)
    }

    /**
     * Returns the currently active [Fragment] on the specified tab or
     * null if the stack is empty
     *
     * @param navigationTab the tab for which to fetch the [Fragment]
     * @return the currently active [Fragment]
     */
    fun getFragment(navigationTab: NavigationTab = selectedNavigationTab): Fragment?

    /**
     * Returns the complete [Stack] of [Fragment] objects at the specified tab
     *
     * Use with caution, the stack should not be saved anywhere
     *
     * @param navigationTab the tab for which to fetch the [Stack] of [Fragment] objects
     * @return a [Stack] object containing the [Fragment] objects
     */
    fun getNavigationStack(navigationTab: NavigationTab = selectedNavigationTab): Stack<Fragment>

    /**
     * Adds the passed [NavigationCallback] to the list of registered [NavigationCallback] objects
     *
     * @param callback a [NavigationCallback] object
     */
    fun addNavigationCallback(callback: NavigationCallback)

    /**
     * Removes the passed [NavigationCallback] from the list of registered [NavigationCallback] objects
     *
     * @param callback a [NavigationCallback] object
     */
    fun removeNavigationCallback(callback: NavigationCallback)
}
