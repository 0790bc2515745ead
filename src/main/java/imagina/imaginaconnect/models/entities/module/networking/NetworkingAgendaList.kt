/*
 * Parses the agenda payload into NetworkingAgenda appointments and NetworkingAgendaRequest pending
 * requests, plus the label shown for the requests.
 */
package imagina.imaginaconnect.models.entities.module.networking

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.indices

import org.json.JSONObject

class NetworkingAgendaList(jsonObject: JSONObject) {

    val agendaList: MutableList<NetworkingAgenda> = mutableListOf()
    var pendingRequestLabel : String
    var pendingRequest: MutableList<NetworkingAgendaRequest> = mutableListOf()

    init {
        jsonObject.optJSONArray("appointments")?.let {
            for (i in 0 until it.length()) {
                // getJSONObject throws on a non-object element, unlike the pending-requests loop
                // below.
                val jsonAgenda = it.getJSONObject(i)
                this.agendaList += NetworkingAgenda(jsonAgenda)
            }
        }

        // Read with optString, so it is "" when the key is missing.
        this.pendingRequestLabel = jsonObject.optString("pending_requests_label")
        jsonObject.optJSONArray("pending_requests")?.let {
            it.indices().forEach { requestIndex->
                this.pendingRequest+=NetworkingAgendaRequest.create(it.getJSONObjectOrEmpty(requestIndex))
            }
        }
    }


}
