/*
 * Builds a parcelable video call from module content. Title, type and image come from the content
 * itself, while its nested contents object supplies the Twilio room name and token, a chat
 * conversation and a begin/end timer. Every lookup tolerates null, so missing content still yields
 * a VideoCall whose fields are null.
 */
package imagina.imaginaconnect.models.entities.module.networking

import android.os.Parcelable
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.profile_chat.ChatConversation
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
class VideoCall(
        var title:String?,
        var subtitle:String?,
        var image:String?,
        var roomName:String?,
        var token:String?,
        var conversation: ChatConversation?,
        var timer: Timer?
): Parcelable {

    @Parcelize
    data class Timer(
            val dateBegin: String?,
            val dateEnd: String?
    ): Parcelable {
        /**
         * Computed once when the Timer is built; a begin of 10:00 and an end of 10:45 on the same
         * day give (2,700,000 ms) / 1000 = 2700 seconds.
         */
        var interval: Long = calculateInterval();

        // Duration between the two dates, in seconds
        fun calculateInterval(): Long {
            return dateBegin?.let { dateBegin ->
                dateEnd?.let {  dateEnd ->
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                    try {
                        val dateBeginModel = dateFormat.parse(dateBegin)
                        val dateEndModel = dateFormat.parse(dateEnd)
                        // Unparseable text, or a missing begin or end, gives 0, and an end earlier
                        // than the begin gives a negative value.
                        if (dateEndModel != null && dateBeginModel != null)
                            (dateEndModel.time - dateBeginModel.time) / 1000
                        else 0L
                    } catch (e: ParseException) {
                        0L
                    }
                }
            } ?: 0L
        }
    }

    companion object {
        fun createFromModuleContent(moduleContent: ModuleContent?): VideoCall {
            val obj = moduleContent?.`object`
            val contents = obj?.optJSONObject("contents")
            val twilio = contents?.optJSONObject("twilio")
            val timerObject = contents?.optJSONObject("timer")
            return VideoCall(
                title = moduleContent?.title,
                subtitle = moduleContent?.type,
                image = moduleContent?.image,
                roomName = twilio?.optString("room_name"),
                token = twilio?.optString("token"),
                conversation = ChatConversation.createFromJson(contents?.optJSONObject("conversation")),
                timer = VideoCall.Timer(
                        timerObject?.optString("date_begin"),
                        timerObject?.optString("date_end")
                )
            )
        }
    }
}
