/*
 * Forwards each LocationInformation it receives to the fragment's
 * performLocationInformationAction, so the fragment can be passed wherever an information callback
 * is expected.
 */
package imagina.imaginaconnect.ui.location

import imagina.imaginaconnect.models.entities.location.LocationInformation

private class LocationFragmentV2InformationAction(private val fragment: LocationFragmentV2) :
    (LocationInformation) -> Unit {
    override fun invoke(information: LocationInformation) {
        fragment.performLocationInformationAction(information)
    }
}
