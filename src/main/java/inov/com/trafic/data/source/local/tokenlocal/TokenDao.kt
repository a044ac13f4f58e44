package inov.com.trafic.data.source.local.tokenlocal

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import inov.com.trafic.data.repository.Token

/**
 * Only one row is read. Calling deleteAllToken before insertToken leaves a single token, so
 * getToken reads the one just stored.
 */
@Dao
interface TokenDao{
    /**
     * Insert an token in the database. If the token already exists, replace it.
     *
     * @param token the token to be inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertToken(token: Token)




    /**
     * Select a token .
     *
     * @return the first token
     */
    @Query("SELECT * FROM token limit 1")
    fun getToken(): Token

    /**
     * Delete all token.
     */
    @Query("DELETE FROM token")
    fun deleteAllToken()

}
