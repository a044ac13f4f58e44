package inov.com.trafic.data.repository

import android.arch.persistence.room.TypeConverter

import java.util.Date

/**
 * Room type converter that stores a Date as epoch milliseconds. Null maps to null in both
 * directions.
 */
class DateConverter {
    /**
     * Converts timestamp to Date object
     */
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return if (value == null) null else Date(value)
    }

    /**
     * Converts Date to timestamp
     */
    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }
}
