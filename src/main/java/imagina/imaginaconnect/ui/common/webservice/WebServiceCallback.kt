/*
 * Turns a Retrofit raw-body callback into two lambdas. The success handler gets the parsed JSON.
 * The failure handler gets a WebServiceFailure kind, plus the parsed body when one was read.
 */
package imagina.imaginaconnect.ui.common.webservice

import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WebServiceCallback(
    private val onSuccess: (JSONObject) -> Unit,
    private val onFailure: (WebServiceFailure, JSONObject?) -> Unit
) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        try {
            if (response.isSuccessful) {
                response.body()?.let {
                    val json = JSONObject(it.string())
                    // A body counts as success only when its "success" field is 1; a missing field
                    // reads as 0 and goes to onFailure together with the parsed JSON.
                    if (json.optInt("success") == 1) {
                        // Hands over the "result" object when there is one, else the whole
                        // envelope, so callers may receive either shape.
                        onSuccess(json.optJSONObject("result") ?: json)
                    } else {
                        onFailure(WebServiceFailure.UNSUCCESSFUL_RESPONSE_ERROR, json)
                    }
                } ?: kotlin.run { onFailure(WebServiceFailure.UNSUCCESSFUL_RESPONSE_ERROR, null) }
            } else {
                onFailure(WebServiceFailure.UNSUCCESSFUL_RESPONSE_ERROR, null)
            }
        } catch (e: JSONException) {
            onFailure(WebServiceFailure.JSON_PARSING_ERROR, null)
        } catch (e: Exception) {
            onFailure(WebServiceFailure.UNKNOWN_ERROR, null)
        }
    }

    /**
     * Every transport-level failure is reported as a missing connection, whatever the throwable
     * was.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        onFailure(
            WebServiceFailure.NO_INTERNET_CONNECTION_ERROR,
            null
        )
    }
}
