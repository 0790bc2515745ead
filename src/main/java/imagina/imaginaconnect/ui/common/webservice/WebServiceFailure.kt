/*
 * Failure kinds that WebServiceCallback passes to its failure handler.
 */
package imagina.imaginaconnect.ui.common.webservice

enum class WebServiceFailure {
    UNKNOWN_ERROR,
    JSON_PARSING_ERROR,
    UNSUCCESSFUL_RESPONSE_ERROR,
    NO_INTERNET_CONNECTION_ERROR
}
