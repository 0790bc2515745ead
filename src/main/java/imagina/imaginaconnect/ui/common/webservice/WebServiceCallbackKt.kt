/*
 * Factory helpers that build a WebServiceCallback with no-op defaults. createCallback drops the
 * JSON body from failures by routing through createCallbackWithJSONError.
 */
@file:JvmName("WebServiceCallbackKt")

package imagina.imaginaconnect.ui.common.webservice

import org.json.JSONObject

fun createCallback(
    onSuccess: (JSONObject) -> Unit = {},
    onFailure: (WebServiceFailure) -> Unit = {}
): WebServiceCallback = createCallbackWithJSONError(onSuccess) { failure, _ ->
    onFailure(failure)
}

fun createCallbackWithJSONError(
    onSuccess: (JSONObject) -> Unit = {},
    onFailure: (WebServiceFailure, JSONObject?) -> Unit = { _, _ -> }
): WebServiceCallback = WebServiceCallback(
    onSuccess = onSuccess,
    onFailure = onFailure
)
