package inov.com.trafic.data.source.local.matterlocal

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import inov.com.trafic.data.repository.Matter

/**
 * Agence id 0 marks a matter without agence. For example, getMatterByAgenceId(5) returns matters
 * with agence_id 5 or 0, and passing 0 gives the same rows as getMatterWithoutAgenceId. updateMatter
 * and deleteMatterById return 0 when no row has that id.
 */
@Dao
interface MatterDao{
    /**
     * Insert an matter in the database. If the matter already exists, replace it.
     *
     * @param matter the matter to be inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMatter(matter: Matter)

    /**
     * Insert matters in the database. If the matter already exists, replace it.
     *
     * @param matters the matter to be inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMatters(matters: List<Matter>)


    /**
     * Select all matters from the matter table.
     *
     * @return all matters.
     */
    @Query("SELECT * FROM matters")
    fun getMatters(): List<Matter>

    /**
     * Select a matter by id.
     *
     * @param matterId the matter id.
     * @return the matter with matterId.
     */
    @Query("SELECT * FROM matters WHERE id = :matterId")
    fun getMatterById(matterId: Int): Matter?

    /**
     * Select the matters of an agence, together with those without agence.
     *
     * @param agenceId the agence id.
     * @return the matters with agenceId or without agence.
     */
    @Query("SELECT * FROM matters WHERE agence_id IN (:agenceId,0)")
    fun getMatterByAgenceId(agenceId: Int): List<Matter>

    /**
     * Select the matters without agence.
     *
     * @return the matters whose agence id is 0.
     */
    @Query("SELECT * FROM matters WHERE agence_id IN (0)")
    fun getMatterWithoutAgenceId(): List<Matter>

    /**
     * Update a matter.
     *
     * @param matter matter to be updated
     * @return the number of matters updated.
     */
    @Update
    fun updateMatter(matter: Matter): Int

    /**
     * Delete a matter by id.
     *
     * @return the number of matters deleted.
     */
    @Query("DELETE FROM matters WHERE id = :matterId")
    fun deleteMatterById(matterId: Int): Int

    /**
     * Delete all matters.
     */
    @Query("DELETE FROM matters")
    fun deleteAllMatters()

}
