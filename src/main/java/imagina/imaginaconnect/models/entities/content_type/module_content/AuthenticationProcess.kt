/*
 * Models an authentication step that is read from a JSON payload and passed between Android
 * components as a Parcelable. The companion createFromJson reads the outer fields and passes the
 * nested "configurations" object to Configurations.createFromJson. writeToParcel writes the outer
 * fields first, then lets Configurations append its own fields to the same Parcel, so CREATOR must
 * read them back in exactly that order.
 */
package imagina.imaginaconnect.models.entities.content_type.module_content

import android.os.Parcel
import android.os.Parcelable
import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty
import imagina.imaginaconnect.ressources.getStringOrNull
import org.json.JSONObject

/**
 * @property id l'id de l'objet
 */
data class AuthenticationProcess(
    val id: Int,
    val isAuthentificated: Boolean,
    val type: AuthenticationType,
    val configurations: Configurations
) : Parcelable {
    data class Configurations(
        val title: String,
        val label1: String,
        val label2: String,
        val label3: String,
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
        }

        companion object {
            /**
             * Matching is exact and case-sensitive, and a missing key arrives as "" from
             * optString, so "connection" gives CONNECTION while "" or "Connection" give UNKNOWN.
             */
            private fun getMode(mode: String) = when (mode) {
                "email_validation" -> Mode.EMAIL_VALIDATION
                "connection" -> Mode.CONNECTION
                "unreferenced" -> Mode.UNREFERENCED
                else -> Mode.UNKNOWN
            }

            /**
             * Missing title or label keys become empty strings, and a missing module_id becomes 0,
             * so even an empty JSONObject produces an object.
             */
            fun createFromJson(jsonObject: JSONObject) =
                Configurations(
                    jsonObject.optString("title"),
                    jsonObject.optString("label1"),
                    jsonObject.optString("label2"),
                    jsonObject.optString("label3"),
                    jsonObject.getStringOrNull("button_label"),
                    jsonObject.getStringOrNull("image"),
                    getMode(jsonObject.optString("mode")),
                    jsonObject.optInt("module_id")
                )

            @JvmField
            val CREATOR: Parcelable.Creator<Configurations> =
                object : Parcelable.Creator<Configurations> {
                    // Fields are read in the order writeToParcel writes them. The four labels use
                    // !!, so reading a null string throws, and Mode.valueOf expects the enum name
                    // that was written.
                    override fun createFromParcel(parcel: Parcel): Configurations =
                        Configurations(
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readString()!!,
                            parcel.readString(),
                            parcel.readString(),
                            Mode.valueOf(parcel.readString()!!),
                            parcel.readInt()
                        )


                    override fun newArray(size: Int): Array<Configurations?> =
                        arrayOfNulls(size)
                }
        }

        override fun describeContents(): Int = 0

        /**
         * buttonLabel and image may be null. mode is written by name, so its ordinal never enters
         * the parcel.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.run {
                writeString(title)
                writeString(label1)
                writeString(label2)
                writeString(label3)
                writeString(buttonLabel)
                writeString(image)
                writeString(mode.name)
                writeInt(moduleId)
            }
        }
    }

    enum class AuthenticationType {
        EMAIL_VALIDATION,
        UNKNOWN;

        /**
         * Returns the JSON spelling only for EMAIL_VALIDATION. Parceling uses name instead,
         * because valueOf would reject "email_validation".
         */
        override fun toString(): String  = when (this) {
            EMAIL_VALIDATION -> "email_validation"
            else -> super.toString()
        }
    }

    companion object {
        /**
         * Only an is_authentificated value of exactly 1 counts as true, so 0, 2 or a missing key
         * give false.
         */
        @JvmStatic
        fun createFromJson(jsonObject: JSONObject) =
            AuthenticationProcess(
                jsonObject.optInt("id"),
                jsonObject.optInt("is_authentificated") == 1,
                getTypeFromString(jsonObject.optString("type")),
                Configurations.createFromJson(jsonObject.getJSONObjectOrEmpty("configurations"))
            )

        private fun getTypeFromString(type: String) =
            if (type == "email_validation") AuthenticationType.EMAIL_VALIDATION else AuthenticationType.UNKNOWN

        @JvmField
        val CREATOR: Parcelable.Creator<AuthenticationProcess> =
            object : Parcelable.Creator<AuthenticationProcess> {
                // After the id, the 0/1 flag and the type name, the nested CREATOR continues
                // reading the Configurations fields from the current Parcel position.
                override fun createFromParcel(parcel: Parcel): AuthenticationProcess =
                    AuthenticationProcess(
                        parcel.readInt(),
                        parcel.readInt() != 0,
                        AuthenticationType.valueOf(parcel.readString()!!),
                        Configurations.CREATOR.createFromParcel(parcel)
                    )

                override fun newArray(size: Int): Array<AuthenticationProcess?> =
                    arrayOfNulls(size)
            }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.run {
            writeInt(id)
            writeInt(if (isAuthentificated) 1 else 0)
            writeString(type.name)
            // Inside run, this is the Parcel, so the nested fields follow the outer ones in a
            // single stream.
            configurations.writeToParcel(this, flags)
        }
    }
}
