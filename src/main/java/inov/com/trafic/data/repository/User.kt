/*
 * Room table row for one user; Room generates the id on insert when it is zero.
 */
package inov.com.trafic.data.repository

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity
data class User(
        @PrimaryKey(autoGenerate = true)
        var id:Int,
        var username:String,
        var roles:String,
        var is_active: Boolean
)
