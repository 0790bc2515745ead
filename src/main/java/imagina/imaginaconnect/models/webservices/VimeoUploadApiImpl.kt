/*
 * Turns the content Uri into a multipart part, posts it with the user id and title to sendVideo,
 * and reduces the JSON answer to a video id for the callback; any failing stage reports false.
 */
package imagina.imaginaconnect.models.webservices

import android.content.Context
import android.net.Uri
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Uploads a picked video to the back end, which answers with the id the publication then names.
 */
object VimeoUploadApiImpl {

    /**
     * callback(success, videoId) runs on the main thread; videoId is null on failure.
     */
    @JvmOverloads
    fun postVideo(context: Context, uri: Uri, title: String = "", callback: (Boolean, String?) -> Unit) {
        // When file returns null, no request is sent and the callback runs at once on the calling
        // thread.
        val video = SynchronizationWebServices.file(context, "video", uri, uri.lastPathSegment ?: "video.mp4")
            ?: return callback(false, null)
        SynchronizationWebServices.getRetrofit().create(WebServices::class.java)
            .sendVideo(SynchronizationWebServices.text(SynchronizationWebServices.userId), SynchronizationWebServices.text(title), video)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    val videoId = try {
                        // A null body, a success other than 1 or a missing result gives null;
                        // {"success":1,"result":{"video_id":"42"}} gives "42".
                        response.body()?.string()?.let { JSONObject(it) }
                            ?.takeIf { it.optInt("success") == 1 }
                            ?.optJSONObject("result")?.optString("video_id")
                    } catch (e: Exception) {
                        null
                    }
                    // Success needs a non-empty id, because optString yields an empty string when
                    // video_id is missing.
                    callback(!videoId.isNullOrEmpty(), videoId)
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) = callback(false, null)
            })
    }
}
