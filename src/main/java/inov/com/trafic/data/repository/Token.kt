/*
 * Room table row that stores a single token string.
 */
package inov.com.trafic.data.repository

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey

@Entity
data class Token(@PrimaryKey(autoGenerate = true) var id:Int,
                 var token:String) {

    /**
     * An id of 0 lets Room's autoGenerate assign the key when the row is inserted.
     */
    @Ignore constructor(token: String): this(0,token)
}
