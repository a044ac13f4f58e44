/*
 * Room entity for one answer to a question, linked to an agence and a user; DateConverter stores
 * its date.
 */
package inov.com.trafic.data.repository

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey
import android.arch.persistence.room.TypeConverters

import com.google.gson.annotations.SerializedName

import java.util.Date

@Entity()
data class Answer constructor(
        @PrimaryKey(autoGenerate = true)
        @SerializedName("id")
        var id_answer: Int,
        var question_id: Int,
        val agence_id: Int,
        var content: String,
        @TypeConverters(DateConverter::class)
        val date: Date,
        val color : String,
        val user_id:Int
) {
    @Ignore
    constructor(question_id: Int, agence_id: Int,content:String,date:Date, color : String,  user_id: Int) : this(0,question_id,agence_id,content,date,color,user_id)
}
