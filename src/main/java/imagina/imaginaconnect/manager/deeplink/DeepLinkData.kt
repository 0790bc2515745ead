/*
 * Carries the instructions a deep link resolves to (logout flag, sign tab, user information, item
 * type and ids), built either from a JSON response or from a Parcel. Serialization to and from a
 * Parcel is handwritten, so writeToParcel and Creator.createFromParcel must keep the same field
 * order.
 */
package imagina.imaginaconnect.manager.deeplink

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import org.json.JSONObject

data class DeepLinkData(
    val logOutUser: Boolean,
    val signTab: String,
    val userInformation: DeepLinkUserInformation,
    val itemType: String,
    val locationId: Long,
    val itemId: Long
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in the exact order createFromParcel reads them; the Boolean goes out as
     * an Int, 1 or 0, because it is read back with readInt.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (logOutUser) 1 else 0)
        dest.writeString(signTab)
        // The nested user information is written inline into the same parcel, so
        // DeepLinkUserInformation.CREATOR consumes it from the same position on read.
        userInformation.writeToParcel(dest, flags)
        dest.writeString(itemType)
        dest.writeLong(locationId)
        dest.writeLong(itemId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeepLinkData> = Creator()

        /**
         * Missing keys fall back to the org.json opt defaults of 0 or "", so a partial response
         * still yields an object. Only an exact 1 sets logOutUser, so "log_out_user": 2 gives
         * false.
         */
        fun create(jsonObject: JSONObject): DeepLinkData {
            return DeepLinkData(
                logOutUser = jsonObject.optInt("log_out_user") == 1,
                signTab = jsonObject.optString("sign_tab"),
                userInformation = DeepLinkUserInformation.create(jsonObject.getJSONObjectOrEmpty("user_information")),
                itemType = jsonObject.optString("item_type"),
                locationId = jsonObject.optLong("location_id"),
                itemId = jsonObject.optLong("item_id")
            )
        }
    }

    class Creator : Parcelable.Creator<DeepLinkData> {

        override fun createFromParcel(source: Parcel): DeepLinkData {
            return DeepLinkData(
                source.readInt() != 0,
                source.readString()!!,
                DeepLinkUserInformation.CREATOR.createFromParcel(source),
                source.readString()!!,
                source.readLong(),
                source.readLong()
            )
        }

        override fun newArray(size: Int): Array<DeepLinkData?> {
            return arrayOfNulls(size)
        }
    }
}
