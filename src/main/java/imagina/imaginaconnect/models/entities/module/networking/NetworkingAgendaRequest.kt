/*
 * Holds one networking agenda request read from JSON. The companion create function reads every
 * key with a default, so a missing key never throws. NetworkingParticipant has a constructor that
 * turns this request into a participant.
 */
package imagina.imaginaconnect.models.entities.module.networking

import org.json.JSONObject

data class NetworkingAgendaRequest(
    val id: Long,
    val slot: String,
    val title: String,
    val status: Int,
    val image: String,
    val organization: String,
    val position: String
) {

    companion object {
        fun create(jsonObject: JSONObject): NetworkingAgendaRequest {
            val id: Long = jsonObject.optLong("id", 0)
            val slot: String = jsonObject.optString("slot", "")
            val title: String = jsonObject.optString("title", "")
            // The status comes from the status_participant key, not status. A missing key gives
            // Int.MIN_VALUE, which is also NetworkingParticipant's default for an unset status.
            val status: Int = jsonObject.optInt("status_participant", Int.MIN_VALUE)
            val image: String = jsonObject.optString("image", "")
            val organization: String = jsonObject.optString("organization", "")
            val position: String = jsonObject.optString("position", "")
            return NetworkingAgendaRequest(id, slot, title, status, image, organization, position)
        }
    }
}
