package imagina.imaginaconnect.controllers.fragment

import imagina.imaginaconnect.ressources.defaultDeviceLanguage

internal class HomeFragmentV2SendLanguageAction(
    private val fragment: HomeFragmentV2,
) : () -> Unit {

    /**
     * Reads defaultDeviceLanguage each time it runs, not at construction.
     */
    override fun invoke() {
        fragment.sendLanguage(defaultDeviceLanguage.language)
    }
}
