/*
 * Callback contract for LinkedIn login outcomes, given as state code and user id.
 */
package imagina.imaginaconnect.controllers.fragment.authentication

interface LinkedInResultReceiver {
	fun onResultReceived(state: Int, userId: Int)
}
