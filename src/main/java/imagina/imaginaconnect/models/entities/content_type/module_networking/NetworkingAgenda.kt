/*
 * Parses a single agenda appointment from JSON into flat display fields. Title, image and id are
 * read eagerly and default to "" or 0 when missing. Each icon/value pair stays null unless its
 * nested object exists. Participants are parsed like elsewhere, but each one has its status forced
 * to Int.MIN_VALUE.
 */
package imagina.imaginaconnect.models.entities.content_type.module_networking

import org.json.JSONObject

class NetworkingAgenda( jsonObject: JSONObject) {

    //* Variables

    var id = jsonObject.optInt("id")

    var title = jsonObject.optString("title")

    var image = jsonObject.optString("image")

    /**
     * These nullable pairs let callers tell an absent nested object (null) apart from a present
     * object that has an empty field ("").
     */
    var locationIcon: String? = null
    var locationValue: String? = null

    /**
     * Equals NO_ID (0) when there is no "location" object or it lacks "video_call_id".
     */
    var videoCallId = 0

    var dateBeginIcon: String? = null
    var dateBeginValue: String? = null

    var dateEndIcon: String? = null
    var dateEndValue: String? = null

    var categoryIcon: String? = null
    var categoryValue: String? = null

    var statusLabel: String? = null
    var statusColor: String? = null

    val participants: MutableList<NetworkingParticipant> = mutableListOf()

    //* Constants
    companion object {
        //* Constants Values
        const val NO_ID = 0

    }

    //* Init
    init {
        val location = jsonObject.optJSONObject("location")
        if (location != null) {
            locationIcon = location.optString("icon")
            locationValue = location.optString("value")
            videoCallId = location.optInt("video_call_id", NO_ID)
        }

        //Date
        if (jsonObject.optJSONObject("date") != null) {
            // The "date" object fills the begin fields. "date_begin" is read afterwards and wins
            // when both exist: if date has value A and date_begin has value B, dateBeginValue ends
            // as B.
            dateBeginIcon = jsonObject.optJSONObject("date")!!.optString("icon")
            dateBeginValue = jsonObject.optJSONObject("date")!!.optString("value")
        }
        //Begin
        if (jsonObject.optJSONObject("date_begin") != null) {
            dateBeginIcon = jsonObject.optJSONObject("date_begin")!!.optString("icon")
            dateBeginValue = jsonObject.optJSONObject("date_begin")!!.optString("value")
        }
        //End
        if (jsonObject.optJSONObject("date_end") != null) {
            dateEndIcon = jsonObject.optJSONObject("date_end")!!.optString("icon")
            dateEndValue = jsonObject.optJSONObject("date_end")!!.optString("value")
        }

        //Category
        if (jsonObject.optJSONObject("category") != null) {
            categoryIcon = jsonObject.optJSONObject("category")!!.optString("icon")
            categoryValue = jsonObject.optJSONObject("category")!!.optString("value")
        }

        //Status
        if (jsonObject.optJSONObject("status") != null) {
            statusLabel = jsonObject.optJSONObject("status")!!.optString("label")
            statusColor = jsonObject.optJSONObject("status")!!.optString("color")
        }

        //Participants
        val participants = jsonObject.optJSONArray("participants")
        if (participants != null) {
            for (i: Int in 0..<participants.length()) {
                val item = participants.getJSONObject(i)
                this.participants.add(NetworkingParticipant(item))

                // Indexing by i is valid because the list starts empty and gains exactly one entry
                // per iteration. This overwrites whatever status the participant parsed from its
                // own JSON.
                this.participants[i].status = Int.MIN_VALUE
            }
        }
    }

}
