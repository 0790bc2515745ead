/*
 * Builds authentication-process records from JSON and passes them between Android components as
 * Parcelables. The outer createFromJson reads the top-level fields and hands the "configurations"
 * object to Configurations.createFromJson, mapping mode and type strings to enum values. Parceling
 * writes the outer fields and then the nested Configurations fields inline into the same Parcel.
 * Reading consumes them in exactly that order, so any field added or reordered must change the
 * write method and the private constructor together.
 */
package imagina.imaginaconnect.models.entities.authentication_process

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.getStringOrNull
import org.json.JSONObject

data class AuthenticationProcess(
    val id: Int,
    val isAuthentificated: Boolean,
    val type: AuthenticationType,
    val configurations: Configurations
) : Parcelable {

    enum class AuthenticationType {
        EMAIL_VALIDATION,
        UNKNOWN
        ;

        /**
         * Only EMAIL_VALIDATION gets the lowercase JSON spelling here. Parceling uses name
         * instead, because valueOf would reject "email_validation".
         */
        override fun toString(): String {
            return when (this) {
                EMAIL_VALIDATION -> "email_validation"
                else -> super.toString()
            }
        }
    }

    data class Configurations(
        val title: String,
        val label1: String,
        val label2: String,
        val label3: String,
        val labelCustom: String,
        val buttonLabel: String?,
        val image: String?,
        val mode: Mode,
        val moduleId: Int
    ) : Parcelable {

        enum class Mode {
            EMAIL_VALIDATION,
            CONNECTION,
            UNREFERENCED,
            UNKNOWN
            ;
        }

        companion object {
            /**
             * optString gives an empty string and optInt gives 0 when a key is absent, so the
             * non-null label fields are always set.
             */
            fun createFromJson(jsonObject: JSONObject): Configurations {
                val title = jsonObject.optString("title")
                val label1 = jsonObject.optString("label1")
                val label2 = jsonObject.optString("label2")
                val label3 = jsonObject.optString("label3")
                val labelCustom = jsonObject.optString("label_custom")
                val buttonLabel = jsonObject.getStringOrNull("button_label")
                val image = jsonObject.getStringOrNull("image")
                val mode = getMode(jsonObject.optString("mode"))
                val moduleId = jsonObject.optInt("module_id")

                return Configurations(
                    title,
                    label1,
                    label2,
                    label3,
                    labelCustom,
                    buttonLabel,
                    image,
                    mode,
                    moduleId
                )
            }

            /**
             * Matching is exact and case-sensitive: "connection" gives CONNECTION, while
             * "Connection" or "" gives UNKNOWN.
             */
            private fun getMode(mode: String): Mode {
                return when (mode) {
                    "connection" -> Mode.CONNECTION
                    "email_validation" -> Mode.EMAIL_VALIDATION
                    "unreferenced" -> Mode.UNREFERENCED
                    else -> Mode.UNKNOWN
                }
            }

            @JvmField
            val CREATOR = object : Parcelable.Creator<Configurations> {
                override fun createFromParcel(parcel: Parcel): Configurations {
                    return Configurations(parcel)
                }

                override fun newArray(size: Int): Array<Configurations?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Reads must match writeToParcel one for one. The five labels and the mode name are never
         * written as null, so the !! holds for parcels from this class, while buttonLabel and
         * image may come back null.
         */
        private constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString(),
            Mode.valueOf(parcel.readString()!!),
            parcel.readInt()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(label1)
            parcel.writeString(label2)
            parcel.writeString(label3)
            parcel.writeString(labelCustom)
            parcel.writeString(buttonLabel)
            parcel.writeString(image)
            // Writes name rather than any display string so that Mode.valueOf on the read side
            // finds the constant.
            parcel.writeString(mode.name)
            parcel.writeInt(moduleId)
        }

        override fun describeContents(): Int {
            return 0
        }

    }

    companion object {
        @JvmStatic
        fun createFromJson(jsonObject: JSONObject): AuthenticationProcess {
            val id = jsonObject.optInt("id")
            // Only the value 1 counts as authenticated. A missing key (0) or a value such as 2
            // gives false.
            val isAuthentificated = jsonObject.optInt("is_authentificated") == 1
            val type = getTypeFromString(jsonObject.optString("type"))
            val configurations = Configurations.createFromJson(jsonObject.getJSONObjectOrEmpty("configurations"))
            return AuthenticationProcess(id, isAuthentificated, type, configurations)
        }

        /**
         * Only the exact string "email_validation" matches; any other value, including an empty
         * one, becomes UNKNOWN.
         */
        private fun getTypeFromString(type: String): AuthenticationType =
            if (type == "email_validation") AuthenticationType.EMAIL_VALIDATION else AuthenticationType.UNKNOWN

        @JvmField
        val CREATOR = object : Parcelable.Creator<AuthenticationProcess> {
            override fun createFromParcel(parcel: Parcel): AuthenticationProcess {
                return AuthenticationProcess(parcel)
            }

            override fun newArray(size: Int): Array<AuthenticationProcess?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Configurations.CREATOR reads from the current Parcel position, which is directly after the
     * type string, matching the inline nested write.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt() != 0,
        AuthenticationType.valueOf(parcel.readString()!!),
        Configurations.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // The flag is stored as an int because the constructor reads it back with != 0.
        parcel.writeInt(if (isAuthentificated) 1 else 0)
        parcel.writeString(type.name)
        // The nested fields are written inline with no length or marker, so they must come last to
        // line up with the constructor's final read.
        configurations.writeToParcel(parcel, flags)
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }
}
