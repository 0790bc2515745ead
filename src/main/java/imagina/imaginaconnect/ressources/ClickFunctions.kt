package imagina.imaginaconnect.ressources

import android.app.Activity
import androidx.fragment.app.Fragment
import imagina.imaginaconnect.controllers.MainActivity
import imagina.imaginaconnect.controllers.fragment.profile.ProfileFragment
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.models.entities.notification_center.Notification
import imagina.imaginaconnect.ressources.ui.ActionDataCallback
import imagina.imaginaconnect.ui.location.LocationFragmentV2
import imagina.imaginaconnect.ui.module.ModuleFragment
import imagina.imaginaconnect.ui.module.module_content.ModuleContentFragment

/**
 * Opens, in the current tab of MainActivity, the item that a notification, a message action, a
 * deep link or a list entry points to.
 */
object ClickFunctions {

    /**
     * contentType: location, module, module_content, profile or user. additionalData is the
     * additional item type and jsonAttributes the action data, both handed to a module content.
     */
    @JvmStatic
    @JvmOverloads
    fun loadContent(
        mainActivity: Activity?,
        contentType: String?,
        contentId: Int,
        locationId: Int,
        additionalData: String? = null,
        jsonAttributes: String = "",
        callback: ActionDataCallback? = null
    ) {
        val fragment = when (contentType) {
            "location" -> LocationFragmentV2.newInstance(contentId.toLong(), null, null, null)
            "module" -> ModuleFragment.newInstance(contentId.toLong(), locationId = locationId.toLong())
            "module_content" -> ModuleContentFragment.create(
                moduleContentId = contentId.toLong(),
                locationId = locationId.toLong(),
                itemType = additionalData.orEmpty(),
                data = jsonAttributes
            )
            "profile", "user" -> ProfileFragment.create(contentId, true)
            else -> null
        }
        fragment?.let { (mainActivity as? MainActivity)?.pushFragment(it) }
        callback?.onActionDataLoaded()
    }

    @JvmStatic
    @JvmOverloads
    fun clickContent(module: Module, activity: Activity?, fragment: Fragment?, locationId: Int = module.locationId) {
        (activity as? MainActivity)?.pushFragment(
            ModuleFragment.newInstance(module.id.toLong(), module.title, module.image, locationId.toLong(), module.customization)
        )
    }

    @JvmStatic
    fun clickNotification(notification: Notification, activity: Activity?, fragment: Fragment?) {
        loadContent(activity, notification.itemType, notification.itemId, notification.locationId, notification.itemTypeAdditional)
    }
}
