/*
 * Carries the email, password and names entered for account sign-up.
 */
package imagina.imaginaconnect.manager.login.entities

data class UserSignUpData(val mail: String, val password: String, val firstName: String, val lastName: String)
