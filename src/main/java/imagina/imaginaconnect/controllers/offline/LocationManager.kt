package imagina.imaginaconnect.controllers.offline

import imagina.imaginaconnect.controllers.database.LocationDao
import imagina.imaginaconnect.models.entities.location.LocationObject
import java.util.Calendar
import java.util.Date
import org.json.JSONArray

/**
 * Singleton manager class for the locations stored offline.
 */
class LocationManager private constructor(private val dao: LocationDao) : Manager() {

    companion object : SingletonHolder<LocationManager, LocationDao>(::LocationManager)

    /**
     * Stores each location of the array, keeping its JSON in data.
     */
    fun addFromJson(jsonArray: JSONArray) {
        resetDownload()

        for (i in 0 until jsonArray.length()) {
            val jsonLocation = jsonArray.getJSONObject(i)
            val location = LocationObject(jsonLocation)
            location.data = jsonLocation.toString()
            location.isOffline = true
            location.dateUpdate = Calendar.getInstance().time
            dao.insertOrUpdate(location)

            incrementDownloadBy(1)
            callDownloadListeners()
        }
    }

    fun get(locationId: Int): LocationObject? = dao.getLocationById(locationId)

    fun getAllLocation(): List<LocationObject> = dao.getAllLocations()?.filterNotNull() ?: emptyList()

    fun exist(locationId: Int): Boolean = dao.getLocationById(locationId) != null

    fun getLastUpdateDate(locationId: Int): Date = dao.getLastUpdateDate(locationId) ?: Date(0)

    /**
     * Removes the stored location; the delete counts as one item even when nothing was stored.
     */
    fun delete(locationId: Int) {
        dao.getLocationById(locationId)?._id?.let { dao.delete(it) }

        incrementDeleteBy(1)
        dispatchDeleteListener()
    }
}
