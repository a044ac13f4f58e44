/*
 * Holds the add/edit screen's state and works through three repositories. start loads the agence
 * list and, for an edit id, the matter, which reach the fragment through itemsAgence and items.
 * loadToken separately stores the token sent by the save calls. saveMatter checks the question and
 * then creates or updates, depending on isNewMatter and matterId. A response with code 200 fires
 * matterUpdatedEvent, which the activity turns into finishing the screen. Empty input and errors
 * go out through snackbarMessage.
 */
package inov.com.trafic.addeditMattercomponent

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import inov.com.trafic.R
import inov.com.trafic.data.entity.Event
import inov.com.trafic.data.entity.ResponseTracking
import inov.com.trafic.data.repository.Agence
import inov.com.trafic.data.repository.AgenceDataSource
import inov.com.trafic.data.repository.AgencesRepository
import inov.com.trafic.data.repository.Matter
import inov.com.trafic.data.repository.MattersDataSource
import inov.com.trafic.data.repository.MattersRepository
import inov.com.trafic.data.repository.Token
import inov.com.trafic.data.repository.TokenDataSource
import inov.com.trafic.data.repository.TokenRepository

class AddEditMatterViewModel(
        private val mattersRepository: MattersRepository,
        private val agenceRepository: AgencesRepository,
        private val tokenRepository : TokenRepository)
    : ViewModel(), MattersDataSource.GetMatterCallback{

    /**
     * Holds the last question text passed to saveMatter.
     */
    val matter = MutableLiveData<String>()

    /**
     * Set only once a matter arrives, so later start calls with an id skip the reload.
     */
    private var isDataLoaded = false

    private var isNewMatter: Boolean = false

    private var matterId: Int? = null

    private var matterCompleted: Boolean = false

    private val _snackbarText = MutableLiveData<Event<Int>>()

    private val _matterUpdated = MutableLiveData<Event<Unit>>()

    val snackbarMessage: LiveData<Event<Int>>
        get() = _snackbarText

    val matterUpdatedEvent: LiveData<Event<Unit>>
        get() = _matterUpdated


    /**
     * Matter being edited, shown on the UI
     */
    private val _items = MutableLiveData<Matter>()
    /**
     * Starts empty, so the spinner shows only the prompt until agences arrive.
     */
    private val _itemsAgence = MutableLiveData<List<Agence>>().apply { value = emptyList() }
    val items: LiveData<Matter>
        get() = _items

    val itemsAgence : LiveData<List<Agence>>
        get() = _itemsAgence


    /**
     * Empty until the onTokenLoaded callback runs, so a save before that sends an empty token.
     */
    private var _token : String = ""

    fun loadToken(){
        tokenRepository.getToken(object : TokenDataSource.GetTokenCallback{
            override fun onTokenAvailable() {
            }

            override fun onTokenLoaded(token: Token) {
                this@AddEditMatterViewModel._token = token.token
            }
        })
    }


    /**
     * Steps, in order: stop if a load is running; request agences on every call; record the id; a
     * null id marks a new matter; otherwise load the matter once.
     */
    fun start (matterId:String?){

        // Set initial state
        if (_dataLoading.value == true) {
            return  // bail-out if we're doing network request already
        }

        // The agences offered for the matter, from the local source or the server.
        agenceRepository.getAgences(object : AgenceDataSource.LoadAgencesCallback {
            override fun onAgencesLoaded(agences: List<Agence>) {
                // postValue lets this callback run on any thread.
                _itemsAgence.postValue(agences)
            }

            override fun onDataNotAvailable() {
            }
        })

        // For example, "7" becomes 7. Text that is not a number makes toInt throw
        // NumberFormatException.
        this.matterId = matterId?.toInt()
        if (matterId == null) {
            isNewMatter = true
            return
        }

        if (isDataLoaded) {
            return
        }
        isNewMatter = false
        // This is set with value, not posted, so a start call right after this one stops at the
        // check above.
        _dataLoading.value = true
        // This view model is the callback, so the answer arrives in onMatterLoaded or
        // onDataNotAvailable.
        mattersRepository.getMatter(matterId,this)

    }


    override fun onMatterLoaded(matter: Matter) {

        _dataLoading.postValue(false)
        _items.postValue(matter)
        isDataLoaded = true
    }

    override fun onDataNotAvailable() {

        // isDataLoaded stays false here, so the next start call tries again.
        _dataLoading.postValue(false)
    }



    /**
     * True while a matter is being loaded
     */
    private val _dataLoading = MutableLiveData<Boolean>()
    val dataLoading: LiveData<Boolean>
        get() = _dataLoading

    fun saveMatter(agenceId:Int,matterQuestion: String) {
        matter.value = matterQuestion

        // The !! holds because matter was just set to a non-null string. Text made only of spaces
        // passes this check.
        if (matter.value!!.isEmpty()){
            _snackbarText.value = Event(R.string.champs_empty)
            return
        }

        // The local copy lets the null check smart-cast to Int, which a var property does not
        // allow.
        val currentId = matterId

        // For example, after start("7") this updates matter 7 with the chosen agence, and after
        // start(null) it creates a matter.
        if (isNewMatter || currentId == null) {
            createMatter(_token,Matter(agenceId,matter.value!!))
        } else {
            val editedMatter = Matter(currentId,agenceId,matter.value!!)
            updateMatter(_token,editedMatter)
        }

    }


    private fun createMatter(token : String, matter: Matter) {

        mattersRepository.saveMatter(token,matter,object : MattersDataSource.GetResponseCallback{
            override fun onResponseLoaded(response: ResponseTracking) {
                // Only code 200 sends the event that finishes the screen. Other codes leave the
                // screen open with no message; onDataNotAvailable shows the server error.
                if (response.code == 200 ){
                    // Assigning value instead of posting requires this callback to run on the main
                    // thread.
                    _matterUpdated.value = Event(Unit)
                }
            }

            override fun onDataNotAvailable() {
                _snackbarText.value = Event(R.string.error_server)
            }
        })

    }


    private fun updateMatter(token: String,matter: Matter) {
        if (isNewMatter) {
            // saveMatter only calls this when isNewMatter is false.
            throw RuntimeException("updateTask() was called but task is new.")
        }

        mattersRepository.updateMatter(token,matter,object :MattersDataSource.GetResponseCallback{
            override fun onResponseLoaded(response: ResponseTracking) {
                if (response.code == 200 ){
                    _matterUpdated.value = Event(Unit)

                } else {
                    // Unlike create, an update that gets a code other than 200 shows the server
                    // error.
                    _snackbarText.value = Event(R.string.error_server)
                }
            }

            override fun onDataNotAvailable() {
                _snackbarText.value = Event(R.string.error_server)
            }
        })

    }

}
