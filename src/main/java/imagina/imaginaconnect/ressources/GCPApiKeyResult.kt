/*
 * The outcome passed to getGCPApiKey callbacks: either the key or the error.
 */
package imagina.imaginaconnect.ressources

sealed class GCPApiKeyResult {
    data class Success(val key: String) : GCPApiKeyResult()
    data class Failure(val throwable: Throwable) : GCPApiKeyResult()
}
