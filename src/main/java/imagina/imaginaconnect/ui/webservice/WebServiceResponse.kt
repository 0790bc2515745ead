package imagina.imaginaconnect.ui.webservice

import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * WebService callback.
 * Parses the result and returns the "result" json field to the onSuccess function.
 * @param onSuccess Action to be performed on success, returns parsed "result" json field.
 * @param onFailure Action to be performed on failure, returns failure reason.
 */
class WebServiceResponse(
        private val onSuccess: (JSONObject) -> Unit = {},
        private val onFailure: (WebServiceFailure) -> Unit = {}
) : Callback<ResponseBody> {

    override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
    ) {
        // Exceptions from parsing and from onSuccess itself are caught here, so a throwing
        // onSuccess is followed by onFailure.
        try {
            // Any non-2xx HTTP status counts as failure before the body is read.
            if (response.isSuccessful) {
                val body = response.body()

                // Parse JSON from result.
                if (body != null) {
                    // string() consumes the body, so it is read only once; malformed JSON or a
                    // missing "success" or "result" field throws into the catch.
                    val json = JSONObject(body.string())

                    // Check if successful call.
                    if (json.getInt("success") == 1) {
                        // On success action.
                        onSuccess(json.getJSONObject("result"))
                    } else {
                        // On failure action.
                        onFailure(WebServiceFailure.UNSUCCESSFUL_RESPONSE_ERROR)
                    }
                } else {
                    // On failure action.
                    onFailure(WebServiceFailure.UNSUCCESSFUL_RESPONSE_ERROR)
                }
            } else {
                // On failure action.
                onFailure(WebServiceFailure.UNSUCCESSFUL_RESPONSE_ERROR)
            }
        } catch (e: Exception) {
            // On failure action.
            onFailure(createFailure(e))
        }
    }

    // Called by Retrofit when no HTTP response arrives, such as on a network error.
    override fun onFailure(
            call: Call<ResponseBody>,
            t: Throwable
    ) {
        // On failure action.
        onFailure(createFailure(t))
    }

    // TODO: Parse Throwable to give exact WebServiceFailure.
    private fun createFailure(t: Throwable): WebServiceFailure {
        return WebServiceFailure.UNKNOWN_ERROR
    }
}
