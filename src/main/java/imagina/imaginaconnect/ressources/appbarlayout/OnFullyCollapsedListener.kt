package imagina.imaginaconnect.ressources.appbarlayout

/**
 * Describes interface which should be implemented once an event of a
 * fully collapsed is sent
 *
 * @see BaseAppBarLayoutAnimation
 */
interface OnFullyCollapsedListener {
    fun onFullyCollapsed()
}
