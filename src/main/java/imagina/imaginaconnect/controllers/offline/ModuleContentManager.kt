package imagina.imaginaconnect.controllers.offline

import imagina.imaginaconnect.controllers.database.ModuleContentDao
import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent
import imagina.imaginaconnect.ressources.Util

import java.util.Calendar

import org.json.JSONArray

/**
 * Singleton manager class for managing ModuleContent entities.
 */
class ModuleContentManager private constructor(
    private val dao: ModuleContentDao
) : Manager() {

    companion object :
        SingletonHolder<ModuleContentManager, ModuleContentDao>(::ModuleContentManager)

    /**
     * Retrieves a module content entity by its ID.
     * @param moduleContentId The ID of the module content entity.
     * @return The module content entity, or null if not found.
     */
    fun get(moduleContentId: Int): ModuleContent? {
        return dao.getModuleContentById(moduleContentId)
    }

    /**
     * Adds new module content entities from an array of module data in JSON format.
     * @param jsonArray The array of module data in JSON format.
     */
    fun addFromJson(jsonArray: JSONArray) {
        // Reset the download counter
        resetDownload()

        // Entries carry no file, so each one counts as downloaded as soon as it is stored.
        val length = jsonArray.length()

        for (i in 0 until length) {
            val moduleContent = ModuleContent(jsonArray.getJSONObject(i))
            // The raw JSON is kept in data alongside the parsed fields.
            moduleContent.data = jsonArray.getJSONObject(i).toString()
            add(moduleContent)

            incrementDownloadBy(1)
            callDownloadListeners()
        }
    }

    /**
     * Adds a new module content entity to the database.
     * @param moduleContent The module content entity to add.
     */
    fun add(moduleContent: ModuleContent) {
        // Adds this location to locationIds and stamps dateUpdate before the insert-or-update.
        val storedLocationIds = moduleContent.id?.let { dao.getLocationIds(it) } ?: moduleContent.locationIds
        moduleContent.locationIds =
            Util.safeAddToString(moduleContent.locationId.toString(), storedLocationIds)
        moduleContent.dateUpdate = Calendar.getInstance().time

        dao.insertOrUpdate(moduleContent)
    }

    /**
     * Updates an existing module content entity in the database.
     * @param moduleContent The module content entity to update.
     */
    fun update(moduleContent: ModuleContent) {
        // Throws if id is null. The location is merged into the stored list, so ids from other
        // locations are kept. When no list is stored, nothing is updated.
        val locationIds = dao.getLocationIds(moduleContent.id!!)

        locationIds?.let {
            moduleContent.locationIds =
                Util.safeAddToString(moduleContent.locationId.toString(), it)
            moduleContent.data = moduleContent.`object`.toString()
            moduleContent.dateUpdate = Calendar.getInstance().time

            dao.update(moduleContent)
        }
    }

    /**
     * Deletes a module content entity from the database for a corresponding locationId.
     * If locationIds received is not found on the moduleContent, moduleContent is not deleted.
     * If the moduleContent is still in used by other differents locations, it isn't deleted.
     */
    fun delete(moduleContent: ModuleContent) {
        // Works on the locationIds carried by the passed entity, not on a fresh read from the
        // database.
        val updatedLocationIds =
            Util.removeFromString(moduleContent.locationId.toString(), moduleContent.locationIds)

        if (updatedLocationIds.isNullOrEmpty()) {
            dao.delete(moduleContent)
        } else {
            moduleContent.locationIds = updatedLocationIds
            moduleContent.data = moduleContent.`object`.toString()
            moduleContent.dateUpdate = Calendar.getInstance().time

            dao.update(moduleContent)
        }

        incrementDeleteBy(1)
        dispatchDeleteListener()
    }

    /**
     * Deletes all module content entities from the database associated with the specified location ID.
     * @param locationId The ID of the location.
     */
    fun deleteAllByLocation(locationId: Int) {
        val modules = dao.getModuleContentsByLocation(locationId)

        modules.forEach {
            // delete() removes only this id from locationIds.
            it.locationId = locationId //Make sure the module is deleted from the right location

            delete(it)
        }
    }

    /**
     * Checks if a module content entity exists in the database by its ID.
     * @param moduleContentId The ID of the module content entity.
     * @return True if the module content entity exists, otherwise false.
     */
    fun exist(moduleContentId: Int): Boolean {
        return dao.getModuleContentById(moduleContentId) != null
    }

    /**
     * Checks if the data of a module content entity is valid (API version 1.0).
     * @param moduleContentId The ID of the module content entity.
     * @return True if the data is valid, otherwise false.
     */
    fun isValidData(moduleContentId: Int): Boolean {
        // This is an exact float comparison, and a null version gives false.
        return dao.getModuleContentApiVersion(moduleContentId) == 1.0f
    }

    /**
     * Checks if the data of a module content entity is marked for development.
     * @param moduleContentId The ID of the module content entity.
     * @return True if the data is for development, otherwise false.
     */
    fun isDevelopmentData(moduleContentId: Int): Boolean {
        // A null flag counts as false.
        return dao.getIsDevelopmentDataById(moduleContentId) == true
    }

    /**
     * Retrieves the total count of module contents by location ID.
     * @return The total count of module contents.
     */
    fun getTotalByLocation(locationId: Int): Int {
        return dao.count(locationId)
    }
}
