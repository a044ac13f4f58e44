/*
 * Room entity for the matters table, holding a question tied to an agence_id. The two-argument
 * constructor passes id 0 so that Room generates the key on insert.
 */
package inov.com.trafic.data.repository

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "matters")
data class Matter @JvmOverloads constructor(
        @PrimaryKey(autoGenerate = true) var id: Int, var agence_id: Int, var question: String
) {

    @Ignore
    constructor(agence_id: Int,question: String):
            this(0,agence_id, question)

    fun isEmpty() = question.length == 0

}
