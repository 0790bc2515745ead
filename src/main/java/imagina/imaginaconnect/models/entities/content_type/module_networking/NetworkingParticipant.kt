/*
 * Models one networking participant that can be built from a JSON object, from a profile plus
 * module content, or from a Parcel, and feeds the search code. Each constructor fills the fields
 * and then calls registerSearchableFields, so the normalized title, organization, position and
 * tags end up in one list exposed as both strings and searchableFields. The status setter keeps
 * the value it replaces in previousStatus, and writeToParcel and the Parcel constructor must keep
 * the same field order.
 */
package imagina.imaginaconnect.models.entities.content_type.module_networking

import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.ressources.classes.SearchView
import imagina.imaginaconnect.ressources.search.SearchEngine
import imagina.imaginaconnect.ressources.search.Searchable

import org.json.JSONObject

class NetworkingParticipant : Searchable, SearchView.Searchable, Parcelable {

    private val fields = ArrayList<String>()
    override val strings: List<String>
        get() = fields
    override val searchableFields: List<String>
        get()= fields

    /**
     * Mutable backing lists; sessions and tags expose them read-only, and the Parcel constructor
     * reads straight into them.
     */
    private val _sessions = arrayListOf<String>()
    val sessions: List<String> = _sessions

    private val _tags = arrayListOf<String>()
    val tags: List<String> = _tags

    /**
     * Int.MIN_VALUE marks no status; this initializer sets the field directly without going
     * through the setter.
     */
    var status: Int = Int.MIN_VALUE
    set(value) {
        // Each assignment pushes the old value here, e.g. status 0 then set to 2 leaves
        // previousStatus 0.
        previousStatus = field
        field = value
    }

    var previousStatus = Int.MIN_VALUE

    val id : Int
    val title : String
    val image : String
    val organization : String?
    val position : String?
    val appointmentId : Int
    val isCompany : Boolean
    var type : String?


    //-----------------------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------------------
    constructor(jsonObject: JSONObject, isCompany : Boolean = false) {
        Log.w("MeetingParticipant","Constructor called!")

        this.isCompany = isCompany
        id = jsonObject.optInt("id")
        title = jsonObject.optString("title")
        image = jsonObject.optString("image")

        // isNull is true for both a missing key and JSON null, so getString is only reached when a
        // value is present; otherwise the field stays null and gets no search entry.
        organization = if (!jsonObject.isNull("organization"))
            jsonObject.getString("organization") else null

        position = if (!jsonObject.isNull("position"))
            jsonObject.getString("position") else null

        // A missing array leaves the list empty; each element is stored through optString.
        jsonObject.optJSONArray("sessions")?.also {array ->
            for (i in 0 until array.length()) _sessions.add(array.optString(i))
        }

        jsonObject.optJSONArray("tags")?.also {array ->
            for (i in 0 until array.length()) _tags.add(array.optString(i))
        }

        // A missing status reads as 0, and the setter records the earlier Int.MIN_VALUE as
        // previousStatus.
        status = jsonObject.optInt("status")
        appointmentId = jsonObject.optInt("appointment_id")
        type = jsonObject.optString("type")

        registerSearchableFields()
    }

    constructor(networkingProfile: NetworkingProfile, moduleContent: ModuleContent): super() {
        // Without a meetingAction, id and appointmentId fall back to 0 and status to
        // Int.MIN_VALUE.
        id = networkingProfile.meetingAction ?.participantId ?: 0
        title = moduleContent.title
        image = moduleContent.image
        // Empty rather than null, so registerSearchableFields still adds a normalized empty entry
        // for each.
        organization = ""
        position = ""
        appointmentId = networkingProfile.meetingAction ?.appointmentId ?: 0
        status = networkingProfile.meetingAction ?.status ?: Int.MIN_VALUE
        isCompany = false
        type = null

        registerSearchableFields()
    }

    /**
     * Parcelable constructor
     */
    constructor(parcel : Parcel) {
        // Reads must follow writeToParcel's order exactly; a null organization or position written
        // there comes back as an empty string.
        this.id = parcel.readInt()
        this.title = parcel.readString() ?: ""
        this.image = parcel.readString() ?: ""
        this.organization = parcel.readString() ?: ""
        this.position = parcel.readString() ?: ""
        parcel.readStringList(_sessions)
        parcel.readStringList(_tags)
        this.status = parcel.readInt()
        // Read after status so the parcelled value overwrites what the status setter just stored.
        this.previousStatus = parcel.readInt()
        this.appointmentId = parcel.readInt()
        this.isCompany = parcel.readInt() == 1
        this.type = parcel.readString()

        registerSearchableFields()
    }

    /**Is called at initialization to build search fields. */
    private fun registerSearchableFields() {
        // Runs last in every constructor because it needs title, organization, position and tags
        // already set; calling it again would add duplicate entries.
        fields.add(SearchEngine.normalize(title))

        if (organization != null)
            fields.add(SearchEngine.normalize(organization))

        if (position != null)
            fields.add(SearchEngine.normalize(position))

        fields.addAll(SearchEngine.normalize(_tags))
    }


    //-----------------------------------------------------------------------------------------------
    // Parcelable
    //-----------------------------------------------------------------------------------------------
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(image)
        parcel.writeString(organization)
        parcel.writeString(position)
        parcel.writeStringList(_sessions)
        parcel.writeStringList(_tags)
        parcel.writeInt(status)
        parcel.writeInt(previousStatus)
        parcel.writeInt(appointmentId)
        parcel.writeInt(if (isCompany) 1 else 0)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR as Parcelable requires, so Parcel code can rebuild instances through the
     * Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<NetworkingParticipant> {
        override fun createFromParcel(parcel: Parcel): NetworkingParticipant {
            return NetworkingParticipant(parcel)
        }

        override fun newArray(size: Int): Array<NetworkingParticipant?> {
            return arrayOfNulls(size)
        }
    }
}
