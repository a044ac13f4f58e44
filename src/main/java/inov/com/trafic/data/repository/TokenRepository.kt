/*
 * Sends every token read, save and delete to the local source. getToken raises the Espresso idling
 * counter before the lookup and lowers it in whichever callback fires, so UI tests wait for the
 * answer. getInstance supplies one shared instance, and destroyInstance clears it.
 */
package inov.com.trafic.data.repository

import inov.com.trafic.utils.EspressoIdlingResource

class TokenRepository(val tokenRemoteDataSource: TokenDataSource,
                      val tokenLocalDataSource: TokenDataSource)
    : TokenDataSource{

    override fun deleteToken() {
        tokenLocalDataSource.deleteToken()
    }

    override fun getToken(callback: TokenDataSource.GetTokenCallback) {
        // Marks the app busy for Espresso until the local source answers, with a token or without.
        EspressoIdlingResource.increment() // App is busy until further notice
        tokenLocalDataSource.getToken(object : TokenDataSource.GetTokenCallback{
            // Each branch decrements exactly once, matching the single increment.
            override fun onTokenLoaded(token: Token) {
                EspressoIdlingResource.decrement() // Set app as idle.
                callback.onTokenLoaded(token)
            }

            override fun onTokenAvailable() {
                EspressoIdlingResource.decrement() // Set app as idle.
                callback.onTokenAvailable()
            }
        })

    }

    override fun saveToken(token: Token) {
        tokenLocalDataSource.saveToken(token)
    }

    companion object {

        private var INSTANCE: TokenRepository?= null

        /**
         * The first unlocked check returns an existing instance at once, and the second check
         * inside the lock stops two threads from each building one. Once an instance exists, the
         * arguments are ignored.
         */
        @JvmStatic fun getInstance(tokenRemoteDataSource: TokenDataSource,
                                   tokenLocalDataSource: TokenDataSource
                                  ) : TokenRepository{
            return INSTANCE ?: synchronized(TokenRepository::class.java){
                INSTANCE ?: TokenRepository(tokenRemoteDataSource,tokenLocalDataSource)
                    .apply {
                        INSTANCE = this
                    }

            }
        }

        /**
         * The next getInstance call then builds a fresh repository from the sources it is given.
         */
        @JvmStatic fun destroyInstance() {
            INSTANCE = null
        }
    }
}
