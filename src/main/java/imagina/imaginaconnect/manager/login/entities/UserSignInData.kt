/*
 * Carries the email and password entered for an email sign-in.
 */
package imagina.imaginaconnect.manager.login.entities

data class UserSignInData(val mail: String, val password: String)
