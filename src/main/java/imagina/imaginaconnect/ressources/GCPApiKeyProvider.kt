/*
 * Fetches a GCP API key from the synchronization web service and caches it in the companion
 * object, which also serves as the default GCPApiKeyProvider. Callers get the outcome through a
 * callback as GCPApiKeyResult. A cached key is delivered at once; otherwise a Retrofit request
 * starts, and onResponse or onFailure reports the result later. Only a successful parse fills the
 * cache, so after a failure the next call asks the server again.
 */
package imagina.imaginaconnect.ressources

import android.util.Log
import imagina.imaginaconnect.models.webservices.SynchronizationWebServices
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

interface GCPApiKeyProvider {

    companion object : GCPApiKeyProvider {
        private var apiKey: String? = null

        override fun getGCPApiKey(result: (GCPApiKeyResult) -> Unit) {
            Log.w("APIKeyDebug", "GCPApiKeyProvider#getGCPApiKey")
            // The lock covers only the cache check and starting the request; the callbacks run
            // later, outside it.
            synchronized(this) {
                apiKey.let {
                    if (it != null) {
                        Log.w("APIKeyDebug", "Already instantiated")
                        result(GCPApiKeyResult.Success(it))
                    } else {
                        Log.w("APIKeyDebug", "Fetching from server...")
                        // The reply is JSON with a success flag, an error message, and a result
                        // object that holds api_key.
                        SynchronizationWebServices.getGCPCredentials(object : Callback<ResponseBody> {
                            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                                Log.w("APIKeyDebug", "onResponse -> Code=${response.code()}, Message=${response.message()}")
                                try {
                                    response.body()?.also {
                                        val jsonObject = JSONObject(it.string())
                                        // Any success value other than 1 ends the parse, and the
                                        // server's error text becomes the exception message.
                                        if (jsonObject.optInt("success") != 1) jsonObject.optString("error").also {
                                            throw GCPApiKeyException(it)
                                        }
                                        jsonObject.optJSONObject("result")?.also {
                                            apiKey = it.optString("api_key")
                                            result(GCPApiKeyResult.Success(apiKey!!))
                                        } ?: throw GCPApiKeyException("Unable to fetch the API Key!")
                                    } ?: throw GCPApiKeyException("No response from server!")
                                } catch (e: Exception) {
                                    // Server errors, JSON parse errors and exceptions thrown by
                                    // the caller's own result lambda all reach the caller here as
                                    // Failure.
                                    result(GCPApiKeyResult.Failure(e))
                                }
                            }

                            // Network or conversion failures leave apiKey unset, so a later call
                            // retries the fetch.
                            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                                Log.w("APIKeyDebug", "onFailure -> $t")
                                result(GCPApiKeyResult.Failure(t))
                            }
                        })
                    }
                }
            }
        }
    }

    fun getGCPApiKey(result: (GCPApiKeyResult) -> Unit)
}
