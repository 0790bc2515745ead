package imagina.imaginaconnect.ui.common.intent

/**
 * Marker interface for intent information provider
 */
fun interface IntentDataProvider<T : IntentData> {
    /**
     * Called only when the fragment has a context, once per handleIntent call.
     */
    fun provide(): T
}
