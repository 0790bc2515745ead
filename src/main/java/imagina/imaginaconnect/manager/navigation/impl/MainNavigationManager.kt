/*
 * Runs fragment navigation for the tabbed screen. Each push adds the fragment to its tab's
 * container in a FragmentManager transaction placed on the back stack, and records it in the
 * shared NavigationStack so each tab's history matches what is shown. Removal always acts on the
 * selected tab, so callers must report tab changes through onNavigationTabSelected first.
 * Registered callbacks are told after each push and removal, when the stack already shows the
 * change.
 */
package imagina.imaginaconnect.manager.navigation.impl

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import imagina.imaginaconnect.R
import imagina.imaginaconnect.controllers.fragment.module.AuthenticationProcessFragment
import imagina.imaginaconnect.controllers.fragment.profile.ProfileFragment
import imagina.imaginaconnect.manager.navigation.NavigationCallback
import imagina.imaginaconnect.manager.navigation.NavigationManager
import imagina.imaginaconnect.manager.navigation.NavigationStack
import imagina.imaginaconnect.manager.navigation.NavigationTab
import java.util.Stack

class MainNavigationManager(
    private val fragmentManager: FragmentManager,
    private val stack: NavigationStack
) : NavigationManager {

    override var selectedNavigationTab: NavigationTab = NavigationTab.Home
        private set
    private val navigationCallbacks: MutableList<NavigationCallback> = mutableListOf()

    override fun pushFragment(fragment: Fragment, navigationTab: NavigationTab, enterAnim: Int, exitAnim: Int, tag: String?) {
        // This name serves as the back-stack entry name for the tab, and as the fragment tag when
        // no tag is given.
        val navigationTabName = getNavigationTabName(navigationTab)
        val fragmentContainerId = getFragmentContainerId(navigationTab)
        // The enter animation plays on add and exitAnim only when this back-stack entry is popped.
        // commitAllowingStateLoss lets the push go ahead after state is saved, but the transaction
        // can then be lost on restore.
        fragmentManager
            .beginTransaction()
            .setCustomAnimations(enterAnim, 0, 0, exitAnim)
            .add(fragmentContainerId, fragment, tag ?: navigationTabName)
            .addToBackStack(navigationTabName)
            .commitAllowingStateLoss()

        stack.push(navigationTab, fragment)
        for (callback in navigationCallbacks) callback.onFragmentAdded(navigationTab)
    }

    private fun getNavigationTabName(navigationTab: NavigationTab): String {
        return when (navigationTab) {
            NavigationTab.Home -> "CONNECT"
            NavigationTab.Notifications -> "NOTIFICATIONS"
            NavigationTab.Profile -> "ACCOUNT"
        }
    }

    private fun getFragmentContainerId(navigationTab: NavigationTab): Int {
        return when (navigationTab) {
            NavigationTab.Home -> R.id.fragment_home_container
            NavigationTab.Notifications -> R.id.container_notifications
            NavigationTab.Profile -> {
                val profileFragments = stack.get(NavigationTab.Profile)
                // The first ProfileFragment in the profile stack picks the container for later
                // profile pushes, and container_account is used when there is none, as on the
                // first profile push.
                profileFragments.filterIsInstance<ProfileFragment>().firstOrNull()?.getCurrentContainerId() ?: R.id.container_account
            }
        }
    }

    override fun removeFragment(fragment: Fragment?) {
        val navigationTab = selectedNavigationTab
        // With no argument, the selected tab's current fragment is removed, and the !! throws if
        // there is none.
        val fragToRemove = if (fragment == null) stack.getFragment(navigationTab)!! else fragment
        // Only the exit animation is set, so the removed fragment slides out.
        val transaction = fragmentManager.beginTransaction()
            .setCustomAnimations(0, R.anim.slide_left, 0, 0)
            .remove(fragToRemove)
        // an authentication fragment also takes the fragment below it with it
        if (fragToRemove is AuthenticationProcessFragment ) {
            // Index size - 2 is the entry just below the top; for example, in a stack of three it
            // is index 1.
            val beforeFragment = stack.getFragment(navigationTab, stack.size(navigationTab) - 2)!!
            transaction.remove(beforeFragment)
            // This entry is removed by instance, so the top entry stays in place for the pop
            // below.
            stack.pop(navigationTab, beforeFragment)
        }
        transaction.commitAllowingStateLoss()
        stack.pop(navigationTab)

        for (callback in navigationCallbacks) {
            callback.onFragmentRemoved(navigationTab)
        }
    }

    override fun getFragment(navigationTab: NavigationTab): Fragment? {
        return stack.getFragment(navigationTab)
    }

    override fun getNavigationStack(navigationTab: NavigationTab): Stack<Fragment> {
        return stack.get(navigationTab)
    }

    override fun onNavigationTabSelected(navigationTab: NavigationTab) {
        selectedNavigationTab = navigationTab
    }

    override fun addNavigationCallback(callback: NavigationCallback) {
        // Duplicates are ignored, so each callback hears each event once.
        if (!navigationCallbacks.contains(callback)) {
            navigationCallbacks.add(callback)
        }
    }

    override fun removeNavigationCallback(callback: NavigationCallback) {
        navigationCallbacks.remove(callback)
    }
}
