/*
 * Turns a shortcut module into navigation. Once the module is available in onCreate, the fragment
 * calls removeFragment and then acts on the module's action type. It pushes a location screen, a
 * module content screen or a welcome form, or it reuses a location screen already on the selected
 * tab's stack to run that screen's offline or customization form action. It also hides the support
 * action bar through the custom toolbar callback.
 */
package imagina.imaginaconnect.ui.module.shortcut

import android.os.Bundle
import android.view.View
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.fragment.WelcomeFormFragment
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.ui.common.view_extension.pushFragment
import imagina.imaginaconnect.ui.common.view_extension.removeFragment
import imagina.imaginaconnect.ui.location.LocationFragmentV2
import imagina.imaginaconnect.ui.module.ChildModuleFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment

class ShortcutFragment : ChildModuleFragment(0), MainActivity.CustomToolbarListener {

    // region overrides
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs the redirect right at creation, using the module property inherited from the parent
        // class.
        onModuleLoaded(module)
    }

    override fun onModuleLoaded(module: Module) {
        super.onModuleLoaded(module)

        (activity as? MainActivity)?.let { mainActivity ->
            try {
                // Any exception from removeFragment is ignored, so the navigation below still
                // runs.
                removeFragment()
            } catch (ex: Exception) {
            }

            // An action type other than these four strings does nothing beyond the removal above.
            when (module.actionType) {
                "location" -> {
                    pushFragment(
                        LocationFragmentV2.newInstance(
                            id = module.locationId.toLong(),
                            title = null,
                            image = null,
                            cover = null
                        )
                    )
                }
                "module_content" -> {
                    pushFragment(
                        ModuleContentFragment.create(
                            moduleContentId = module.actionId.toLong(),
                            customization = module.customization,
                            locationId = module.locationId.toLong(),
                        )
                    )
                }
                "offline_mode" -> {
                    // apply returns the found fragment, so run executes only when no matching
                    // location screen exists; in that case a new one is pushed with the OFFLINE
                    // launch action.
                    getLocationFragment(mainActivity, module.locationId.toLong())?.apply {
                        performOfflineAction()
                    } ?: run {
                        pushFragment(
                            LocationFragmentV2.newInstance(
                                id = module.locationId.toLong(),
                                title = null,
                                image = null,
                                cover = null,
                                launchAction = LocationFragmentV2.LaunchAction.OFFLINE
                            )
                        )
                    }
                }
                "welcome_form" -> {
                    // A matching location screen on the stack shows its own customization form;
                    // only if none is found is a standalone welcome form pushed, and that form
                    // gets locationId without the Long conversion.
                    getLocationFragment(mainActivity, module.locationId.toLong())?.apply {
                        performCustomizationFormAction()
                    } ?: run {
                        pushFragment(
                            WelcomeFormFragment.create(
                                locationId = module.locationId,
                                customization = module.customization,
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Scans the selected tab's stack from index 0 and returns the first LocationFragmentV2 whose
     * underlyingLocationId equals locationId, or null when none matches or the stack is empty.
     */
    private fun getLocationFragment(mainActivity: MainActivity, locationId: Long): LocationFragmentV2? {
        val stack = mainActivity.getNavigationStack(mainActivity.selectedNavigationTab)

        stack.indices.forEach { index ->
            val fragment = stack[index]
            if (fragment is LocationFragmentV2 && fragment.underlyingLocationId == locationId) {
                return fragment
            }
        }
        return null
    }

    /**
     * Hide the support action bar
     */
    override fun enableCustomToolbar(activity: MainActivity?) {
        activity?.supportActionBar?.hide()
    }
    // endregion


    override fun initializeChildView(view: View) {

    }


}
