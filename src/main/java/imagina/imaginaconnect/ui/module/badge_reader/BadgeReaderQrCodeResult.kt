/*
 * Holds the reply to a scanned QR code, built from a JSON object.
 */
package imagina.imaginaconnect.ui.module.badge_reader

import org.json.JSONObject

internal data class BadgeReaderQrCodeResult(
    val participantExist: Boolean,
    val message: String,
    val contactId: Long,
    val contactExist: Boolean
) {
    companion object {
        /**
         * Missing keys never throw: flags are true only for the value 1, the message defaults to
         * an empty string and the id to 0.
         */
        public fun create(jsonObject: JSONObject): BadgeReaderQrCodeResult {
            return BadgeReaderQrCodeResult(
                participantExist = jsonObject.optInt("participant_exist") == 1,
                message = jsonObject.optString("message"),
                contactId = jsonObject.optLong("contact_id"),
                contactExist = jsonObject.optInt("contact_exist") == 1
            )
        }
    }
}
