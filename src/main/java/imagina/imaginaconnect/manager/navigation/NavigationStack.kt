/*
 * Contract for per-tab fragment stacks; getFragment looks up an index in the tab's Stack and
 * returns null rather than throwing when the index is out of range.
 */
package imagina.imaginaconnect.manager.navigation

import androidx.fragment.app.Fragment
import java.util.Stack

interface NavigationStack {

    operator fun get(navigationTab: NavigationTab): Stack<Fragment>

    fun push(navigationTab: NavigationTab, fragment: Fragment)

    fun pop(navigationTab: NavigationTab, fragment: Fragment? = null)

    fun size(navigationTab: NavigationTab): Int

    fun getFragment(navigationTab: NavigationTab, index: Int = size(navigationTab) - 1): Fragment? {
        return get(navigationTab).run {
            // With an empty stack, size is 0 and the default index is -1, so null is returned.
            if (index >= 0 && index < size) {
                get(index)
            } else {
                null
            }
        }
    }

    fun getFragment(navigationTab: NavigationTab): Fragment? {
        return getFragment(navigationTab, size(navigationTab) - 1)
    }
}
