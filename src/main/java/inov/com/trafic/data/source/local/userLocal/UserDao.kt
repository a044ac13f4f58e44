package inov.com.trafic.data.source.local.userLocal

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

import inov.com.trafic.data.repository.User

/**
 * getUser reads a single row. Calling deleteAllUsers before insertUser leaves only the newly
 * inserted user to be read.
 */
@Dao
interface UserDao{
    /**
     * Insert an User in the database. If the User already exists, replace it.
     *
     * @param user the user to be inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(user: User)




    /**
     * Select a user .
     *
     * @return the first user
     */
    @Query("SELECT * FROM user LIMIT 1")
    fun getUser(): User

    /**
     * Delete all users.
     */
    @Query("DELETE FROM user")
    fun deleteAllUsers()

}
