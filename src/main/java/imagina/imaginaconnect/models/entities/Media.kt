package imagina.imaginaconnect.models.entities

import java.util.Calendar
import java.util.Date

class Media {
    var id: Int? = null
    var link: String = ""
    var locationIds = ""
    /**
     * Defaults to the moment the object is created, not to a date from any source.
     */
    var dateUpdate: Date = Calendar.getInstance().time
    /**
     * Starts at 0 even though id starts as null.
     */
    var locationId: Int? = 0
}
