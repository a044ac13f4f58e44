package inov.com.trafic.data.source.local.userLocal

import inov.com.trafic.data.repository.User
import inov.com.trafic.data.repository.UserDataSource
import inov.com.trafic.utils.AppExecutors

/**
 * Keeps the current user through UserDao on the disk executor and answers on the main thread.
 * With no stored user the callback gets onDataNotAvailable with code 0.
 */
class UserLocalDataSource private constructor(
        val appExecutors: AppExecutors,
        val dao: UserDao) : UserDataSource {

    override fun getUserLocal(callback: UserDataSource.GetUserCallback) {
        appExecutors.diskIO.execute {
            // Room returns null on an empty table, although the DAO declares a non-null User.
            val user: User? = dao.getUser()
            appExecutors.mainThread.execute {
                if (user != null) {
                    callback.onUserLoaded(user)
                } else {
                    callback.onDataNotAvailable(0)
                }
            }
        }
    }

    override fun getUser(token: String, callback: UserDataSource.GetUserCallback) {
    }

    override fun getToken(userName: String, password: String, callback: UserDataSource.GetTokenCallback) {
    }

    override fun registerUser(pseudo: String, userName: String, type: String, password: String, callback: UserDataSource.GetRegisterCallback) {
    }

    override fun registerUserLocal(user: User) {
        appExecutors.diskIO.execute { dao.insertUser(user) }
    }

    override fun resetPassword(pseudo: String, callback: UserDataSource.GetRegisterCallback) {
    }

    override fun deleteAllUser() {
        appExecutors.diskIO.execute { dao.deleteAllUsers() }
    }

    companion object {
        private var INSTANCE: UserLocalDataSource? = null

        @JvmStatic
        fun getInstance(appExecutors: AppExecutors, dao: UserDao): UserLocalDataSource {
            return INSTANCE ?: synchronized(UserLocalDataSource::class.java) {
                INSTANCE ?: UserLocalDataSource(appExecutors, dao)
                        .also { INSTANCE = it }
            }
        }
    }
}
