/*
 * Builds a user validation message from JSON, turning integer flags into booleans.
 */
package imagina.imaginaconnect.models.entities.home

import org.json.JSONObject

data class UserValidateMessage (
  val display: Boolean,
  val email: String,
  val displaySendEmailButton: Boolean
) {
  companion object {
    fun create(jsonObject: JSONObject): UserValidateMessage {
      // Only an exact 1 gives true; a missing key reads as 0, so false.
      val display = jsonObject.optInt("display") == 1
      val email = jsonObject.optString("email")
      val displaySendEmailButton = jsonObject.optInt("display_send_email_button") == 1

      return UserValidateMessage(display, email, displaySendEmailButton)
    }
  }
}
