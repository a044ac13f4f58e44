package inov.com.trafic.data.source.local.tokenlocal

import inov.com.trafic.data.repository.Token
import inov.com.trafic.data.repository.TokenDataSource
import inov.com.trafic.utils.AppExecutors

/**
 * Keeps the stored token through TokenDao on the disk executor and answers on the main thread.
 * With no stored token the callback gets onTokenAvailable instead of onTokenLoaded.
 */
class TokenLocalDataSource private constructor(
        val appExecutors: AppExecutors,
        val dao: TokenDao) : TokenDataSource {

    override fun getToken(callback: TokenDataSource.GetTokenCallback) {
        appExecutors.diskIO.execute {
            // Room returns null on an empty table, although the DAO declares a non-null Token.
            val token: Token? = dao.getToken()
            appExecutors.mainThread.execute {
                if (token != null) {
                    callback.onTokenLoaded(token)
                } else {
                    callback.onTokenAvailable()
                }
            }
        }
    }

    override fun saveToken(token: Token) {
        appExecutors.diskIO.execute { dao.insertToken(token) }
    }

    override fun deleteToken() {
        appExecutors.diskIO.execute { dao.deleteAllToken() }
    }

    companion object {
        private var INSTANCE: TokenLocalDataSource? = null

        @JvmStatic
        fun getInstance(appExecutors: AppExecutors, dao: TokenDao): TokenLocalDataSource {
            return INSTANCE ?: synchronized(TokenLocalDataSource::class.java) {
                INSTANCE ?: TokenLocalDataSource(appExecutors, dao)
                        .also { INSTANCE = it }
            }
        }
    }
}
