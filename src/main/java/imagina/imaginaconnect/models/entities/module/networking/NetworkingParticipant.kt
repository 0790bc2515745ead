/*
 * Models a networking participant that can be built in four ways: from participant JSON, from a
 * parcel, from an agenda request, or from a profile together with module content. It can also be
 * written to a parcel and searched. Every constructor ends with registerSearchableFields, which
 * fills searchableFields from the title, organization, position and tags. For that reason, the
 * tags must be filled before that call. The status setter moves the old value into previousStatus,
 * so any assignment of status, including one inside a constructor, shifts the value held there.
 */
package imagina.imaginaconnect.models.entities.module.networking

import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.search.Searchable

import org.json.JSONObject

class NetworkingParticipant : Parcelable, Searchable {

    constructor(jsonObject: JSONObject, isCompany: Boolean = false) {
        Log.w("MeetingParticipant", "Constructor called!")

        this.isCompany = isCompany

        // Campos básicos
        id = jsonObject.optInt("id", 0)
        title = jsonObject.optString("title", "")
        image = jsonObject.optString("image", "")
        // A missing key and a JSON null both leave organization null, and registerSearchableFields
        // then skips it. The same holds for position.
        organization = if (!jsonObject.isNull("organization")) jsonObject.getString("organization") else null
        position = if (!jsonObject.isNull("position")) jsonObject.getString("position") else null
        // Manejo de campos adicionales
        jsonObject.optJSONArray("sessions")?.let { sessionsArray ->
            for (i in 0 until sessionsArray.length()) {
                sessions.add(sessionsArray.optString(i, ""))
            }
        }
        jsonObject.optJSONArray("tags")?.let { tagsArray ->
            for (i in 0 until tagsArray.length()) {
                tags.add(tagsArray.optString(i, ""))
            }
        }
        // A missing status or appointment_id reads as 0 here, not Int.MIN_VALUE. A missing type
        // becomes empty text, not null.
        status = jsonObject.optInt("status")
        appointmentId = jsonObject.optInt("appointment_id")
        type = jsonObject.optString("type")

        registerSearchableFields()
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Changing one side without
     * the other misaligns every field that follows.
     */
    constructor(parcel: Parcel){
        id = parcel.readInt()
        title = parcel.readString() ?: ""
        image = parcel.readString() ?: ""
        // A null organization or position that was written comes back as empty text, so on this
        // path registerSearchableFields does add an entry for it.
        organization = parcel.readString() ?: ""
        position = parcel.readString() ?: ""
        parcel.readStringList(sessions)
        parcel.readStringList(tags)
        status = parcel.readInt()
        // Setting status just above pushed Int.MIN_VALUE into previousStatus. This line must
        // follow it to restore the saved value.
        previousStatus = parcel.readInt()
        appointmentId = parcel.readInt()
        isCompany = parcel.readInt() == 1
        type = parcel.readString()
        registerSearchableFields()
    }

    /**
     * The id is narrowed from Long to Int. The sessions and tags lists stay empty and type stays
     * null.
     */
    constructor(networkingAgendaRequest: NetworkingAgendaRequest){
        id = networkingAgendaRequest.id.toInt()
        title = networkingAgendaRequest.title
        image = networkingAgendaRequest.image
        organization = networkingAgendaRequest.organization
        position = networkingAgendaRequest.position
        status = networkingAgendaRequest.status
        appointmentId = 0
        isCompany = false
        registerSearchableFields()
    }

    /**
     * If there is no meetingAction, the id and appointmentId become 0 and the status becomes
     * Int.MIN_VALUE. Organization and position are empty, not null, so both get registered for
     * search.
     */
    constructor(networkingProfile: NetworkingProfile, moduleContent: ModuleContent){
        id = networkingProfile.meetingAction?.participantId ?: 0
        title = moduleContent.title
        image = moduleContent.image
        organization = ""
        position = ""
        appointmentId = networkingProfile.meetingAction?.appointmentId ?: 0
        status = networkingProfile.meetingAction?.status ?: Int.MIN_VALUE
        isCompany = false
        type = null
        registerSearchableFields()
    }

    /**
     * Propiedades
     */

    val id: Int
    val title: String
    val image: String
    val organization: String?
    val position: String?
    val sessions: MutableList<String> = arrayListOf()
    val tags: MutableList<String> = arrayListOf()
    var status: Int = Int.MIN_VALUE
        set(value) {
            // For example, if status is 1 and is then set to 2, previousStatus becomes 1.
            previousStatus = field
            field = value
        }
    var previousStatus: Int = Int.MIN_VALUE
    val appointmentId: Int
    val isCompany: Boolean
    var type: String? = null

    /**
     * Obtener la lista de strings para la búsqueda
     */
    override val searchableFields: MutableList<String> = arrayListOf()

    /**
     * Crear la lista de strings para la búsqueda
     */
    private fun registerSearchableFields() {
        // Agregar campos normalizados
        searchableFields.add(SearchEngine.normalize(this.title))
        // A null organization or position adds nothing. Tags go through the list form of normalize
        // and are added all at once.
        organization?.let { searchableFields.add(SearchEngine.normalize(it)) }
        position?.let { searchableFields.add(SearchEngine.normalize(it)) }
        searchableFields.addAll(SearchEngine.normalize(this.tags))
    }

    /**
     * Creator
     */

    companion object CREATOR : Parcelable.Creator<NetworkingParticipant> {
        override fun createFromParcel(parcel: Parcel): NetworkingParticipant {
            return NetworkingParticipant(parcel)
        }

        /**
         * Returns an array of empty slots for the platform to fill.
         */
        override fun newArray(size: Int): Array<NetworkingParticipant?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(image)
        parcel.writeString(organization)
        parcel.writeString(position)
        parcel.writeStringList(sessions)
        parcel.writeStringList(tags)
        parcel.writeInt(status)
        parcel.writeInt(previousStatus)
        parcel.writeInt(appointmentId)
        // The boolean is stored as 1 or 0 because the parcel constructor reads it back with
        // readInt() == 1.
        parcel.writeInt(if (isCompany) 1 else 0)
        parcel.writeString(type)
    }

    /**
     * 0 means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

}
