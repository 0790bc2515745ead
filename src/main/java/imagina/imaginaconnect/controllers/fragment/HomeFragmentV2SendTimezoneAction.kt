/*
 * Each invocation sends the ID of the device's default time zone to the fragment.
 */
package imagina.imaginaconnect.controllers.fragment

import imagina.imaginaconnect.ressources.getDefaultDeviceTimeZone

internal class HomeFragmentV2SendTimezoneAction(
    private val fragment: HomeFragmentV2,
) : () -> Unit {

    override fun invoke() {
        fragment.sendTimezone(getDefaultDeviceTimeZone().id)
    }
}
