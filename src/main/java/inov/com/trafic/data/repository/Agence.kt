package inov.com.trafic.data.repository

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * Room entity; with autoGenerate, an id of 0 lets Room assign the key on insert.
 */
@Entity
data class Agence constructor(

        @PrimaryKey(autoGenerate = true)
        var id: Int,

        var name: String,

        var address: String,

        var phone: String,

        var email: String,

        var picture: String,

        var gps: String


)
