/*
 * Turns a networking module JSON object into participant lists, search settings, menu target ids
 * and menu display flags, all parsed once in the constructor. The "participants" and
 * "organizations" arrays each become NetworkingParticipant objects, and organizations are built
 * with a second argument of true. The "search" and "configurations" objects go through their own
 * factories, and the "menu" object fills the id fields. allParticipants is filled last from the
 * other two lists, so it reflects their contents only as they stood at construction.
 */
package imagina.imaginaconnect.models.entities.content_type.module_networking

import imagina.imaginaconnect.ressources.search.SearchEntity
import org.json.JSONObject

class Networking(jsonObject: JSONObject) {

    //* Variables
    val participants: MutableList<NetworkingParticipant> = mutableListOf()
    var organizations: MutableList<NetworkingParticipant> = mutableListOf()
    /**
     * Holds the same participant objects as the two lists above, but it is a separate list, so
     * later additions to either list do not show up here.
     */
    var allParticipants: MutableList<NetworkingParticipant> = mutableListOf()

    /**
     * Each menu id stays 0 when "menu" is absent, and optInt also yields 0 when a key is missing.
     */
    var profileId = 0
    var agendaId = 0
    var informationId = 0
    var registerId = 0

    var agendaNotificationCount = 0

    /**
     * Null when the payload has no "search" object.
     */
    val searchEntity: SearchEntity?

    var configurations: Configurations? = null

    //* Init
    init {
        //** Instance participants
        val participants = jsonObject.optJSONArray("participants")
        if (participants != null) {
            for (i: Int in 0..<participants.length()) {
                // getJSONObject throws JSONException if an array element is not an object, which
                // aborts the whole construction.
                val item = participants.getJSONObject(i)
                this.participants.add(NetworkingParticipant(item))
            }
        }

        val organizations = jsonObject.optJSONArray("organizations")
        if (organizations != null) {
            for (i: Int in 0..<organizations.length()) {
                val item = organizations.getJSONObject(i)
                // Organizations differ from participants only in the true passed as the second
                // constructor argument.
                this.organizations.add(NetworkingParticipant(item, true))
            }
        }

        //** Instance search parameters
        val jSearch = jsonObject.optJSONObject("search")
        searchEntity = if (jSearch != null) SearchEntity.createFromJson(jSearch) else null

        //** Instance menu
        val menu = jsonObject.optJSONObject("menu")

        if (menu != null) {
            //Instance key menu
            profileId = menu.optInt("profile_id")
            agendaId = menu.optInt("agenda_id")
            informationId = menu.optInt("information_id")
            registerId = menu.optInt("register_id")

            //Others
            agendaNotificationCount = menu.optInt("agenda_notification_count")
        }

        //** Instance configurations
        val cfg = jsonObject.optJSONObject("configurations")
        if (cfg != null) {
            configurations = Configurations.createFromJson(cfg)
        }

        // Organizations come first. With 2 organizations and 3 participants, indices 0–1 are
        // organizations and 2–4 are participants.
        allParticipants.addAll(this.organizations)
        allParticipants.addAll(this.participants)
    }


    //* Structures

    //** Configurations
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
             * Each flag is true only when its integer is exactly 1. A missing key gives 0 and so
             * false, and a value of 2 is also false.
             */
            fun createFromJson(jsonObject: JSONObject): Configurations {
                // When "message_not_registered" is absent, both the title and the content fall
                // back to an empty string.
                val messageNotRegistered = jsonObject.optJSONObject("message_not_registered")
                return Configurations(
                    isUserRegister = jsonObject.optInt("is_register_user") == 1,
                    messageNotRegisteredTitle = messageNotRegistered?.optString("title") ?: "",
                    messageNotRegisteredContent = messageNotRegistered?.optString("content") ?: "",
                    isPendingUser = jsonObject.optInt("is_pending_user") == 1,
                    displayProfileMenu = jsonObject.optInt("display_profile_menu") == 1,
                    displayAgendaMenu = jsonObject.optInt("display_agenda_menu") == 1,
                    displayInformationMenu = jsonObject.optInt("display_information_menu") == 1,
                    displayRegistrationMenu = jsonObject.optInt("display_registration_menu") == 1
                )
            }
        }
    }

}
