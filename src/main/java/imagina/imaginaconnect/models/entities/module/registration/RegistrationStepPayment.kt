/*
 * Builds a payment step from JSON that holds three fixed payment methods and a settings block,
 * then reports which methods are shown. create reads "check", "credit_card" and "transfer" through
 * getJSONObjectOrEmpty and marks a method displayed only when its "display" is 1. It passes
 * "configurations" to RegistrationStepPaymentConfigurations.create. availablePaymentsCount and
 * availablePaymentsMethod apply the same display checks, so the count equals the list size.
 */
package imagina.imaginaconnect.models.entities.module.registration

import imagina.imaginaconnect.ressources.getJSONObjectOrEmpty

import org.json.JSONObject

/**
 * selectedMethod is a constructor property of a data class, so setting it changes this instance's
 * equals and hashCode.
 */
data class RegistrationStepPayment(
    val checkPayment: PaymentMethod.CheckPayment,
    val creditCardPayment: PaymentMethod.CreditCardPayment,
    val transferPayment: PaymentMethod.TransferPayment,
    val configurations: RegistrationStepPaymentConfigurations,
    var selectedMethod: PaymentMethodResultV2? = null
) {

    companion object {
        /**
         * selectedMethod is not passed here, so it is null on every instance this builds.
         */
        fun create(jsonObject: JSONObject): RegistrationStepPayment {
            val checkMethod = jsonObject.getJSONObjectOrEmpty("check").let {
                PaymentMethod.CheckPayment(
                    display = it.optInt("display") == 1,
                    iconLink = it.optString("icon_link")
                )
            }

            val creditCardMethod = jsonObject.getJSONObjectOrEmpty("credit_card").let {
                PaymentMethod.CreditCardPayment(
                    display = it.optInt("display") == 1,
                    iconLink = it.optString("icon_link")
                )
            }

            val transferMethod = jsonObject.getJSONObjectOrEmpty("transfer").let {
                PaymentMethod.TransferPayment(
                    display = it.optInt("display") == 1,
                    iconLink = it.optString("icon_link")
                )
            }

            val configurations = jsonObject.getJSONObjectOrEmpty("configurations").let {
                RegistrationStepPaymentConfigurations.create(it)
            }

            return RegistrationStepPayment(
                checkPayment = checkMethod,
                creditCardPayment = creditCardMethod,
                transferPayment = transferMethod,
                configurations = configurations
            )
        }
    }

    /**
     * For example, with check and transfer displayed and credit card hidden, this returns 2.
     */
    fun availablePaymentsCount(): Int {
        var count = 0
        if (checkPayment.display) count += 1
        if (creditCardPayment.display) count += 1
        if (transferPayment.display) count += 1

        return count
    }

    /**
     * The list is rebuilt on each access, always in the order check, credit card, transfer. If
     * only credit card and transfer are displayed, it yields creditCardPayment then
     * transferPayment.
     */
    val availablePaymentsMethod: List<PaymentMethod>
        get() {
            val result = arrayListOf<PaymentMethod>()
            if (checkPayment.display) result.add(checkPayment)
            if (creditCardPayment.display) result.add(creditCardPayment)
            if (transferPayment.display) result.add(transferPayment)

            return result
        }
}
