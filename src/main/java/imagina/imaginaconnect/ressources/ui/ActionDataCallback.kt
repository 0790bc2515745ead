package imagina.imaginaconnect.ressources.ui

/**
 * Told when the content of an action has been opened.
 */
fun interface ActionDataCallback {
    fun onActionDataLoaded()
}
