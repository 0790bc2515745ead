/*
 * Holds a user's first name, last name and mail taken from a deep link's JSON, and lets them
 * travel between Android components as a Parcelable. The companion's create builds an instance
 * from a JSONObject, writeToParcel flattens the three strings, and Creator rebuilds them in the
 * same order.
 */
package imagina.imaginaconnect.manager.deeplink

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 * Information about a user received through a deep link.
 *
 * @param firstName User's first name.
 * @param lastName User's last name.
 * @param mail User's email address.
 */
data class DeepLinkUserInformation(
    val firstName: String,
    val lastName: String,
    val mail: String,
) : Parcelable {

    /**
     * Pre-filled information is empty.
     */
    fun isEmpty(): Boolean = firstName.isEmpty() && lastName.isEmpty() && mail.isEmpty()

    /**
     * Pre-filled information is not empty.
     */
    fun isNotEmpty(): Boolean = !isEmpty()

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes firstName, lastName, mail in this order; createFromParcel reads them back by
     * position, so the two must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(mail)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeepLinkUserInformation> = Creator()

        /**
         * Maps the JSON key "firstname" to firstName and "name" to lastName; optString returns an
         * empty string for a missing key instead of throwing, so absent fields never make parsing
         * fail.
         */
        fun create(jsonObject: JSONObject): DeepLinkUserInformation {
            val firstName = jsonObject.optString("firstname")
            val lastName = jsonObject.optString("name")
            val mail = jsonObject.optString("mail")
            return DeepLinkUserInformation(firstName, lastName, mail)
        }
    }

    class Creator : Parcelable.Creator<DeepLinkUserInformation> {
        override fun createFromParcel(parcel: Parcel): DeepLinkUserInformation {
            return DeepLinkUserInformation(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DeepLinkUserInformation?> {
            return arrayOfNulls(size)
        }
    }
}
