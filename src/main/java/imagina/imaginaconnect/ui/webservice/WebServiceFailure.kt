/*
 * Lists the reasons a web service callback gives its failure handler.
 */
package imagina.imaginaconnect.ui.webservice

enum class WebServiceFailure {
    UNKNOWN_ERROR,
    JSON_PARSING_ERROR,
    /**
     * Reported for HTTP errors, empty bodies, or "success" not 1.
     */
    UNSUCCESSFUL_RESPONSE_ERROR,
    NO_INTERNET_CONNECTION_ERROR
}
