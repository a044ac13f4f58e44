/*
 * Loads one matter by id from MattersRepository into LiveData for the detail fragment, and emits
 * one-shot edit and delete command Events that MatterDetailActivity observes. The ViewModel passes
 * itself to getMatter as the GetMatterCallback, so onMatterLoaded and onDataNotAvailable update
 * matter, isDataAvailable and dataLoading. The token read through TokenRepository in start is kept
 * in _token. deleteMatter uses only that token and the matterId from the last start call that had
 * a non-null id.
 */
package inov.com.trafic.matterdetailComponent

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import inov.com.trafic.data.entity.Event
import inov.com.trafic.data.repository.Matter
import inov.com.trafic.data.repository.MattersDataSource
import inov.com.trafic.data.repository.MattersRepository
import inov.com.trafic.data.repository.Token
import inov.com.trafic.data.repository.TokenDataSource
import inov.com.trafic.data.repository.TokenRepository

/**
 * Loads a matter for [MatterDetailFragment] and exposes the edit and delete commands of the
 * detail screen.
 */
class MatterDetailViewModel(
        private val mattersRepository : MattersRepository,
        private val tokenRepository : TokenRepository) : ViewModel(), MattersDataSource.GetMatterCallback {

    private val _matter = MutableLiveData<Matter>()
    private val _isDataAvailable = MutableLiveData<Boolean>()
    private val _dataLoading = MutableLiveData<Boolean>()
    private val _editMatterCommand = MutableLiveData<Event<Unit>>()
    private val _deleteMatterCommand = MutableLiveData<Event<Unit>>()
    var matterId : String? = null
    var _token: String = ""

    val matter: LiveData<Matter>
        get() = _matter

    val isDataAvailable: LiveData<Boolean>
        get() = _isDataAvailable

    val dataLoading: LiveData<Boolean>
        get() = _dataLoading

    val editMatterCommand: LiveData<Event<Unit>>
        get() = _editMatterCommand

    val deleteMatterCommand: LiveData<Event<Unit>>
        get() = _deleteMatterCommand

    /**
     * _token stays empty until onTokenLoaded runs. deleteMatter passes whatever _token holds at that
     * moment.
     */
    fun start(matterId: String?) {
        loadToken()
        // A null id loads nothing and leaves matterId and the matter unchanged.
        if (matterId != null) {
            this.matterId = matterId
            _dataLoading.value = true
            mattersRepository.getMatter(matterId, this@MatterDetailViewModel)
        }
    }

    private fun loadToken() {
        tokenRepository.getToken(object : TokenDataSource.GetTokenCallback {
            override fun onTokenLoaded(token: Token) {
                _token = token.token
            }

            override fun onTokenAvailable() {
            }
        })
    }

    /**
     * postValue may be called from any thread and applies on the main thread later, so the matter
     * and loading flag change after this returns. onDataNotAvailable uses setValue instead, which
     * must run on the main thread and applies at once.
     */
    override fun onMatterLoaded(matter: Matter) {
        setMatter(matter)
        _dataLoading.postValue(false)
    }

    override fun onDataNotAvailable() {
        _matter.value = null
        _isDataAvailable.value = false
        _dataLoading.value  = false
    }

    private fun setMatter(matter: Matter?) {
        _matter.postValue(matter)
        _isDataAvailable.postValue(matter != null)
    }

    /**
     * No callback is passed to the repository, so the delete command is emitted right after the
     * call returns and does not depend on the outcome of the deletion.
     */
    fun deleteMatter() {
        // Without a matterId, nothing is deleted and no delete command is emitted.
        matterId?.let {
            mattersRepository.deleteMatter(_token, it)
            _deleteMatterCommand.value = Event(Unit)
        }
    }

    fun editMatter() {
        _editMatterCommand.value = Event(Unit)
    }
}
