/*
 * Built the same way as the other remote sources, from a CompositeDisposable and a
 * TrackingService, and shared as a single instance through getInstance.
 */
package inov.com.trafic.data.source.remote

import inov.com.trafic.data.repository.Token
import inov.com.trafic.data.repository.TokenDataSource

import io.reactivex.disposables.CompositeDisposable

/**
 * The server keeps no token for the app: TokenRepository only uses its local source, so every
 * member here is empty.
 */
class TokenRemoteDataSource private constructor(
        val compositeDisposable: CompositeDisposable,
        val trackingService: TrackingService) : TokenDataSource {

    override fun getToken(callback: TokenDataSource.GetTokenCallback) {
    }

    override fun saveToken(token: Token) {
    }

    override fun deleteToken() {
    }

    companion object {
        private var INSTANCE: TokenRemoteDataSource? = null

        @JvmStatic
        fun getInstance(compositeDisposable: CompositeDisposable, trackingService: TrackingService): TokenRemoteDataSource {
            // Later calls return the first instance and ignore their arguments. The check inside
            // the lock stops a thread that waited on the lock from building a second one.
            return INSTANCE ?: synchronized(TokenRemoteDataSource::class.java) {
                INSTANCE ?: TokenRemoteDataSource(compositeDisposable, trackingService)
                        .also { INSTANCE = it }
            }
        }
    }
}
