/*
 * Puts a remote and a local user source behind the same UserDataSource contract and relays each
 * outcome to the caller's callback. getUser fetches remotely and, on success, replaces the local
 * copy by deleting all stored users before saving the new one. getUser, getToken and resetPassword
 * raise the Espresso idling counter before their remote call and lower it on either outcome, so
 * instrumented tests wait for the reply. getInstance hands out one shared repository until
 * destroyInstance clears it.
 */
package inov.com.trafic.data.repository

import inov.com.trafic.data.entity.ResponseApi
import inov.com.trafic.data.entity.ResponseToken
import inov.com.trafic.utils.EspressoIdlingResource

class UserRepository(val userRemoteDataSource: UserDataSource, val userLocalDataSource:UserDataSource) : UserDataSource {
    /**
     * Reads only from the local source; the remote source is not asked.
     */
    override fun getUserLocal(callback: UserDataSource.GetUserCallback) {
        userLocalDataSource.getUserLocal(object : UserDataSource.GetUserCallback{

            override fun onUserLoaded(user: User) {
                callback.onUserLoaded(user)
            }

            override fun onDataNotAvailable(code: Int) {
                callback.onDataNotAvailable(code)
            }

        })
    }

    override fun registerUserLocal(user: User) {

    }

    override fun deleteAllUser() {

    }

    override fun getUser(token: String, callback: UserDataSource.GetUserCallback) {
        EspressoIdlingResource.increment() // App is busy until further notice

        userRemoteDataSource.getUser(token, object : UserDataSource.GetUserCallback {

            override fun onUserLoaded(user: User) {
                    EspressoIdlingResource.decrement() // Set app as idle.
                    // Delete before insert so the local store holds only the user just fetched.
                    userLocalDataSource.deleteAllUser()
                    userLocalDataSource.registerUserLocal(user)
                    callback.onUserLoaded(user)
            }

            override fun onDataNotAvailable(code: Int) {
                // Lower the counter on failure too, otherwise it would stay raised and keep
                // Espresso tests waiting.
                EspressoIdlingResource.decrement()
                callback.onDataNotAvailable(code)
            }
        })
    }

    override fun resetPassword(pseudo: String, callback: UserDataSource.GetRegisterCallback) {
        EspressoIdlingResource.increment() // App is busy until further notice

        userRemoteDataSource.resetPassword(pseudo, object : UserDataSource.GetRegisterCallback {

            override fun onRegisterLoaded(responseApi: ResponseApi) {
                EspressoIdlingResource.decrement() // Set app as idle.
                callback.onRegisterLoaded(responseApi)
            }

            override fun onDataNotAvailable(code: Int) {
                EspressoIdlingResource.decrement()
                callback.onDataNotAvailable(code)
            }
        })
    }

    override fun getToken(userName: String,password:String, callback: UserDataSource.GetTokenCallback) {
        EspressoIdlingResource.increment() // App is busy until further notice

        userRemoteDataSource.getToken(userName,password, object : UserDataSource.GetTokenCallback {

            override fun onTokenLoaded(responseToken: ResponseToken) {
                EspressoIdlingResource.decrement() // Set app as idle.
                callback.onTokenLoaded(responseToken)
            }

            override fun onDataNotAvailable(code: Int) {
                EspressoIdlingResource.decrement()
                callback.onDataNotAvailable(code)
            }
        })
    }

    /**
     * Unlike the other remote calls, registration leaves the idling counter alone, and its result
     * is not saved locally.
     */
    override fun registerUser(pseudo: String,userName: String, type:String,password:String, callback: UserDataSource.GetRegisterCallback) {
        userRemoteDataSource.registerUser(pseudo,userName,type,password, object : UserDataSource.GetRegisterCallback {

            override fun onRegisterLoaded(responseApi: ResponseApi) {

                callback.onRegisterLoaded(responseApi)
            }

            override fun onDataNotAvailable(code: Int) =
                    callback.onDataNotAvailable(code)
        })
    }

    companion object {
        /**
         * Single shared repository; later getInstance calls return it and ignore their arguments.
         */
        private var INSTANCE: UserRepository? = null

        @JvmStatic
        fun getInstance(userRemoteDataSource: UserDataSource, userLocalDataSource: UserDataSource): UserRepository {
            // The fast path skips locking once an instance exists, and the second check inside the
            // lock stops two threads from both constructing one.
            return INSTANCE ?: synchronized(UserRepository::class.java) {
                INSTANCE ?: UserRepository(userRemoteDataSource,userLocalDataSource)
                        .also { INSTANCE = it }
            }
        }

        /**
         * The next getInstance call after this builds a fresh repository from the sources passed
         * then.
         */
        @JvmStatic fun destroyInstance() {
            INSTANCE = null
        }
    }
}
