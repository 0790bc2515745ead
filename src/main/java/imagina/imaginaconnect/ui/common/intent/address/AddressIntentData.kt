/*
 * Carries a map destination: coordinates default to 0.0, and the address is optional.
 */
package imagina.imaginaconnect.ui.common.intent.address

import imagina.imaginaconnect.ui.common.intent.IntentData

data class AddressIntentData(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val address: String? = null,
) : IntentData()
