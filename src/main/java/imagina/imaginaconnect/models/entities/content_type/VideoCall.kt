/*
 * Builds a parcelable VideoCall from a ModuleContent. The module's title, type and image fill the
 * title, subtitle and image. The Twilio room and token come from "contents.twilio", the
 * conversation from "contents.conversation", and the begin and end strings from "contents.timer".
 * The Timer works out its duration in seconds when it is constructed.
 */
package imagina.imaginaconnect.models.entities.content_type

import android.os.Parcelable
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.models.entities.profile_chat.ChatConversation
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Presentation model for the content type for the VideoCall
 */
@Parcelize
class VideoCall(
    var title: String?,
    var subtitle: String?,
    var image: String?,
    var roomName: String?,
    var token: String?,
    var conversation: ChatConversation?,
    var timer: Timer?
) : Parcelable {
    @Parcelize
    data class Timer(
        val dateBegin: String?,
        val dateEnd: String?
    ) : Parcelable {
        /* Seconds between the begin date and the end date */
        var interval: Long = calculateInterval()

        /* Calculate the seconds */
        fun calculateInterval(): Long{
            // Stays 0 when a date is null or either string fails to parse in the pattern below.
            var seconds:Long=0
            if (dateBegin!=null && dateEnd!=null){

                // Minute precision, parsed in the default locale and time zone. For example, begin
                // 10:00 and end 10:30 on the same day give 1,800,000 ms, which is 1800 seconds. An
                // end before the begin gives a negative value.
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                try {
                    val beginDate = simpleDateFormat.parse(dateBegin)
                    val endDate = simpleDateFormat.parse(dateEnd)
                    if (endDate!=null && beginDate!=null){
                        val timeDifMilli= endDate.time - (beginDate.time)
                        seconds = timeDifMilli / 1000
                    }

                }catch (e: ParseException){

                }
            }
            return seconds
        }
    }

    companion object {
        /**
         * With a null moduleContent, the text fields are null and the Timer gets null dates, so
         * its interval is 0. When a key is missing from a present object, optString supplies its
         * fallback string, and a date that fails to parse also yields 0.
         */
        fun createFromModuleContent(moduleContent: ModuleContent?):VideoCall{
            val contents: JSONObject? = moduleContent?.`object`?.optJSONObject("contents")
            val twilio = contents?.optJSONObject("twilio")
            val timer = contents?.optJSONObject("timer")
            return VideoCall(
                moduleContent?.title,
                moduleContent?.type,
                moduleContent?.image,
                twilio?.optString("room_name"),
                twilio?.optString("token"),
                ChatConversation.createFromJson(contents?.optJSONObject("conversation")),
                Timer(
                    timer?.optString("date_begin"),
                    timer?.optString("date_end")
                )
            )

        }
    }
}
