/*
 * Contract for token sources, where getToken replies through GetTokenCallback instead of returning
 * a value.
 */
package inov.com.trafic.data.repository

interface TokenDataSource {

    interface GetTokenCallback {
        fun onTokenAvailable()
        fun onTokenLoaded(token : Token)
    }

    fun getToken(callback : GetTokenCallback)
    fun saveToken(token:Token)
    fun deleteToken()
}
