/*
 * Parses a reporting payload from JSON into a list of Report entries and a Configurations block.
 * When the payload has no configurations object, a built-in configuration is used instead. Report
 * can also be sent through an Android Parcel, and the Parcel constructor rebuilds it field by
 * field in the order writeToParcel wrote them. Configurations holds the categories, contact texts,
 * required-field flags and a default map position. A Category comes either from server JSON or
 * from createDefaultCategory for local use.
 */
package imagina.imaginaconnect.models.entities.module.reporting

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.ressources.getStringOrEmpty
import org.json.JSONObject

class Reporting(jsonObject: JSONObject) {

    /**
     * Filled once in init and stays empty when the payload has no "reports" array.
     */
    val reports: MutableList<Report> = mutableListOf()
    val configurations: Configurations

    init {

        // optJSONArray yields null for an absent or non-array value, so the let block is skipped.
        // getJSONObject throws if any element is not an object.
        val reportsArray = jsonObject.optJSONArray("reports")
        reportsArray?.let {
            (0 until it.length())
                    .map { index: Int -> it.getJSONObject(index) }
                    .mapTo(reports) { Report(it) }
        }

        // A missing "configurations" object falls back to the no-argument constructor, whose
        // required flags are all true.
        configurations = jsonObject
                .optJSONObject("configurations")
                ?.run { Configurations(this) }
                ?: Configurations()
    }

    class Report : Parcelable {

        val id: Int
        val status: String?
        val description: String?
        val category: String?
        val address: String?

        constructor(jsonObject: JSONObject) {
            // optInt gives 0 when "id" is absent.
            id = jsonObject.optInt("id")
            status = jsonObject.optString("status")
            description = jsonObject.optString("description")
            category = jsonObject.optString("category")
            // Only address turns a missing or JSON-null value into Kotlin null. The other strings
            // come from optString, which returns a string even when the key is absent.
            address = if (!jsonObject.isNull("address")) jsonObject.getString("address") else null
        }

        /**
         * Must read in the same order writeToParcel writes, because changing one side alone shifts
         * every later field. status, description and category may come back null from readString.
         */
        constructor(source: Parcel) {
            id = source.readInt()
            status = source.readString()
            description = source.readString()
            category = source.readString()
            address = source.readString()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.run {
                writeInt(id)
                writeString(status)
                writeString(description)
                writeString(category)
                writeString(address)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR gives the static CREATOR field that Android looks up when
         * unparcelling a Report.
         */
        companion object CREATOR : Parcelable.Creator<Report> {
            override fun createFromParcel(parcel: Parcel): Report {
                return Report(parcel)
            }

            override fun newArray(size: Int): Array<Report?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Configurations {
        val categories: MutableList<Category> = mutableListOf()
        val reportsLabel: String
        val defaultLatitude: Double
        val defaultLongitude: Double
        val userMail: String
        val userPhone: String
        val userPhoneIsRequired: Boolean
        val userMailIsRequired: Boolean
        val userPhotosIsRequired: Boolean
        val userGeolocationIsRequired: Boolean
        val informationTitle: String
        val informationContent: String

        /**
         * Used when the payload has no configurations: empty texts, no categories, the built-in
         * default position and every field marked required.
         */
        constructor() {
            reportsLabel = ""
            defaultLatitude = 48.85341
            defaultLongitude = 2.3488
            userMail = ""
            userPhone = ""
            userPhoneIsRequired = true
            userMailIsRequired = true
            userPhotosIsRequired = true
            userGeolocationIsRequired = true
            informationTitle = ""
            informationContent = ""

        }

        constructor(jsonObject: JSONObject) {
            // Categories stay empty when the array is missing, and no default category is added
            // here.
            val categoriesArray = jsonObject.optJSONArray("categories")
            categoriesArray?.let {
                (0 until it.length())
                        .map { index: Int -> it.getJSONObject(index) }
                        .mapTo(categories) { Category(it) }
            }

            val locationObject = jsonObject.optJSONObject("default_location")
            if (locationObject != null) {
                // Coordinates are read as strings and then parsed, so a numeric JSON value works
                // through getString, but a non-numeric string throws NumberFormatException. A null
                // or absent key falls back to the same position as the no-argument constructor.
                defaultLatitude = if (!locationObject.isNull("latitude")) locationObject.getString("latitude").toDouble() else 48.85341
                defaultLongitude = if (!locationObject.isNull("longitude")) locationObject.getString("longitude").toDouble() else 2.3488
            } else {
                defaultLatitude = 48.85341
                defaultLongitude = 2.3488
            }

            reportsLabel = jsonObject.optString("reports_label")
            userMail = jsonObject.optString("user_mail")
            userPhone = jsonObject.optString("user_phone")
            // Only the exact value 1 sets a flag. For example, a value of 2 or a missing key (read
            // as 0) gives false, unlike the no-argument constructor, which sets true.
            userMailIsRequired = jsonObject.optInt("user_mail_is_required") == 1
            userPhoneIsRequired = jsonObject.optInt("user_phone_is_required") == 1
            userPhotosIsRequired = jsonObject.optInt("user_photos_is_required") == 1
            userGeolocationIsRequired = jsonObject.optInt("user_geolocation_is_required") == 1
            informationTitle = jsonObject.getStringOrEmpty("information_title")
            informationContent = jsonObject.getStringOrEmpty("information_content")
        }
    }

    class Category {
        val id: Int
        val title: String

        constructor(jsonObject: JSONObject) {
            id = jsonObject.optInt("id")
            title = jsonObject.optString("title")
        }

        // Local category without a server id
        private constructor(title: String) {
            // Int.MIN_VALUE sets local categories apart from server ones, including a server
            // category lacking "id", which reads as 0.
            id = Int.MIN_VALUE
            this.title = title
        }

        companion object {
            /**
             * The only way to build a local category, since that constructor is private.
             */
            fun createDefaultCategory(title: String): Category {
                return Category(title)
            }
        }
    }

}
