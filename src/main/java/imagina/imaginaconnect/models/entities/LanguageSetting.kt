/*
 * Parcelable language option built from JSON.
 */
package imagina.imaginaconnect.models.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

@Parcelize
data class LanguageSetting(
    val title: String,
    val value: String,
    val isSelected: Boolean
) : Parcelable {

    companion object {
        /**
         * Missing title or value keys become empty strings; only an is_selected value of exactly 1
         * marks the option selected.
         */
        @JvmStatic
        fun createFromJson(jsonObject: JSONObject) = LanguageSetting(
            jsonObject.optString("title"),
            jsonObject.optString("value"),
            jsonObject.optInt("is_selected") == 1
        )
    }
}
