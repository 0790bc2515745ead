package imagina.imaginaconnect.controllers.offline

import android.util.Log

import imagina.imaginaconnect.controllers.database.ModuleDao
import imagina.imaginaconnect.models.entities.module.module.Module
import imagina.imaginaconnect.ressources.Util

import java.util.Calendar

import org.json.JSONArray
import org.json.JSONObject

/**
 * Singleton manager class for managing Module entities.
 */
class ModuleManager private constructor(private val dao: ModuleDao, private val offlineMapManager: OfflineMapManager) :
    Manager() {

    companion object {
        private const val TAG = "ModuleManager"

        /**
         * Module types compared against module.type. Modules of these types are never stored.
         */
        private val EXCLUDED_MODULES = listOf("web")
        /**
         * Module types, read from the data JSON, that also get an offline map.
         */
        private val HAS_MAP = listOf("map", "course")

        @Volatile
        private var INSTANCE: ModuleManager? = null

        /**
         * Synchronized, so only one instance is ever built. The first caller's dao and map manager
         * are kept.
         */
        @JvmStatic
        fun getInstance(dao: ModuleDao, offlineMapManager: OfflineMapManager): ModuleManager {
            return synchronized(this) {
                if (INSTANCE == null) {
                    INSTANCE = ModuleManager(dao, offlineMapManager)
                }
                INSTANCE!!
            }
        }
    }

    /**
     * Retrieves a module entity by its ID.
     * @param moduleId The ID of the module entity.
     * @return The module entity, or null if not found.
     */
    fun get(moduleId: Int): Module? {
        return dao.getModuleById(moduleId)
    }

    /**
     * Adds new module entities from an array of module data in JSON format.
     * @param jsonArray The array of module data in JSON format.
     */
    fun addFromJson(jsonArray: JSONArray) {
        // Reset the download counter
        resetDownload()

        val length = jsonArray.length()

        for (i in 0 until length) {
            val module = Module(jsonArray.getJSONObject(i))

            if (!isExcludedModule(module)) {
                module.data = jsonArray.getJSONObject(i).toString()
                add(module)

                // The offline map is keyed by module id, so id must be non-null here or this
                // throws.
                if (containMapboxMap(module)) {
                    val type = OfflineMapManager.getTypeFromString(module.type)
                    val coordinates = OfflineMapManager.getMapCoordinates(module, type)

                    offlineMapManager.downloadV10(
                        module.id!!,
                        coordinates,
                        OfflineMapManager.getMapModuleStyleUrl(module)
                    )
                }
            }

            // Counted for every entry, including excluded ones, so progress reaches the array
            // length.
            incrementDownloadBy(1)
            callDownloadListeners()
        }
    }

    /**
     * Adds a new module entity to the database.
     * @param module The module entity to add.
     */
    fun add(module: Module) {
        val storedLocationsIds = module.id?.let { get(it)?.locationsIds } ?: module.locationsIds
        module.locationsIds =
            Util.safeAddToString(module.locationId.toString(), storedLocationsIds)
        module.dateUpdate = Calendar.getInstance().time

        dao.insertOrUpdate(module)
    }

    /**
     * Updates an existing module entity in the database.
     * @param module The module entity to update.
     */
    fun update(module: Module) {
        // Only an already stored module is updated. Location ids are merged with the stored row's
        // list, not with the passed one.
        val existingModule = get(module.id!!)

        existingModule?.let {
            module.locationsIds =
                Util.safeAddToString(module.locationId.toString(), it.locationsIds)

            // data is left as it was when object is null.
            if (module.`object` != null)
                module.data = module.`object`.toString()

            module.dateUpdate = Calendar.getInstance().time

            dao.update(module)
        }
    }

    /**
     * Deletes a module entity from the database for a corresponding locationId.
     * If locationIds received is not found on the module, module is not deleted.
     * If the module is still in used by other differents locations, it isn't deleted.
     */
    fun delete(module: Module) {
        Log.w(TAG, "Module going to be deleted -> id=${module.id}, locationId=${module.locationId}" +
                ", locationsIds=${module.locationsIds}")
        val updatedLocationIds =
            Util.removeFromString(module.locationId.toString(), module.locationsIds)

        if (updatedLocationIds.isNullOrEmpty()) {
            module.getModuleTypeFromJson(JSONObject(module.data))

            // The offline map is removed only when the last location releases the module, so
            // modules shared by other locations keep their map.
            if (containMapboxMap(module)) {
                offlineMapManager.deleteV10(module.id!!)
            }

            dao.delete(module)
        } else {
            module.locationsIds = updatedLocationIds
            module.data = module.`object`.toString()
            module.dateUpdate = Calendar.getInstance().time

            dao.update(module)
        }

        incrementDeleteBy(1)
        dispatchDeleteListener()
    }

    /**
     * Deletes all module entities from the database associated with the specified location ID.
     * @param locationId The ID of the location.
     */
    fun deleteAllByLocation(locationId: Int) {
        val modules = dao.getModuleByLocationId(locationId)
        Log.w(TAG, "deleteAllByLocation for locationId=$locationId, nb of modules=${modules.size}")
        modules.forEach {
            it.locationId = locationId //Make sure the module is deleted from the right location

            delete(it)
        }
    }

    /**
     * Checks if a module entity exists in the database by its ID.
     * @param moduleId The ID of the module entity.
     * @return True if the module entity exists, otherwise false.
     */
    fun exist(moduleId: Int): Boolean {
        return dao.getModuleById(moduleId) != null
    }

    /**
     * Checks if the data of a module entity is valid (API version 1.0).
     * @param moduleId The ID of the module entity.
     * @return True if the data is valid, otherwise false.
     */
    fun isValidData(moduleId: Int): Boolean {
        return dao.getModuleApiVersionById(moduleId) == 1.0f
    }

    /**
     * Checks if the data of a module entity is marked for development.
     * @param moduleId The ID of the module entity.
     * @return True if the data is for development, otherwise false.
     */
    fun isDevelopmentData(moduleId: Int): Boolean {
        return dao.getIsDevlopmentDataById(moduleId) == true
    }

    /**
     * Retrieves the total count of modules by location ID.
     * @return The total count of modules.
     */
    fun getTotalByLocation(locationId: Int): Int {
        return dao.count(locationId)
    }

    /**
     * Checks if a module entity is excluded from the download.
     * @param module The module entity to check.
     * @return True if the module entity is excluded, false otherwise.
     */
    private fun isExcludedModule(module: Module): Boolean {
        return EXCLUDED_MODULES.contains(module.type)
    }

    /**
     * Checks if the module type, read from its JSON data, contains a map.
     */
    private fun containMapboxMap(module: Module): Boolean {
        // The type is read from the stored JSON rather than module.type. JSONObject throws
        // JSONException when data is not valid JSON.
        val type = module.getModuleTypeFromJson(JSONObject(module.data))

        return HAS_MAP.contains(type)
    }
}
