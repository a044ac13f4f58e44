/*
 * Checks a password-reset request and reports its progress and outcome as LiveData for the
 * fragment. forgotPassword checks the pseudo and the network, raises the loading flag, then asks
 * UserRepository to reset the password. The callback clears the flag and publishes the server
 * message to resetInfo. Validation problems are sent as one-shot Event-wrapped string resources
 * instead.
 */
package inov.com.trafic.forgotpasswordcomponent

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import inov.com.trafic.R
import inov.com.trafic.data.entity.Event
import inov.com.trafic.data.entity.ResponseApi
import inov.com.trafic.data.repository.UserDataSource
import inov.com.trafic.data.repository.UserRepository
import inov.com.trafic.utils.Util

class ForgotPasswordViewModel(private val userRepository: UserRepository) : ViewModel() {


    private val _snackbarText = MutableLiveData<Event<Int>>()
    val snackbarMessage: LiveData<Event<Int>>
       get() = _snackbarText

    private val _resetInfo = MutableLiveData<String>()
    val resetInfo: LiveData<String>
        get() = _resetInfo

    private val _loadingForgotPassword = MutableLiveData<Boolean>()
    val loadingForgotPassword: LiveData<Boolean>
        get() = _loadingForgotPassword

    fun forgotPassword(context: Context?, pseudo: String) {

        // The empty check runs before the context check. A null context therefore throws only when
        // the pseudo is non-empty.
        if (pseudo.isEmpty()) {
            _snackbarText.value = Event(R.string.champs_empty)
            return
        } else {
            if (context == null) throw NullPointerException()
            if (!Util.isConnectToNetwork(context)) {
                _snackbarText.value = Event(R.string.prompt_internet)
                return
            }

            // setValue must be called on the main thread. The repository callbacks clear this
            // flag.
            _loadingForgotPassword.value = true

            resetPassword(pseudo)
        }

    }

    private fun resetPassword(pseudo: String) {
        userRepository.resetPassword(pseudo, object : UserDataSource.GetRegisterCallback{
            override fun onRegisterLoaded(responseApi: ResponseApi) {
                _loadingForgotPassword.value = false
                // Only codes 200 and 400 publish the server message. Any other code clears the
                // spinner but leaves resetInfo unchanged.
                if (responseApi.code == 200) {
                    _resetInfo.postValue(responseApi.message)
                }else if(responseApi.code == 400){
                    _resetInfo.postValue(responseApi.message)
                }
            }

            override fun onDataNotAvailable(code: Int) {
                // Only these six codes clear the loading flag and post the fixed technical-error
                // message. Other codes change neither.
                if (code == 400 || code == 401 || code == 403 || code == 404 || code == 500 || code == 502) {
                    _loadingForgotPassword.value = false
                    _resetInfo.postValue("Problème technique veuillez réessayer ultérieurement")
                }
            }

        })
    }
}
