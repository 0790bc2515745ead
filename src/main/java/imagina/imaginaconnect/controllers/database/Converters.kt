package imagina.imaginaconnect.controllers.database

import androidx.room.TypeConverter

import java.util.Date

/**
 * Dates are stored as epoch milliseconds. For example, Date(1000) is stored as 1000.
 */
class Converters {
    // Convert Date to Long
    @TypeConverter
    fun dateToLong(date: Date): Long {
        return date.time
    }

    // Convert Long to Date
    @TypeConverter
    fun longToDate(value: Long): Date {
        return Date(value)
    }
}
