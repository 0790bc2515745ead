/*
 * Callback that reports an update check's outcome as one of four integer state constants.
 */
package imagina.imaginaconnect.controllers

interface OnAppUpdateListener {

    companion object {
        const val SUCCESS = 0
        const val CANCELED = 1
        const val ERROR = 2
        const val ALREADY_PROMPTED = 3
    }

    fun onAppUpdate(state: Int)

}
