/*
 * Turns a networking module's JSON payload into participant lists, search data, menu target ids
 * and display flags. The init block reads each optional section on its own: "participants" and
 * "organizations" become NetworkingParticipant lists (organizations built with the extra true
 * argument), "search" goes to SearchEntity.createFromJson, "menu" fills the integer ids and
 * "configurations" goes to Configurations.createFromJson. A missing section leaves its defaults
 * (empty list, 0 or null). allParticipants is filled last and must stay after both arrays are
 * parsed.
 */
package imagina.imaginaconnect.models.entities.module.networking

import imagina.imaginaconnect.ressources.search.SearchEntity

import org.json.JSONObject

class Networking(jsonObject: JSONObject) {

    val participants: MutableList<NetworkingParticipant> = mutableListOf()
    /**
     * Assigned exactly once, in init; null when the payload has no "search" object.
     */
    val searchEntity: SearchEntity?
    var allParticipants: MutableList<NetworkingParticipant> = mutableListOf()
    var organizations: MutableList<NetworkingParticipant> = mutableListOf()

    /**
     * These ids come from "menu" and stay 0 when the menu object or a key is missing, because
     * optInt defaults to 0.
     */
    var profileId: Int = 0
    var agendaId: Int = 0
    var informationId: Int = 0
    var registerId: Int = 0
    var agendaNotificationCount: Int = 0

    var configurations: Configurations? = null

    data class Configurations(
        val isUserRegister: Boolean,
        val messageNotRegisteredTitle: String,
        val messageNotRegisteredContent: String,
        val isPendingUser: Boolean,
        val displayProfileMenu: Boolean,
        val displayAgendaMenu: Boolean,
        val displayInformationMenu: Boolean,
        val displayRegistrationMenu: Boolean
    ) {
        companion object {
            /**
             * A flag is true only when its integer is exactly 1: a missing key (read as 0) or a
             * value such as 2 gives false. Title and content are "" both when
             * "message_not_registered" is absent and when it lacks the key.
             */
            fun createFromJson(jsonObject: JSONObject): Configurations {
                val messageNotRegistered = jsonObject.optJSONObject("message_not_registered")

                return Configurations(
                    isUserRegister = jsonObject.optInt("is_register_user") == 1,
                    messageNotRegisteredTitle = messageNotRegistered?.optString("title") ?: "",
                    messageNotRegisteredContent = messageNotRegistered?.optString("content") ?: "",
                    isPendingUser = jsonObject.optInt("is_pending_user") == 1,
                    displayProfileMenu = jsonObject.optInt("display_profile_menu") == 1,
                    displayAgendaMenu = jsonObject.optInt("display_agenda_menu") == 1,
                    displayInformationMenu = jsonObject.optInt("display_information_menu") == 1,
                    displayRegistrationMenu = jsonObject.optInt("display_registration_menu") == 1,
                )
            }
        }
    }

    init {

        jsonObject.optJSONArray("participants")?.let {
            for (i in 0 until it.length()) {
                // getJSONObject throws JSONException for a non-object element, so one malformed
                // entry aborts the whole constructor.
                val jsonParticipant = it.getJSONObject(i)
                this.participants += NetworkingParticipant(jsonParticipant)
            }
        }
        jsonObject.optJSONArray("organizations")?.let {
            for (i in 0 until it.length()) {
                val jsonParticipant = it.getJSONObject(i)
                this.organizations += NetworkingParticipant(jsonParticipant, true)
            }
        }
        this.searchEntity = jsonObject.optJSONObject("search")?.let { jsonSearch ->
            SearchEntity.createFromJson(jsonSearch)
        }

        jsonObject.optJSONObject("menu")?.let { jsonMenu ->
            this.profileId = jsonMenu.optInt("profile_id")
            this.agendaId = jsonMenu.optInt("agenda_id")
            this.informationId = jsonMenu.optInt("information_id")
            this.registerId = jsonMenu.optInt("register_id")
            this.agendaNotificationCount = jsonMenu.optInt("agenda_notification_count")
        }

        jsonObject.optJSONObject("configurations")?.let { jsonConfigurations ->
            this.configurations = Configurations.createFromJson(jsonConfigurations)
        }

        // Organizations are listed before individual participants
        this.allParticipants.addAll(this.organizations)
        // For example, 2 organizations and 3 participants give 5 entries, with the organizations
        // at indices 0 and 1.
        this.allParticipants.addAll(this.participants)
    }
}
