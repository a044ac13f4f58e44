/*
 * Validates login input, exchanges the email and password for a token through UserRepository,
 * stores that token, then fetches the user and signals a connected state, exposing each outcome to
 * the screen as LiveData. attemptLogin is the only public entry to this chain, and it stops at the
 * first failing check, posting a snackbar message id instead. The token and user requests answer
 * through callbacks, so loadingUserConnected is set to true before the request and cleared on each
 * path that ends the chain, including errors. The navigation methods at the end only emit one-shot
 * Events for the screen to act on.
 */
package inov.com.trafic.logincomponent

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import inov.com.trafic.R
import inov.com.trafic.data.entity.Event
import inov.com.trafic.data.entity.ResponseToken
import inov.com.trafic.data.repository.Token
import inov.com.trafic.data.repository.TokenRepository
import inov.com.trafic.data.repository.User
import inov.com.trafic.data.repository.UserDataSource
import inov.com.trafic.data.repository.UserRepository
import inov.com.trafic.utils.Type
import inov.com.trafic.utils.Util

/**
 * ViewModel for the Login screen.
 */
class LoginViewModel(
        private val userRepository: UserRepository,
        private val tokenRepository: TokenRepository) : ViewModel() {

    // Message to show in the snackbar
    private val _snackbarText = MutableLiveData<Event<Int>>()
    val snackbarMessage: LiveData<Event<Int>>
        get() = _snackbarText

    // Notifies that user is connected
    private val _userConnected = MutableLiveData<Event<String>>()
    val userConnected: LiveData<Event<String>>
        get() = _userConnected

    // Notifies that user is trying to connect
    private val _loadingUserConnected = MutableLiveData<Boolean>()
    val loadingUserConnected: LiveData<Boolean>
        get() = _loadingUserConnected

    /**
     * An Event, so an observer that subscribes again, after the screen is recreated, does not
     * navigate again.
     */
    private val _newLoginNavigation = MutableLiveData<Event<String>>()
    val newLoginNavigation: LiveData<Event<String>>
        get() = _newLoginNavigation

    private val _newRegisterNavigation = MutableLiveData<Event<Unit>>()
    val newRegisterNavigation: LiveData<Event<Unit>>
        get() = _newRegisterNavigation

    private val _forgotPassword = MutableLiveData<Event<Unit>>()
    val forgotPassword: LiveData<Event<Unit>>
        get() = _forgotPassword


    /**
     * Both fields are checked for length zero only, and the same message id is posted for an empty
     * email and an empty password. The network check runs only after both fields pass.
     */
    fun attemptLogin(context: Context, email : String, password : String) {
        if (email.length == 0) {
            _snackbarText.value =  Event(R.string.champs_empty)
            return
        }

        if (password.length == 0) {
            _snackbarText.value =  Event(R.string.champs_empty)
            return
        }

        if (!Util.isConnectToNetwork(context)){
            _snackbarText.value =  Event(R.string.prompt_internet)
            return
        }
        // This is set before the request so the screen can show progress, and the callbacks below
        // set it back to false.
        _loadingUserConnected.value = true
        loginUser(email, password)
    }

    private fun loginUser(currentEmail : String, currentPassword : String){
        userRepository.getToken(currentEmail, currentPassword, object : UserDataSource.GetTokenCallback{
            override fun onTokenLoaded(responseToken: ResponseToken) {
                // An empty token ends the attempt without any message and only clears loading.
                // With a token, the user fetch starts before the old stored token is replaced, and
                // getUserData receives the token directly rather than reading it back from
                // storage.
                if (responseToken.token.isNotEmpty()){
                    getUserData(responseToken.token)
                    tokenRepository.deleteToken()
                    tokenRepository.saveToken(Token(responseToken.token))
                }else{
                    _loadingUserConnected.value = false
                }
            }

            override fun onDataNotAvailable(code: Int) {
                // Only the listed codes post a message. Any other code, such as 0 or 503, just
                // clears the loading flag.
                when(code){
                    401 -> _snackbarText.value =  Event(R.string.authentification_error)
                    400, 403, 404, 500, 502 -> _snackbarText.value =  Event(R.string.error_server)
                }
                _loadingUserConnected.value = false
            }
        })
    }

    /**
     * Fetch data of the current user
     */
    private fun getUserData(token: String) {
        userRepository.getUser(token, object : UserDataSource.GetUserCallback{
            override fun onUserLoaded(user: User) {
                redirectPage(user.roles)
            }

            override fun onDataNotAvailable(code: Int) {
                when(code){
                    401 -> _snackbarText.value =  Event(R.string.authentification_error)
                    400, 403, 404, 500, 502 -> _snackbarText.value =  Event(R.string.error_server)
                }
                _loadingUserConnected.value = false
            }
        })
    }

    /**
     * Loading is cleared before the connected Event is emitted, so an observer reacting to that
     * Event already sees progress off.
     */
    private fun redirectPage(userRole : String) {
        _loadingUserConnected.value = false
        _userConnected.value  = Event(Type.AGENT.toString())
    }

    /**
     * These three methods are driven directly by the screen and do no validation, unlike
     * userConnected, which is set only at the end of the login chain.
     */
    fun loginNavigation(type: String) {
        _newLoginNavigation.value = Event(type)
    }

    fun register() {
        _newRegisterNavigation.value = Event(Unit)
    }

    fun forgotPassword() {
        _forgotPassword.value = Event(Unit)
    }
}
