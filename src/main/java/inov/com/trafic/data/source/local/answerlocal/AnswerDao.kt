package inov.com.trafic.data.source.local.answerlocal

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import inov.com.trafic.data.repository.Answer

/**
 * getAnswersByStatus skips rows whose color is empty, and also rows whose color is NULL, since
 * NULL != '' is not true in SQL. getAnswerByAgenceId returns at most the 4 newest answers of that
 * agence: fewer, or an empty list, when fewer exist.
 */
@Dao
interface AnswerDao{
    /**
     * Insert an answer in the database. If the answer already exists, replace it.
     *
     * @param answer the answer to be inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAnswer(answer: Answer)

    /**
     * Insert answers in the database. If the answer already exists, replace it.
     *
     * @param answers the answers to be inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAnswers(answers: List<Answer>)


    /**
     * Select all answers from the answer table.
     *
     * @return all answers.
     */
    @Query("SELECT * FROM answer")
    fun getAnswers(): List<Answer>

    /**
     * Select the newest answer that has a color, one per agence, newest first.
     *
     * @return the answers with a status color.
     */
    @Query("SELECT * FROM answer WHERE color != '' AND date = (SELECT MAX(date) FROM answer AS newest WHERE newest.agence_id = answer.agence_id AND newest.color != '') GROUP BY agence_id ORDER BY date DESC ")
    fun getAnswersByStatus(): List<Answer>

    /**
     * Select all answers by the agence id
     *
     * @param agenceId the agence id.
     * @return the answers with the agenceId
     */
    @Query("SELECT * FROM answer WHERE agence_id = :agenceId ORDER BY date DESC  LIMIT 4")
    fun getAnswerByAgenceId(agenceId:Int) : List<Answer>



    /**
     * Select a answer by id.
     *
     * @param answerId the answer id.
     * @return the answer with answerId.
     */
    @Query("SELECT * FROM answer WHERE id_answer = :answerId")
    fun getAnswerById(answerId: Int): Answer?

    /**
     * Select all answers from the answer table, newest first.
     *
     * @return all answers.
     */
    @Query("SELECT * FROM answer ORDER BY date DESC ")
    fun getAnswersLast(): List<Answer>



    /**
     * Delete all answers.
     */
    @Query("DELETE FROM answer")
    fun deleteAllAnswers()

}
