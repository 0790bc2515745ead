/*
 * Reads and writes the module_content table, whose rows can be counted and listed per location, or
 * read and deleted by the _id key. insertOrUpdate decides between update and insert by looking up
 * a stored row first.
 */
package imagina.imaginaconnect.controllers.database

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import imagina.imaginaconnect.models.entities.module.module_content.ModuleContent

@Dao
abstract class ModuleContentDao : BaseDao<ModuleContent> {
    @Transaction
    @Query("SELECT COUNT(*) FROM module_content WHERE location_id = :locationId")
    abstract fun count(locationId: Int): Int

    @Transaction
    @Query("SELECT * FROM module_content WHERE _id = :id")
    abstract fun getModuleContentById(id: Int): ModuleContent?

    @Query("SELECT location_id FROM module_content WHERE _id = :moduleContentId")
    abstract fun getLocationIds(moduleContentId: Int): String?

    @Transaction
    @Query("SELECT * FROM module_content")
    abstract fun getAllModuleContents(): List<ModuleContent?>?

    @Transaction
    @Query("SELECT * FROM module_content WHERE location_id = :locationId")
    abstract fun getModuleContentsByLocation(locationId: Int): List<ModuleContent>

    @Transaction
    @Query("DELETE FROM module_content WHERE _id = :id")
    abstract fun delete(id: Int)

    @Transaction
    @Query("SELECT module_content_api_version FROM module_content WHERE _id = :moduleContentId")
    abstract fun getModuleContentApiVersion(moduleContentId: Int): Float?

    @Transaction
    @Query("SELECT is_development_data FROM module_content WHERE _id = :moduleContentId")
    abstract fun getIsDevelopmentDataById(moduleContentId: Int): Boolean?

    fun insertOrUpdate(moduleContent: ModuleContent) {
        // The content's id is passed to a query on the _id column, so a stored row is found only
        // when its _id equals that id; for id 40 the row with _id 40 is rewritten, otherwise a new
        // row is inserted.
        val currentEntry = getModuleContentById(moduleContent.id)
        if (currentEntry != null) {
            // Copying the stored key makes update match the found row.
            moduleContent._id = currentEntry._id
            update(moduleContent)
        } else {
            insert(moduleContent)
        }
    }
}
