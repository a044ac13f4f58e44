/*
 * Room database that stores five tables, for matters, agences, answers, users and tokens, and
 * converts date fields with DateConverter. Room generates the bodies of the abstract DAO getters,
 * and callers reach every table through getInstance, which builds one shared database file on the
 * first call and returns the same instance afterwards.
 */
package inov.com.trafic.data.source.local

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.TypeConverters
import android.content.Context

import inov.com.trafic.data.repository.Agence
import inov.com.trafic.data.repository.Answer
import inov.com.trafic.data.repository.DateConverter
import inov.com.trafic.data.repository.Matter
import inov.com.trafic.data.repository.Token
import inov.com.trafic.data.repository.User
import inov.com.trafic.data.source.local.agencelocal.AgenceDao
import inov.com.trafic.data.source.local.answerlocal.AnswerDao
import inov.com.trafic.data.source.local.matterlocal.MatterDao
import inov.com.trafic.data.source.local.tokenlocal.TokenDao
import inov.com.trafic.data.source.local.userLocal.UserDao

/**
 * Version 1 combined with fallbackToDestructiveMigration means that raising this number without a
 * Migration drops and recreates every table, losing the stored rows.
 */
@Database(entities = [Matter::class,Agence::class,Answer::class,User::class,Token::class],version = 1)
@TypeConverters(value = [DateConverter::class])

abstract class TrackingDatabase :RoomDatabase(){

    abstract fun matterDao() : MatterDao


    abstract fun agenceDao() :AgenceDao

    abstract fun answerDao() :AnswerDao

    abstract fun userDao() :UserDao

    abstract fun tokenDao() :TokenDao


    companion object {

        private var INSTANCE: TrackingDatabase? = null

        private val lock = Any()

        fun getInstance(context: Context): TrackingDatabase {
            // Holding the lock across both the null check and the build keeps two threads from
            // opening two databases, and passing the application context keeps no Activity alive.
            synchronized(lock) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.applicationContext,
                         TrackingDatabase::class.java, "filedattente.db")
                        .fallbackToDestructiveMigration()
                        .build()
                }
                return INSTANCE!!

            }
        }
    }
}
