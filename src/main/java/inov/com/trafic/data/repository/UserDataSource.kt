/*
 * Contract shared by the remote source, the local source and the repository that wraps them. Each
 * asynchronous read reports through a callback pair: a success method with the loaded object, or
 * onDataNotAvailable with an integer code. Local writes and deletes return nothing and take no
 * callback.
 */
package inov.com.trafic.data.repository

import inov.com.trafic.data.entity.ResponseApi
import inov.com.trafic.data.entity.ResponseToken

interface UserDataSource {

    interface GetUserCallback {
        fun onUserLoaded(user: User)
        fun onDataNotAvailable(code: Int)
    }

    interface GetTokenCallback {
        fun onTokenLoaded(responseToken: ResponseToken)
        fun onDataNotAvailable(code: Int)
    }

    interface GetRegisterCallback {
        fun onRegisterLoaded(responseApi: ResponseApi)
        fun onDataNotAvailable(code: Int)
    }

    fun getUserLocal(callback:GetUserCallback)

    fun getUser(token:String, callback: GetUserCallback)

    fun getToken(userName:String,password:String,callback: GetTokenCallback)

    fun registerUser(pseudo: String,userName:String, type:String,password:String, callback: GetRegisterCallback)

    fun registerUserLocal(user: User)

    fun resetPassword(pseudo: String, callback: GetRegisterCallback)

    fun deleteAllUser()

}
