/*
 * Holds one extra condition on a registration order, parsed together with the order price so that
 * a percentage price becomes an amount once, at parse time. createFromJson reads price and
 * price_type first, computes numericPrice, and then reads the remaining plain fields. checked and
 * numericPrice are vars and can change after parsing.
 */
package imagina.imaginaconnect.models.entities.module.registration

import java.math.BigDecimal
import java.math.RoundingMode
import org.json.JSONObject

data class RegistrationAdditionalCondition(
    val id: Int = 0,
    val conditionType: String = "",
    val content: String = "",
    val price: Double = 0.0,
    val priceType: Int = 0,
    val required: Int = 0,
    var checked: Int = 0,
    var numericPrice: Double = 0.0
) {
    companion object {
        fun createFromJson(jsonObject: JSONObject, orderPrice: Double): RegistrationAdditionalCondition {
            val priceType = jsonObject.optInt("price_type")
            val price = jsonObject.optDouble("price")

            // price_type 1: price is a percentage of the order price
            val numericPrice = if (priceType == 1 && orderPrice > 0) {
                // Example: orderPrice 80.0 and price 12.5 give 10.0. Going through the double's
                // string keeps BigDecimal on the printed decimal rather than the exact binary
                // value. HALF_EVEN then rounds to two decimals, so 2.125 becomes 2.12 and 2.135
                // becomes 2.14.
                var converted = orderPrice * price / 100
                val bigDecimal = BigDecimal(converted.toString())
                converted = bigDecimal.setScale(2, RoundingMode.HALF_EVEN).toDouble()
                converted
            } else {
                // Any other price_type, or an order price of 0 or less, leaves numericPrice at
                // 0.0, while price is still stored as read.
                0.0
            }

            val id = jsonObject.optInt("id")
            val conditionType = jsonObject.optString("condition_type")
            val content = jsonObject.optString("content")
            val required = jsonObject.optInt("required")
            val checked = jsonObject.optInt("checked")

            return RegistrationAdditionalCondition(
                id = id,
                conditionType = conditionType,
                content = content,
                price = price,
                priceType = priceType,
                required = required,
                checked = checked,
                numericPrice = numericPrice
            )
        }
    }
}
