/*
 * Holds the admin screen's matter list and turns user actions into events. Loading through
 * MattersRepository fills loadedMatters and posts a copy to items. The agency filters post
 * straight to items instead. addNewQuestion checks loadedMatters against a limit and emits either
 * a new-matter event or a snackbar message. handleActivityResult maps returned result codes to
 * snackbar messages.
 */
package inov.com.trafic.admincomponent

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log
import inov.com.trafic.R
import inov.com.trafic.data.entity.Event
import inov.com.trafic.data.repository.Agence
import inov.com.trafic.data.repository.AgencesRepository
import inov.com.trafic.data.repository.Matter
import inov.com.trafic.data.repository.MattersDataSource
import inov.com.trafic.data.repository.MattersRepository
import inov.com.trafic.data.repository.TokenRepository

class AdminViewModel(
    private val mattersRepository: MattersRepository,
    private val agencesRepository: AgencesRepository,
    private val tokenRepository: TokenRepository
) : ViewModel() {
    /**
     * Holds only the last full list from loadMatters. The add limit counts this list, not whatever
     * items currently shows.
     */
    val loadedMatters = ArrayList<Matter>()

    private val _openMatterEvent = MutableLiveData<Event<String>>()
    val openMatterEvent: LiveData<Event<String>> = _openMatterEvent

    private val _newMatterEvent = MutableLiveData<Event<Unit>>()
    val newMatterEvent: LiveData<Event<Unit>> = _newMatterEvent

    private val _snackbarText = MutableLiveData<Event<Int>>()
    val snackbarMessage: LiveData<Event<Int>> = _snackbarText

    private val _items = MutableLiveData<List<Matter>>().apply { value = emptyList() }
    val items: LiveData<List<Matter>> = _items
    private val _itemsAgence = MutableLiveData<List<Agence>>().apply { value = emptyList() }
    val itemsAgence: LiveData<List<Agence>> = _itemsAgence

    fun addNewQuestion() {
        Log.i("AdminViewModel", loadedMatters.size.toString())
        // Example: with 9 loaded matters the add screen opens; with 10 or more the limit message
        // shows instead. The count comes from the last load, so it is only current after start has
        // run.
        if (loadedMatters.size < 10) {
            _newMatterEvent.value = Event(Unit)
        }else{
            _snackbarText.value = Event(R.string.passed_limit_matter_message)
        }

    }

    /**
     * The id is sent as a string because the detail screen receives it as a string extra.
     */
    fun openMatter(id: Int) {
        _openMatterEvent.value = Event(id.toString())
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int) {
        // Only request code 1 is handled: result 2 gives the added message, 3 the deleted one and
        // 4 the saved one. Any other code, including a cancel, shows nothing.
        when (requestCode) {
            1 -> when (resultCode) {
                2 -> _snackbarText.value = Event(R.string.successfully_added_matter_message)
                3 -> _snackbarText.value = Event(R.string.successfully_deleted_matter_message)
                4 -> _snackbarText.value = Event(R.string.successfully_saved_matter_message)            }
        }
    }

    fun start() {

        loadMatters(false)
    }

    fun loadMatters(forceUpdate: Boolean) {
        loadMatters(forceUpdate, true)
    }

    private fun loadMatters(forceUpdate: Boolean, showLoadingUI: Boolean) {
        mattersRepository.getMatters(object : MattersDataSource.LoadMattersCallback {
            override fun onMattersLoaded(matters: List<Matter>) {
                    loadedMatters.clear()
                    for (matter in matters) {
                        loadedMatters.add(matter)
                    }
                    // A copy is posted, so the next clear of loadedMatters cannot alter the list
                    // observers hold.
                    val mattersToShow = ArrayList(loadedMatters)

                // postValue may be called from any thread, unlike setting value, so this callback
                // can run off the main thread.
                _items.postValue(mattersToShow)

            }

            override fun onDataNotAvailable() {

            }
        })
    }

   /**
    * Posts the filtered list directly without touching loadedMatters.
    */
   fun refreshByAgence(agenceId: Int){
       mattersRepository.getMatterByAgence(agenceId, object : MattersDataSource.LoadMattersCallback {
           override fun onMattersLoaded(matters: List<Matter>) {
               Log.i("AdminViewModel", matters.size.toString())

               _items.postValue(matters)

           }

           override fun onDataNotAvailable() {

           }
       })
   }
    /**
     * Like refreshByAgence, this leaves loadedMatters unchanged, so the add limit still uses the
     * last full load.
     */
    fun refreshWithoutAgence(){
        mattersRepository.getMatterWithoutAgence( object : MattersDataSource.LoadMattersCallback {
            override fun onMattersLoaded(matters: List<Matter>) {
                _items.postValue(matters)

            }

            override fun onDataNotAvailable() {

            }
        })
    }
}
