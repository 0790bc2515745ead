/*
 * Parses a participant-list JSON response. Each object in the participants array becomes a
 * NetworkingParticipant with isCompany left false. The search object is handed to
 * SearchEntity.createFromJson.
 */
package imagina.imaginaconnect.models.entities.module.networking

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ressources.search.SearchEntity

import org.json.JSONObject

data class NetworkingParticipantList(
    val participants: List<NetworkingParticipant>,
    val search: SearchEntity
) {
    companion object {
        fun create(jsonObject: JSONObject): NetworkingParticipantList {
            val participants: MutableList<NetworkingParticipant> = mutableListOf()

            // Obtenemos la lista de participantes
            val jsonParticipants = jsonObject.optJSONArray("participants")
            // A missing participants array gives an empty list instead of an error.
            if (jsonParticipants != null) {
                for (i in jsonParticipants.indices()) {
                    val participantJson = jsonParticipants.optJSONObject(i)
                    // An entry that is not an object makes optJSONObject return null and is
                    // skipped. Because of this, the list can be shorter than the array.
                    if (participantJson != null) {
                        participants.add(NetworkingParticipant(participantJson))
                    }
                }
            }
            return NetworkingParticipantList(participants, SearchEntity.createFromJson(jsonObject.getJSONObjectOrEmpty("search")))
        }
    }
}
