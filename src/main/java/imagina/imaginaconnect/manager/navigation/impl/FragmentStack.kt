/*
 * Keeps one stack of fragments for each navigation tab, created up front for Home, Notifications
 * and Profile, so each tab's history can be pushed, read and popped without touching the others.
 */
package imagina.imaginaconnect.manager.navigation.impl

import androidx.fragment.app.Fragment
import imagina.imaginaconnect.manager.navigation.NavigationStack
import imagina.imaginaconnect.manager.navigation.NavigationTab
import java.util.Stack

class FragmentStack : NavigationStack {

    private val fragments = HashMap<NavigationTab, Stack<Fragment>>()

    init {
        fragments[NavigationTab.Home] = Stack()
        fragments[NavigationTab.Notifications] = Stack()
        fragments[NavigationTab.Profile] = Stack()
    }

    override fun get(navigationTab: NavigationTab): Stack<Fragment> {
        return fragments[navigationTab]!!
    }

    override fun size(navigationTab: NavigationTab): Int {
        return fragments[navigationTab]!!.size
    }

    override fun push(navigationTab: NavigationTab, fragment: Fragment) {
        fragments[navigationTab]!!.push(fragment)
    }

    /**
     * With a fragment, that instance is removed wherever it sits in the stack; without one, the
     * top is popped, which throws if the stack is empty.
     */
    override fun pop(navigationTab: NavigationTab, fragment: Fragment?) {
        if (fragment != null) {
            fragments[navigationTab]!!.remove(fragment)
        } else {
            fragments[navigationTab]!!.pop()
        }
    }
}
