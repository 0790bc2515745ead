/*
 * Room entity for the media table, storing a link, location ids as one string column and an update
 * date.
 */
package imagina.imaginaconnect.models.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.util.Calendar
import java.util.Date

@Entity(tableName = "media")
class Media {
    @PrimaryKey(autoGenerate = true)
    var id: Int? = null
    var link: String = ""
    @ColumnInfo(name = "location_id")
    var locationIds = ""
    /**
     * Defaults to the time the object is created.
     */
    var dateUpdate: Date = Calendar.getInstance().time
    /**
     * Not stored by Room.
     */
    @Ignore
    var locationId: Int? = 0
}
