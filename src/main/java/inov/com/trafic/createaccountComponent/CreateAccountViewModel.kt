/*
 * Runs the create-account screen: `register` checks the form fields one at a time and stops at the
 * first failure by putting a string resource id into `snackbarMessage`. If every check passes and
 * the device is online, `registerUser` sends the request through `UserRepository`. A code 200
 * reply with a token starts `getUserData` and replaces the stored token. A successful user fetch
 * then fires `userConnected`. The screen observes the four `LiveData` properties, and
 * `closeActivity` only fires its event for the screen to act on.
 */
package inov.com.trafic.createaccountComponent

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import inov.com.trafic.R
import inov.com.trafic.data.entity.Event
import inov.com.trafic.data.entity.ResponseApi
import inov.com.trafic.data.repository.Token
import inov.com.trafic.data.repository.TokenRepository
import inov.com.trafic.data.repository.User
import inov.com.trafic.data.repository.UserDataSource
import inov.com.trafic.data.repository.UserRepository
import inov.com.trafic.utils.Util

class CreateAccountViewModel(
        private val userRepository: UserRepository,
        private val tokenRepository: TokenRepository
) : ViewModel() {

    /**
     * Carries a string resource id. Every validation failure and every handled server error writes
     * here.
     */
    private val _snackbarText = MutableLiveData<Event<Int>>()
    val snackbarMessage: LiveData<Event<Int>>
        get() = _snackbarText

    private val _closeActivityEvent = MutableLiveData<Event<Unit>>()
    val closeActivityEvent: LiveData<Event<Unit>>
        get() = _closeActivityEvent

    /**
     * Holds the server's own message text for a code 203 reply. It is set with `postValue`, which
     * may be called from any thread.
     */
    private val _loadingUserRegister = MutableLiveData<String>()
    val loadingUserRegister: LiveData<String>
        get() = _loadingUserRegister

    /**
     * Fires only after both the register call and the user fetch succeed.
     */
    private val _userConnected = MutableLiveData<Event<Unit>>()
    val userConnected: LiveData<Event<Unit>>
        get() = _userConnected

    /**
     * Only the first failing check sets a message. For example, an empty email together with
     * mismatched passwords shows only `champs_empty`. A filled password with an empty confirmation
     * fails the equality check and shows `verif_password`.
     */
    fun register(context: Context, pseudo: String, email: String, type: String, password: String, confirmPassword: String) {
        //Check empty fields
        if (pseudo.isEmpty()) {
            _snackbarText.value = Event(R.string.champs_empty)
            return
        }

        if (email.isEmpty()) {
            _snackbarText.value = Event(R.string.champs_empty)
            return
        }

        // This check is reached only with a non-empty email.
        if (!Util.validateMail(email)) {
            _snackbarText.value = Event(R.string.error_invalid_email)
            return
        }

        if (type == "") {
            _snackbarText.value = Event(R.string.champs_empty)
            return
        }

        if (password.isEmpty()) {
            _snackbarText.value = Event(R.string.champs_empty)
            return
        }

        if (password != confirmPassword) {
            _snackbarText.value = Event(R.string.verif_password)
            return
        }

        //Check internet
        val internet = Util.isConnectToNetwork(context)
        // Connectivity is checked last, so an offline user still sees field errors first.
        if (!internet) {
            _snackbarText.value = Event(R.string.prompt_internet)
            return
        }

        registerUser(pseudo, email, type, password)
    }


    private fun registerUser(pseudo: String, email: String, type: String, password: String) {
        userRepository.registerUser(pseudo, email, type, password, object : UserDataSource.GetRegisterCallback {
            override fun onRegisterLoaded(responseApi: ResponseApi) {
                // A 200 reply with an empty token posts nothing and fires no event.
                if (responseApi.code == 200) {
                    if (responseApi.token.isNotEmpty()) {
                        // The fetch is handed the token directly, so it does not read the token
                        // saved below.
                        getUserData(responseApi.token)

                        //at register remove token
                        tokenRepository.deleteToken()

                        //save the new token
                        tokenRepository.saveToken(Token(responseApi.token))
                    }
                } else if (responseApi.code == 203) {
                    _loadingUserRegister.postValue(responseApi.message)
                }
            }

            override fun onDataNotAvailable(code: Int) {
                // Codes not in this list, such as 409, show no message.
                if (code == 400 || code == 401 || code == 403 || code == 404 || code == 500 || code == 502) {
                    _snackbarText.value = Event(R.string.error_server)
                }
            }
        })

    }

    private fun getUserData(token: String) {
        userRepository.getUser(token, object : UserDataSource.GetUserCallback {
            override fun onUserLoaded(user: User) {
                redirectPage()
            }

            override fun onDataNotAvailable(code: Int) {
                // A 401 gets its own authentication message. The other listed codes share the
                // generic server error.
                if (code == 401) {
                    _snackbarText.value = Event(R.string.authentification_error)
                } else if (code == 400 || code == 403 || code == 404 || code == 500 || code == 502) {
                    _snackbarText.value = Event(R.string.error_server)
                }
            }
        })
    }

    private fun redirectPage() {
        _userConnected.value = Event(Unit)
    }

    fun closeActivity() {
        _closeActivityEvent.value = Event(Unit)
    }
}
