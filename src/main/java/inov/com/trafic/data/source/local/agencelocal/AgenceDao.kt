package inov.com.trafic.data.source.local.agencelocal

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import inov.com.trafic.data.repository.Agence

/**
 * REPLACE removes the row with the same key before inserting, so a re-sent agence overwrites the
 * stored one in full. getAgenceById returns null when no row has that id.
 */
@Dao
interface AgenceDao{
    /**
     * Insert an agence in the database. If the agence already exists, replace it.
     *
     * @param agence the agence to be inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAgence(agence: Agence)

    /**
     * Insert agences in the database. If the agence already exists, replace it.
     *
     * @param agences the agence to be inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAgences(agences: List<Agence>)


    /**
     * Select all agences from the agence table.
     *
     * @return all agences.
     */
    @Query("SELECT * FROM agence")
    fun getAgences(): List<Agence>

    /**
     * Select a agence by id.
     *
     * @param agenceId the agence id.
     * @return the agence with agenceId.
     */
    @Query("SELECT * FROM agence WHERE id = :agenceId")
    fun getAgenceById(agenceId: Int): Agence?

    /**
     * Delete all agences.
     */
    @Query("DELETE FROM agence")
    fun deleteAllAgences()

}
