/*
 * Holds the payment instructions for three payment methods (credit card, check and bank transfer)
 * as a sealed hierarchy, so a `when` over a result can cover every case without an else. Each
 * variant is built by its own companion factory from a JSONObject. The caller must already know
 * which method the JSON describes, because nothing here inspects the data to pick a variant. Keys
 * are read leniently, so a missing key gives an empty string instead of an error.
 */
package imagina.imaginaconnect.models.entities.module.registration

import org.json.JSONObject

sealed class PaymentMethodResultV2 {
    data class CreditCard(
        val currency: String,
        val display: Boolean,
        val paymentProvider: String,
        val totalPrice: String,
        val url: String
    ) : PaymentMethodResultV2()

    data class Check(
        val address: String,
        val checkOrder: String,
        val currency: String,
        val dateLimit: String,
        val display: Boolean,
        val totalPrice: String
    ) : PaymentMethodResultV2()

    data class Transfer(
        val currency: String,
        val dateLimit: String,
        val display: Boolean,
        val totalPrice: String,
        val transferPrefix: String,
        val transferRib: String,
        val transferRibExt: String
    ) : PaymentMethodResultV2()

    companion object {
        /**
         * `display` is true only when the value is exactly 1. A missing or non-numeric value gives
         * optInt's default of 0, and 2 also gives false. Amounts stay as the raw strings received.
         */
        fun createCreditCard(jsonObject: JSONObject): CreditCard {
            return CreditCard(
                currency = jsonObject.optString("currency"),
                display = jsonObject.optInt("display") == 1,
                paymentProvider = jsonObject.optString("payment_provider"),
                totalPrice = jsonObject.optString("total_price"),
                url = jsonObject.optString("url")
            )
        }

        /**
         * Reads keys the same lenient way as createCreditCard. `date_limit` and `check_order` are
         * copied as text, with no parsing or format check.
         */
        fun createCheck(jsonObject: JSONObject): Check {
            return Check(
                address = jsonObject.optString("address"),
                checkOrder = jsonObject.optString("check_order"),
                currency = jsonObject.optString("currency"),
                dateLimit = jsonObject.optString("date_limit"),
                display = jsonObject.optInt("display") == 1,
                totalPrice = jsonObject.optString("total_price")
            )
        }

        /**
         * Absent transfer fields become empty strings, so a Transfer is built even when the bank
         * details are missing.
         */
        fun createTransfer(jsonObject: JSONObject): Transfer {
            return Transfer(
                currency = jsonObject.optString("currency"),
                dateLimit = jsonObject.optString("date_limit"),
                display = jsonObject.optInt("display") == 1,
                totalPrice = jsonObject.optString("total_price"),
                transferPrefix = jsonObject.optString("transfer_prefix"),
                transferRib = jsonObject.optString("transfer_rib"),
                transferRibExt = jsonObject.optString("transfer_rib_ext")
            )
        }
    }
}
