package imagina.imaginaconnect.ressources.appbarlayout

/**
 * Describes interface which should be implemented once an event of a
 * fully expanded is sent
 *
 * @see BaseAppBarLayoutAnimation
 */
interface OnFullyExpandedListener {
    fun onFullyExpanded()
}
