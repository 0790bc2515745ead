package imagina.imaginaconnect.models.entities.content_type

import imagina.imaginaconnect.controllers.adapter.content_type.RegistrationAdapter
import imagina.imaginaconnect.ressources.getStringOrEmpty
import org.json.JSONObject

data class RegistrationTicket(
    val id: Int,
    val title: String,
    val content: String,
    val code: String,
    val limit: Int,
    val availableLabel: String,
    var count: Int = 0,
    var enteredCode: String? = null,
    var isValid: Boolean = true,
    var canSelectMore: Boolean = true
) : RegistrationAdapter.RegistrationItemType {

    //Check if the ticket need a validation code
    fun hasValidationCode(): Boolean {
        return !this.code.isBlank() && this.code != "0"
    }

    //Check if the code entered by the user is correct
    fun isValidCode(): Boolean {
        return !this.code.isBlank() && this.enteredCode == this.code
    }

    //Check if it is necessary to perform validation and is it valid
    fun performValidation(): Boolean {
        return this.hasValidationCode() && this.isValidCode() || !this.hasValidationCode()
    }

    override fun getType(): Int = 1

    companion object {
        fun createFromJson(
            jsonObject: JSONObject
        ): RegistrationTicket {
            return RegistrationTicket(
                jsonObject.optInt("id"),
                jsonObject.getStringOrEmpty("title"),
                jsonObject.getStringOrEmpty("content"),
                jsonObject.optString("code"),
                jsonObject.optInt("limit"),
                jsonObject.optString("available_label")
            )
        }
    }
}
