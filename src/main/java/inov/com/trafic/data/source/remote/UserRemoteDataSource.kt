/*
 * Turns the user screens' requests into TrackingService calls. Login, registration and reset
 * bodies are assembled here as JsonObjects, and the profile read sends the token in a Bearer
 * header. Each response comes back on the main thread through its callback, and every subscription
 * is kept in the shared CompositeDisposable. errorCode lets callers tell, for example, a 401 apart
 * from a network failure, which gives 0.
 */
package inov.com.trafic.data.source.remote

import com.google.gson.JsonObject

import inov.com.trafic.data.repository.User
import inov.com.trafic.data.repository.UserDataSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

/**
 * Logs in, registers, resets passwords and reads the current user on the server, on the io
 * scheduler, answering on the main thread. An HTTP error gives its status code; any other error
 * gives 0.
 */
class UserRemoteDataSource private constructor(
        val compositeDisposable: CompositeDisposable,
        val trackingService: TrackingService) : UserDataSource {

    override fun getUserLocal(callback: UserDataSource.GetUserCallback) {
    }

    override fun getUser(token: String, callback: UserDataSource.GetUserCallback) {
        // The caller passes the bare token, and the Bearer prefix is added here.
        compositeDisposable.add(trackingService.getUser("Bearer " + token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.onUserLoaded(it) }, { callback.onDataNotAvailable(errorCode(it)) }))
    }

    override fun getToken(userName: String, password: String, callback: UserDataSource.GetTokenCallback) {
        // The body is an object with the keys username and password. Both values are sent exactly
        // as given, with no trimming.
        val infoUser = JsonObject()
        infoUser.addProperty("username", userName)
        infoUser.addProperty("password", password)

        compositeDisposable.add(trackingService.getAuthorisation(infoUser)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.onTokenLoaded(it) }, { callback.onDataNotAvailable(errorCode(it)) }))
    }

    /**
     * userName is the e-mail address the account form asks for.
     */
    override fun registerUser(pseudo: String, userName: String, type: String, password: String, callback: UserDataSource.GetRegisterCallback) {
        // Four keys go to the server. The pseudo set here is also the only key that resetPassword
        // sends later.
        val infoUser = JsonObject()
        infoUser.addProperty("pseudo", pseudo)
        infoUser.addProperty("email", userName)
        infoUser.addProperty("type", type)
        infoUser.addProperty("password", password)

        compositeDisposable.add(trackingService.registerUser(infoUser)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.onRegisterLoaded(it) }, { callback.onDataNotAvailable(errorCode(it)) }))
    }

    override fun registerUserLocal(user: User) {
    }

    override fun resetPassword(pseudo: String, callback: UserDataSource.GetRegisterCallback) {
        // Only pseudo is sent. The reply uses the same callback type as registration, so
        // onRegisterLoaded also reports the reset.
        val infoUser = JsonObject()
        infoUser.addProperty("pseudo", pseudo)

        compositeDisposable.add(trackingService.resetPassword(infoUser)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.onRegisterLoaded(it) }, { callback.onDataNotAvailable(errorCode(it)) }))
    }

    override fun deleteAllUser() {
    }

    /**
     * An HttpException yields its status, such as 409. Anything else yields 0, which is the same
     * mapping AnswerRemoteDataSource uses.
     */
    private fun errorCode(error: Throwable): Int = if (error is HttpException) error.code() else 0

    companion object {
        private var INSTANCE: UserRemoteDataSource? = null

        @JvmStatic
        fun getInstance(compositeDisposable: CompositeDisposable, trackingService: TrackingService): UserRemoteDataSource {
            // Later calls return the first instance and ignore their arguments.
            return INSTANCE ?: synchronized(UserRemoteDataSource::class.java) {
                INSTANCE ?: UserRemoteDataSource(compositeDisposable, trackingService)
                        .also { INSTANCE = it }
            }
        }
    }
}
