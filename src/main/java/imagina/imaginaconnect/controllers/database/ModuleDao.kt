/*
 * Reads and writes the module table, with per-location counts and lists and lookups by the _id
 * key. insertOrUpdate chooses update or insert from whether a stored row is found.
 */
package imagina.imaginaconnect.controllers.database

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import imagina.imaginaconnect.models.entities.module.module.Module

@Dao
abstract class ModuleDao : BaseDao<Module> {
    @Transaction
    @Query("SELECT COUNT(*) FROM module WHERE location_id = :locationId")
    abstract fun count(locationId: Int): Int

    @Transaction
    @Query("SELECT * FROM module WHERE _id = :id")
    abstract fun getModuleById(id: Int): Module?

    @Transaction
    @Query("SELECT * FROM module WHERE location_id = :locationId")
    abstract fun getModuleByLocationId(locationId: Int): List<Module>

    @Transaction
    @Query("SELECT * FROM module")
    abstract fun getAllModules(): List<Module?>?

    @Transaction
    @Query("SELECT module_api_version FROM module WHERE _id = :moduleId")
    abstract fun getModuleApiVersionById(moduleId: Int): Float?

    @Transaction
    @Query("SELECT is_development_data FROM module WHERE _id = :moduleId")
    abstract fun getIsDevlopmentDataById(moduleId: Int): Boolean?

    fun insertOrUpdate(module: Module) {
        // The module's id is matched against the _id column, so a module with id 7 updates the row
        // whose _id is 7, and is inserted as a new row when there is none.
        val currentEntry = getModuleById(module.id)
        if (currentEntry != null) {
            module._id = currentEntry._id
            update(module)
        } else {
            insert(module)
        }
    }
}
