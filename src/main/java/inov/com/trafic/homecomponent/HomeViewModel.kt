/*
 * Holds the home screen's navigation and message events, and exposes each private MutableLiveData
 * only as read-only LiveData.
 */
package inov.com.trafic.homecomponent

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context
import inov.com.trafic.R
import inov.com.trafic.data.entity.Event
import inov.com.trafic.utils.Util

/**
 * Exposes the navigation events and messages of the home screen.
 */
class HomeViewModel : ViewModel() {

    private val _loginNavigation = MutableLiveData<Event<Unit>>()
    private val _consultNavigation = MutableLiveData<Event<Unit>>()

    private val _snackbarText = MutableLiveData<Event<Int>>()

    val loginNavigation: LiveData<Event<Unit>> = _loginNavigation

    val consultNavigation:LiveData<Event<Unit>> = _consultNavigation

    val snackbarMessage: LiveData<Event<Int>> = _snackbarText

    /**
     * Navigation depends on connectivity. When Util.isConnectToNetwork returns false, only a
     * snackbar event with R.string.prompt_internet is posted and consultNavigation keeps its old
     * value. Assigning value must happen on the main thread.
     */
    fun consultNavigation(context:Context) {
        if (!Util.isConnectToNetwork(context)) {
            _snackbarText.value = Event(R.string.prompt_internet)
            return
        }
        _consultNavigation.value = Event(Unit)
    }



    fun loginNavigation() {
        _loginNavigation.value = Event(Unit)
    }


}
