/*
 * Reads and writes the location table. Rows are found by location_id, while update and delete
 * match on the _id key. insertOrUpdate links the two by copying the stored _id onto the incoming
 * object.
 */
package imagina.imaginaconnect.controllers.database

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import imagina.imaginaconnect.models.entities.location.LocationObject

import java.util.Date

@Dao
abstract class LocationDao : BaseDao<LocationObject> {

    @Transaction
    @Query("SELECT * FROM location WHERE location_id = :id")
    abstract fun getLocationById(id: Int): LocationObject?

    @Transaction
    @Query("SELECT * FROM location WHERE location_id = :id AND is_development_data = :isDevelopmentMode")
    abstract fun getLocationById(id: Int, isDevelopmentMode: Boolean): LocationObject?

    @Transaction
    @Query("SELECT location_api_version FROM location WHERE location_id = :locationId")
    abstract fun getLocationApiVersionById(locationId: Int): Float?

    @Query("SELECT _last_update_date_time FROM location WHERE location_id = :locationId")
    abstract fun getLastUpdateDate(locationId: Int): Date?

    @Query("SELECT is_development_data FROM location WHERE location_id = :locationId")
    abstract fun getIsDevelopmentDataById(locationId: Int): Boolean?

    @Transaction
    @Query("SELECT * FROM location")
    abstract fun getAllLocations(): List<LocationObject?>?

    @Query("DELETE FROM location WHERE _id = :id")
    abstract fun delete(id: Int)

    /**
     * The lookup ignores the development flag. Example: an incoming object with id 12, when row
     * _id 3 holds location_id 12, gets _id 3 and overwrites that row; with no match it is inserted
     * as a new row.
     */
    fun insertOrUpdate(locationObject: LocationObject) {
        val currentEntry = getLocationById(locationObject.id)
        if (currentEntry == null) {
            insert(locationObject)
        } else {
            locationObject._id = currentEntry._id
            update(locationObject)
        }
    }
}
