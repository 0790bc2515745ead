package imagina.imaginaconnect.models.entities.module.registration

import imagina.imaginaconnect.ui.module.registration.adapter.RegistrationFormAdapter

import org.json.JSONObject

/**
 * Class that contains all the information regarding the buyer registration.
 */
data class BuyerInformation(
        var address: String = "", //Default value for ""
        var city: String = "", //Default value for ""
        var corporateName: String = "", //Default value for ""
        var country: Int = 0, //Default value for 0
        var countryProposals: List<RegistrationCountry> = arrayListOf(), //Default value for an empty arraylist
        var email: String = "", //Default value for ""
        var phone: String = "", //Default value for ""
        var phoneCode: Int = 0, //Default value for 0
        var firstName: String = "", //Default value for ""
        var lastName: String = "", //Default value for ""
        var postalCode: String = "", //Default value for ""
        var corporateId: String = "", //Default value for ""
        var isValidated: Boolean = false, //Default value for false
        var countrySelected: String = "" //Default value for ""
) : RegistrationFormAdapter.BuyerInformationType {

    companion object {

        /**
         * isValidated and countrySelected are never read from the JSON, so they keep false and "".
         * Numeric strings are coerced: "phone_code": "33" gives 33, while "abc" or a missing key
         * gives 0.
         */
        fun createFromJson(jsonObject: JSONObject): BuyerInformation {

            // Stays empty when "country_proposals" is missing or not an array; otherwise the order
            // follows the JSON array.
            val countryProposals = arrayListOf<RegistrationCountry>()

            //Iterate the countryProposals array to parse all country options and add it to the list
            jsonObject.optJSONArray("country_proposals")?.let { countryProposalsJson ->
                for (i in 0.until(countryProposalsJson.length())) {
                    // A non-object element gives null here, and that null is passed on to
                    // createFromJson unchanged.
                    val registrationCountryJson = countryProposalsJson.optJSONObject(i)
                    countryProposals.add(RegistrationCountry.createFromJson(registrationCountryJson))
                }
            }

            //Create a BuyerInformation object with all the data obtained from the function.
            return BuyerInformation(
                    address = jsonObject.optString("address"), //If the JSON does not contain "address", we shall use the default value ""
                    city = jsonObject.optString("city"), //If the JSON does not contain "city", we shall use the default value ""
                    corporateName = jsonObject.optString("corporate_name"), //If the JSON does not contain "corporate_name", we shall use the default value ""
                    country = jsonObject.optInt("country"), //If the JSON does not contain "country", we shall use the default value 0
                    countryProposals = countryProposals, //We previously populated this list with all the country options
                    email = jsonObject.optString("email"), //If the JSON does not contain "email", we shall use the default value ""
                    phone = jsonObject.optString("phone"), //If the JSON does not contain "phone", we shall use the default value ""
                    phoneCode = jsonObject.optInt("phone_code"), //If the JSON does not contain "phone_code", we shall use the default value 0
                    firstName = jsonObject.optString("first_name"), //If the JSON does not contain "first_name", we shall use the default value ""
                    lastName = jsonObject.optString("last_name"), //If the JSON does not contain "last_name", we shall use the default value ""
                    postalCode = jsonObject.optString("postal_code"), //If the JSON does not contain "postal_code", we shall use the default value ""
                    corporateId = jsonObject.optString("corporate_id") //If the JSON does not contain "corporate_id", we shall use the default value ""
            )
        }

    }

}
