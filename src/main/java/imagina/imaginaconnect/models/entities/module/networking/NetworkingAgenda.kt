/*
 * Builds one appointment from JSON: id, title and image, optional icon/value pairs for location,
 * begin and end dates and category, a status label and colour, and the attendee list. When a
 * nested object is absent its fields stay null. When the object is present but lacks a key,
 * optString gives "". So null means "section missing" and "" means "key missing".
 */
package imagina.imaginaconnect.models.entities.module.networking

import org.json.JSONObject

class NetworkingAgenda(jsonObject: JSONObject) {

    val participants: MutableList<NetworkingParticipant> = mutableListOf()

    var id: Int = NO_ID
    var title: String = ""
    var image: String = ""

    var locationIcon: String? = null
    var locationValue : String? = null
    var videoCallId: Int = 0
    var dateBeginIcon: String? = null
    var dateBeginValue : String? = null
    var dateEndIcon: String? = null
    var dateEndValue : String? = null
    var categoryIcon: String? = null
    var categoryValue : String? = null
    var statusLabel: String? = null
    var statusColor : String? = null
    var participantId: Int = 0


    init {
        this.id = jsonObject.optInt("id")
        this.title = jsonObject.optString("title")
        this.image = jsonObject.optString("image")

        jsonObject.optJSONObject("location")?.let {
            this.locationIcon = it.optString("icon")
            this.locationValue = it.optString("value");
            // Stays 0 when the location object or its "video_call_id" key is missing.
            this.videoCallId=it.optInt("video_call_id", 0)
        }

        jsonObject.optJSONObject("date")?.let {
            this.dateBeginIcon = it.optString("icon")
            this.dateBeginValue = it.optString("value")
        }

        // "date_begin", when present, takes precedence over "date"
        jsonObject.optJSONObject("date_begin")?.let {
            this.dateBeginIcon = it.optString("icon")
            this.dateBeginValue = it.optString("value")
        }

        jsonObject.optJSONObject("date_end")?.let {
            this.dateEndIcon = it.optString("icon")
            this.dateEndValue = it.optString("value")
        }

        jsonObject.optJSONObject("category")?.let {
            this.categoryIcon = it.optString("icon")
            this.categoryValue = it.optString("value")
        }

        jsonObject.optJSONObject("status")?.let {
            this.statusLabel = it.optString("label")
            this.statusColor = it.optString("color")
        }

        jsonObject.optJSONArray("participants")?.let {
            for (i in 0 until it.length()) {
                val jsonParticipant = it.getJSONObject(i)
                this.participants += NetworkingParticipant(jsonParticipant)
                // Indexing by i works only because the list is empty before the loop, so index i
                // is the entry just added. Whatever status the participant parsed is overwritten
                // with Integer.MIN_VALUE.
                this.participants[i].status = Integer.MIN_VALUE;
            }
        }

        // Read at top level rather than from a nested object; 0 when absent.
        this.participantId = jsonObject.optInt("participant_id")
    }


    companion object {
        /**
         * Equals optInt's default, so a payload without "id" yields NO_ID.
         */
        const val NO_ID = 0
    }
}
