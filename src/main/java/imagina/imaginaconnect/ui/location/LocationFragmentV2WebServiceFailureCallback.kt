/*
 * Supplies a web service failure callback that drops every WebServiceFailure passed to it.
 */
package imagina.imaginaconnect.ui.location

import imagina.imaginaconnect.ui.common.webservice.WebServiceFailure

private object LocationFragmentV2WebServiceFailureCallback : (WebServiceFailure) -> Unit {
    override fun invoke(failure: WebServiceFailure) {
        // Failures are ignored
    }
}
