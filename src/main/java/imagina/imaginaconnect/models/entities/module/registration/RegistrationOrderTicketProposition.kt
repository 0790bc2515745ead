/*
 * Builds the selectable propositions of a ticket form question, either from a JSON object or as a
 * default entry that has only a title. Both paths pass every value straight to
 * BaseFormProposition.
 */
package imagina.imaginaconnect.models.entities.module.registration

import imagina.imaginaconnect.ressources.utils.form.BaseFormProposition
import org.json.JSONObject

class RegistrationOrderTicketProposition(
        id: Int,

        title: String,

        isAvailable: Boolean,

        isChargeable: Boolean,

        price: Double,

        optionsCount: Int,
        originalCount: Int

): BaseFormProposition(
        id,
        title,
        isAvailable,
        isChargeable,
        price,
        optionsCount,
        originalCount
){
    companion object {

        /**
         * The flags are true only for exactly 1, so 0, 2 or a missing key give false. A missing
         * price gives optDouble's NaN. Both counts read "options_count", so they start equal, for
         * example 5 and 5, or -1 and -1 when the key is absent.
         */
        fun createFromJson(jsonObject: JSONObject): RegistrationOrderTicketProposition {
            return RegistrationOrderTicketProposition(
                    id = jsonObject.optInt("id"),
                    title = jsonObject.optString("title"),
                    isAvailable = jsonObject.optInt("is_available") == 1,
                    isChargeable = jsonObject.optInt("chargeable") == 1,
                    price = jsonObject.optDouble("price"),
                    optionsCount = jsonObject.optInt("options_count", -1),
                    originalCount = jsonObject.optInt("options_count", -1)
            )
        }

        /**
         * Gives an available, free entry with id -1 and both counts at -1, the same counts as a
         * JSON proposition without "options_count".
         */
        fun createDefault(title: String): RegistrationOrderTicketProposition {
            return RegistrationOrderTicketProposition(
                    id = -1,
                    title = title,
                    isAvailable = true,
                    isChargeable = false,
                    price = 0.0,
                    optionsCount = -1,
                    originalCount = -1
            )
        }
    }
}
