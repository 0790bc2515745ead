/*
 * Outcome delivered to DeepLinkHandler's callback: parsed data or failure.
 */
package imagina.imaginaconnect.manager.deeplink

sealed class DeepLinkResult {
    data class Success(val data: DeepLinkData) : DeepLinkResult()
    data class Failure(val message: String?) : DeepLinkResult()
}
