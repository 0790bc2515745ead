/*
 * Reads and writes the media table, keyed by id. insertOrUpdate treats link as the identity of a
 * media item, so saving the same link twice updates one row rather than adding another.
 */
package imagina.imaginaconnect.controllers.database

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import imagina.imaginaconnect.models.entities.Media

@Dao
abstract class MediaDao : BaseDao<Media> {
    @Transaction
    @Query("SELECT COUNT(*) FROM media WHERE location_id = :locationId")
    abstract fun count(locationId: Int): Int

    @Transaction
    @Query("SELECT * FROM media WHERE id = :id")
    abstract fun getMediaById(id: Int): Media?

    @Transaction
    @Query("SELECT * FROM media WHERE link = :link")
    abstract fun getMediaByLink(link: String): Media?

    @Transaction
    @Query("SELECT * FROM media WHERE location_id = :locationId")
    abstract fun getMediaByLocationId(locationId: Int): List<Media>

    @Transaction
    @Query("DELETE FROM media WHERE id = :id")
    abstract fun deleteById(id: Int)

    fun insertOrUpdate(media: Media) {
        // A media item without a link is neither inserted nor updated.
        if (media.link == null) {
            return
        }
        val currentEntry = getMediaByLink(media.link!!)
        if (currentEntry == null) {
            insert(media)
        } else {
            // Taking the stored id makes update target the existing row.
            media.id = currentEntry.id
            update(media)
        }
    }
}
