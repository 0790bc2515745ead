/*
 * Each invocation sends the language of the device's default locale to the fragment.
 */
package imagina.imaginaconnect.controllers.fragment

import imagina.imaginaconnect.ressources.getDefaultDeviceLanguage

internal class HomeFragmentV2SendLanguageAction(
    private val fragment: HomeFragmentV2,
) : () -> Unit {

    override fun invoke() {
        fragment.sendLanguage(getDefaultDeviceLanguage().language)
    }
}
