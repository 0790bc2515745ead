/*
 * Classifies a wiki information entry. create maps eight exact lowercase strings to their values,
 * and any other text becomes NOT_DEFINED.
 */
package imagina.imaginaconnect.models.entities.module.wiki

enum class WikiInformationType {

    NOT_DEFINED,
    ADDRESS,
    MAIL,
    WEB,
    FACEBOOK,
    TWITTER,
    LINKEDIN,
    INSTAGRAM,
    PHONE;

    companion object {
        fun create (value: String): WikiInformationType {
            // Matching is case-sensitive, so "Phone" gives NOT_DEFINED while "phone" gives PHONE.
            return when (value) {
                "address" -> ADDRESS
                "twitter" -> TWITTER
                "web" -> WEB
                "mail" -> MAIL
                "instagram" -> INSTAGRAM
                "phone" -> PHONE
                "facebook" -> FACEBOOK
                "linkedin" -> LINKEDIN
                else -> NOT_DEFINED
            }
        }
    }

}
