/*
 * Holds the agency screen's observable state (agencies, their statuses, latest and refreshed
 * answers, matters and the chosen agency) and fills it from repository callbacks. start loads
 * matters and, in a chain, agencies and then their statuses: getAgences, then the local agency
 * list, then getAgencesByStatus. refreshData pulls remote answers into both the status list and
 * the refresh list. Every update uses postValue, so callbacks may arrive on any thread and
 * observers see the values later on the main thread.
 */
package inov.com.trafic.showagencecomponent

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Context

import inov.com.trafic.data.entity.Event
import inov.com.trafic.data.repository.Agence
import inov.com.trafic.data.repository.AgenceDataSource
import inov.com.trafic.data.repository.AgencesRepository
import inov.com.trafic.data.repository.Answer
import inov.com.trafic.data.repository.AnswerDataSource
import inov.com.trafic.data.repository.AnswerRepository
import inov.com.trafic.data.repository.Matter
import inov.com.trafic.data.repository.MattersDataSource
import inov.com.trafic.data.repository.MattersRepository
import inov.com.trafic.data.repository.TokenRepository

import java.net.HttpURLConnection

class ShowAgenceViewModel(
        // Get the repositories
        private val agenceRepository: AgencesRepository,
        private val answerRepository: AnswerRepository,
        private val mattersRepository: MattersRepository,
        private val tokenRepository: TokenRepository) : ViewModel() {


    // All Snackbar
    private val _snackbarText = MutableLiveData<Event<Int>>()
    val snackbarMessage: LiveData<Event<Int>>
        get() = _snackbarText

    // For Agency
    private val _itemsAgence = MutableLiveData<List<Agence>>().apply { value = emptyList() }
    /**
     * Starts as an empty list, so observers see empty rather than null before the first load.
     */
    val itemsAgence: LiveData<List<Agence>>
        get() = _itemsAgence

    // For the status of the agency
    private val _itemsAnswer = MutableLiveData<List<Answer>>().apply { value = emptyList() }
    val itemsAnswer: LiveData<List<Answer>>
        get() = _itemsAnswer

    // For the latest answers
    private val _itemsAllAnswer = MutableLiveData<List<Answer>>().apply { value = emptyList() }
    val itemsAllAnswer: LiveData<List<Answer>>
        get() = _itemsAllAnswer

    // For the answers loaded on refresh
    private val _itemsAllAnswerRefresh = MutableLiveData<List<Answer>>().apply { value = emptyList() }
    /**
     * Set only by refreshData, and set to null on the listed HTTP errors, so observers must handle
     * null as well as an empty list.
     */
    val itemsAllAnswerRefresh: LiveData<List<Answer>>
        get() = _itemsAllAnswerRefresh

    // For matters
    private val _itemsAllMatter = MutableLiveData<List<Matter>>().apply { value = emptyList() }
    val itemsAllMatter: LiveData<List<Matter>>
        get() = _itemsAllMatter

    // For the selected agency details
    private val _agenceDetails = MutableLiveData<Agence>()
    /**
     * Has no initial value, so observers get nothing until detailsInformation is called.
     */
    val agenceDetails: LiveData<Agence>
        get() = _agenceDetails


    // Here a call to show Agences and Matters is made
    fun start() {
        refreshInformation()
    }

    // We give all the list of agency and matters to know
    private fun refreshInformation() {
        showAgence()
        showMatters()
    }

    fun showAgence() {
        // The list given to this callback is not posted; showAgenceRefresh re-reads the local
        // source, so the UI shows the local copy. On failure nothing is posted and the list keeps
        // its previous value.
        agenceRepository.getAgences(object : AgenceDataSource.LoadAgencesCallback {
            override fun onAgencesLoaded(agences: List<Agence>) {
                // Reload the agencies from the local source
                showAgenceRefresh()
            }

            override fun onDataNotAvailable() {
            }

        })
    }


    private fun showResponseRemote() {
        answerRepository.getAnswersRemote(object : AnswerDataSource.LoadAnswersCallback {
            override fun onAnswersLoaded(answers: List<Answer>) {
                // Now get the answers
                showResponse()
            }


            override fun onDataNotAvailable(code: Int) {

            }
        })
    }

    fun showAgenceRefresh() {
        agenceRepository.getAgencesLocal(object : AgenceDataSource.LoadAgencesCallback{
            override fun onAgencesLoaded(agences: List<Agence>) {
                _itemsAgence.postValue(agences)
                // Statuses are queried only after local agencies load, so the status list never
                // arrives for agencies that failed to load.
                showAgenceStatus()
            }

            override fun onDataNotAvailable() {
            }

        })
    }



    fun showMatters() {
        mattersRepository.getMatters(object : MattersDataSource.LoadMattersCallback {
            override fun onMattersLoaded(matters: List<Matter>) {
                // Runs apart from the agency chain, so matters may arrive before or after the
                // agencies.
                _itemsAllMatter.postValue(matters)
            }

            override fun onDataNotAvailable() {

            }

        })
    }

    fun showAgenceStatus() {
        answerRepository.getAgencesByStatus(object : AnswerDataSource.LoadAnswersCallback {
            override fun onAnswersLoaded(answers: List<Answer>) {
                // refreshData also writes this list, so whichever of the two callbacks posts last
                // decides what observers see.
                _itemsAnswer.postValue(answers)
            }

            override fun onDataNotAvailable(code: Int) {
            }

        })
    }

    fun showResponse() {
        answerRepository.getAnswersLast(object : AnswerDataSource.LoadAnswersCallback {
            override fun onAnswersLoaded(answers: List<Answer>) {
               // On failure this list stays as it was, empty at first.
               _itemsAllAnswer.postValue(answers)
            }

            override fun onDataNotAvailable(code: Int) {
            }

        })
    }

    fun detailsInformation(agence: Agence) {
        // postValue lets this be called from a background thread; the value lands on the main
        // thread later.
        _agenceDetails.postValue(agence)
    }

    /*
    Refresh data
     */
    fun refreshData(context: Context) {
        // Remote answers replace the status list and also fill the refresh list, so both observers
        // fire on one refresh.
        answerRepository.getAnswersRemote(object : AnswerDataSource.LoadAnswersCallback {
            override fun onAnswersLoaded(answers: List<Answer>) {
                _itemsAnswer.postValue(answers)
                _itemsAllAnswerRefresh.postValue(answers)
            }

            override fun onDataNotAvailable(code: Int) {
                // Only these six codes post null; any other code, such as 503, leaves the refresh
                // list at its prior value.
                when(code){
                    HttpURLConnection.HTTP_BAD_REQUEST,
                    HttpURLConnection.HTTP_UNAUTHORIZED,
                    HttpURLConnection.HTTP_FORBIDDEN,
                    HttpURLConnection.HTTP_NOT_FOUND,
                    HttpURLConnection.HTTP_INTERNAL_ERROR,
                    HttpURLConnection.HTTP_BAD_GATEWAY -> {
                        _itemsAllAnswerRefresh.postValue(null)
                    }
                }
            }

        })
    }

}
