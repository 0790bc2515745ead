/*
 * Builds an agenda screen model from JSON by turning the "appointments" array into
 * NetworkingAgenda objects and "pending_requests" into NetworkingParticipant objects.
 */
package imagina.imaginaconnect.models.entities.content_type.module_networking

import org.json.JSONObject

class NetworkingAgendaList(jsonObject: JSONObject) {

    //* Variables
    val agendaList: MutableList<NetworkingAgenda> = mutableListOf()
    var pendingRequest: MutableList<NetworkingParticipant> = mutableListOf()

    /**
     * Empty string when the key is missing.
     */
    var pendingRequestLabel = jsonObject.optString("pending_requests_label")


    //* Init
    init {
        //** Instance agenda
        val appointments = jsonObject.optJSONArray("appointments")
        // A missing or non-array key leaves the list empty rather than failing.
        if (appointments != null) {
            for (i: Int in 0..< appointments.length()) {
                val item = appointments.getJSONObject(i)
                agendaList.add(NetworkingAgenda(item))
            }
        }

        //** Instance pending requests
        val requests = jsonObject.optJSONArray("pending_requests")
        if (requests != null) {
            for (i: Int in 0 ..< requests.length()) {
                val item = requests.getJSONObject(i)
                pendingRequest.add(NetworkingParticipant(item))
            }
        }
    }



}
