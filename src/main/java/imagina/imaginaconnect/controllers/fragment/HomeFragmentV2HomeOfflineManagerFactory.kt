/*
 * Each call returns a new HomeOfflineManager; no instance is cached or shared.
 */
package imagina.imaginaconnect.controllers.fragment

internal object HomeFragmentV2HomeOfflineManagerFactory : () -> HomeFragmentV2.HomeOfflineManager {

    override fun invoke(): HomeFragmentV2.HomeOfflineManager = HomeFragmentV2.HomeOfflineManager()
}
