/*
 * Parses a payment transaction outcome from a JSON object into an immutable result through the
 * companion factory.
 */
package imagina.imaginaconnect.ui.module.registration

import org.json.JSONObject

data class PaymentTransactionResult(
    val orderFail: Boolean,
    val errorMessage: String,
    val remainingAttempts: Int,
    val nextStepId: Long
) {
    companion object {
        /**
         * Absent keys give false, an empty message and -1 for attempts and step id; order_fail
         * counts as a failure only when it is exactly 1, so 2 gives false.
         */
        fun create(jsonObject: JSONObject): PaymentTransactionResult =
            PaymentTransactionResult(
                orderFail = jsonObject.optInt("order_fail") == 1,
                errorMessage = jsonObject.optString("error_message"),
                remainingAttempts = jsonObject.optInt("remaining_attempts", -1),
                nextStepId = jsonObject.optLong("next_step_id", -1)
            )
    }
}
