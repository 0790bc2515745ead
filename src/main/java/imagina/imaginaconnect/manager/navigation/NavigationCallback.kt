package imagina.imaginaconnect.manager.navigation

/**
 * Interface definition for a callback to be invoked when the navigation stack changes
 */
interface NavigationCallback {

    /**
     * Called after a fragment is added to the navigation stack
     *
     * @param navigationTab the tab to which the fragment was added
     */
    fun onFragmentAdded(navigationTab: NavigationTab)

    /**
     * Called after a fragment is removed from the navigation stack
     *
     * @param navigationTab the tab from which the fragment was removed
     */
    fun onFragmentRemoved(navigationTab: NavigationTab)
}
