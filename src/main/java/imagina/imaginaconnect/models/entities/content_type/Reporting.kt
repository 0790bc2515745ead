/*
 * Builds a reporting screen model from a JSON object. The model holds a list of reports and one
 * configurations block with categories, fallback map coordinates, contact fields, flags for
 * required inputs and an information text. The Reporting init reads the "reports" array into
 * Report objects first. It then reads the "configurations" object into Configurations, or uses the
 * no-argument Configurations when that object is absent. Report is the only Parcelable type here,
 * so single reports can be passed between Android components.
 */
package imagina.imaginaconnect.models.entities.content_type

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.ressources.getStringOrEmpty
import org.json.JSONObject

class Reporting(jsonObject: JSONObject) {
    val reports = mutableListOf<Report>()
    val configurations: Configurations

    class Category {
        val id: Int
        val title: String

        private constructor(id: Int, title: String) {
            this.id = id
            this.title = title
        }

        constructor(jsonObject: JSONObject) : this(
            id = jsonObject.optInt("id"),
            title = jsonObject.optString("title")
        )

        companion object {
            // Category not coming from the json, marked with a sentinel id
            fun createDefaultCategory(title: String): Category {
                // The JSON constructor reads a missing or non-integer id as 0, so this sentinel
                // only matches a JSON category whose id is exactly Integer.MIN_VALUE.
                return Category(id = Integer.MIN_VALUE, title = title)
            }
        }
    }

    init {
        // A missing "reports" array leaves the list empty. An element that is not a JSON object
        // makes getJSONObject throw, which aborts the whole Reporting construction.
        jsonObject.optJSONArray("reports")?.let { array ->
            for (i in 0..<array.length()) {
                val jsonObject = array.getJSONObject(i)
                reports.add(Report(jsonObject))
            }
        }
        // Without a "configurations" object, every required flag ends up true. If the object is
        // present but lacks those keys, the flags are false, because the JSON constructor compares
        // optInt (0 when missing) to 1.
        configurations = jsonObject.optJSONObject("configurations")?.let {
            Configurations(it)
        }?:Configurations()
    }

    class Configurations {
        val categories = mutableListOf<Category>()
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
         * Fallback used when the JSON has no configurations block: empty strings, no categories,
         * the same fallback coordinates the JSON constructor uses, and every input required.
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
            // Get categories list
            jsonObject.optJSONArray("categories")?.let { array ->
                for (i in 0..<array.length()) {
                    val categoryJson = array.getJSONObject(i)
                    categories.add(Category(categoryJson))
                }
            }

            // Get default lat & lng
            val defaultLocation = jsonObject.optJSONObject("default_location")
            if (defaultLocation != null) {
                defaultLatitude = if (defaultLocation.isNull("latitude")) {
                    48.85341
                } else {
                    defaultLocation.getString("latitude").toDouble()
                }
                defaultLongitude = if (defaultLocation.isNull("longitude")) {
                    2.3488
                } else {
                    defaultLocation.getString("longitude").toDouble()
                }
            }
            else {
                defaultLatitude = 48.85341
                defaultLongitude = 2.3488
            }

            // Get fields from json
            reportsLabel = jsonObject.optString("reports_label")
            userMail = jsonObject.optString("user_mail")
            userPhone = jsonObject.optString("user_phone")
            // Only a value that optInt reads as exactly 1 sets a flag; 0, 2 or a missing key all
            // give false.
            userMailIsRequired = jsonObject.optInt("user_mail_is_required") == 1
            userPhoneIsRequired = jsonObject.optInt("user_phone_is_required") == 1
            userPhotosIsRequired = jsonObject.optInt("user_photos_is_required") == 1
            userGeolocationIsRequired = jsonObject.optInt("user_geolocation_is_required") == 1
            informationTitle = jsonObject.getStringOrEmpty("information_title")
            informationContent = jsonObject.getStringOrEmpty("information_content")
        }
    }

    class Report : Parcelable {

        val id: Int
        val status: String?
        val description: String?
        val category: String?
        val address: String?

        private constructor(id: Int, status: String?, description: String?, category: String?, address: String?) {
            this.id = id
            this.status = status
            this.description = description
            this.category = category
            this.address = address
        }

        /**
         * A missing or non-integer id gives 0. address stays null when missing or JSON null,
         * unlike the optString fields.
         */
        constructor(jsonObject: JSONObject): this(
            id = jsonObject.optInt("id"),
            status = jsonObject.optString("status"),
            description = jsonObject.optString("description"),
            category = jsonObject.optString("category"),
            address = if (!jsonObject.isNull("address")) jsonObject.getString("address") else null
        )

        /**
         * Reads in the order writeToParcel writes: id, then status, description, category and
         * address. Changing one side alone shifts every later field. readString may return null,
         * which the nullable fields accept.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(status)
            parcel.writeString(description)
            parcel.writeString(category)
            parcel.writeString(address)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR makes Kotlin emit a static CREATOR field on Report. The
         * Parcelable machinery looks up that field to rebuild instances through the parcel
         * constructor.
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
}
