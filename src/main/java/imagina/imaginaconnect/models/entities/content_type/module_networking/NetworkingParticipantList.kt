/*
 * Builds a NetworkingParticipantList from a JSON object by turning each object in its
 * "participants" array into a NetworkingParticipant and pairing that list with a SearchEntity read
 * from the "search" key.
 */
package imagina.imaginaconnect.models.entities.content_type.module_networking

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices
import imagina.imaginaconnect.ressources.search.SearchEntity

import org.json.JSONObject

/**
 * List of networking participants together with its search settings.
 */
data class NetworkingParticipantList (
        val participants : List<NetworkingParticipant>,
        val search : SearchEntity ) {

    //-----------------------------------------------------------------------------------------
    // Factory
    //-----------------------------------------------------------------------------------------
    companion object {

        /**
         * Builds a participant list from its JSON structure
         */
        fun create(jsonObject: JSONObject) : NetworkingParticipantList {
            val list = arrayListOf<NetworkingParticipant>()
            // A missing array yields an empty list, and entries that are not JSON objects are
            // skipped rather than failing.
            jsonObject.optJSONArray("participants") ?.also { array ->
                array.indices().forEach {index ->
                    array.optJSONObject(index) ?.also { json ->
                        list.add(NetworkingParticipant(json))
                    }
                }
            }

            // Participants keep the order of the JSON array; the search settings come from the
            // "search" object obtained through getJSONObjectOrEmpty.
            return NetworkingParticipantList(
                    participants = list,
                    search = SearchEntity.createFromJson(jsonObject.getJSONObjectOrEmpty("search")))
        }
    }
}
