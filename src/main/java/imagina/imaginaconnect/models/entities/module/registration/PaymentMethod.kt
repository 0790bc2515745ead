/*
 * Models three registration payment options, each fixing its own identifier string while the
 * display flag and icon link come from JSON. The companion factory reads those two fields once and
 * builds whichever kind the type argument names.
 */
package imagina.imaginaconnect.models.entities.module.registration

import org.json.JSONObject

sealed class PaymentMethod(val display: Boolean, val iconLink: String, val identifier: String) {
    class CheckPayment(display: Boolean, iconLink: String): PaymentMethod(display, iconLink, "check")
    class TransferPayment(display: Boolean, iconLink: String): PaymentMethod(display, iconLink, "transfer")
    class CreditCardPayment(display: Boolean, iconLink: String): PaymentMethod(display, iconLink, "credit_card")

    companion object {
        // Builds the subtype requested by T from the JSON fields
        inline fun <reified T: PaymentMethod> create(jsonObject: JSONObject): T {
            val display = jsonObject.optInt("display") == 1
            val iconLink = jsonObject.optString("icon_link")
            // Reified T lets the class be compared at runtime, and asking for the base
            // PaymentMethod itself reaches the throwing branch.
            return when(T::class) {
                CheckPayment::class -> CheckPayment(display, iconLink)
                TransferPayment::class -> TransferPayment(display, iconLink)
                CreditCardPayment::class -> CreditCardPayment(display, iconLink)
                else -> throw IllegalStateException("Unknown payment method for ${T::class.java}")
            } as T
        }
    }
}
