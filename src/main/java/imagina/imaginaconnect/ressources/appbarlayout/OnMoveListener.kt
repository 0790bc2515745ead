package imagina.imaginaconnect.ressources.appbarlayout

/**
 * Describes interface which should be implemented once an event of a
 * move is sent to [BaseAppBarLayoutAnimation]'s [onOffsetChanged] method
 * @see BaseAppBarLayoutAnimation
 */
interface OnMoveListener {
    /**
     * @see BaseAppBarLayoutAnimation.onOffsetChanged
     */
    fun onMove(totalRange: Int, offset: Int)
}
