/*
 * Supplies a response callback that receives a JSONObject and does nothing with it.
 */
package imagina.imaginaconnect.ui.location

import org.json.JSONObject

private object LocationFragmentV2FollowLocationCallback : (JSONObject) -> Unit {
    override fun invoke(response: JSONObject) {
        // The response is ignored
    }
}
