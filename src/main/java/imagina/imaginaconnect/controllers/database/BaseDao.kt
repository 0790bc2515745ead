/*
 * Shared insert, update and delete methods, each taking any number of entities per call.
 */
package imagina.imaginaconnect.controllers.database

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Update

interface BaseDao<T> {
    @Insert
    fun insert(vararg obj: T)

    @Update
    fun update(vararg obj: T)

    @Delete
    fun delete(vararg obj: T)
}
