/*
 * Loads an agence, then its matters, then its answers, and publishes each through a LiveData
 * stream. The agence result comes back through this class itself, which acts as the repository
 * callback. Answers are requested only after matters arrive, with a limit equal to the number of
 * matters. The matter and answer streams start as empty lists, so observers get an empty value
 * before any load finishes.
 */
package inov.com.trafic.agencedetailcomponent

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import inov.com.trafic.data.repository.Agence
import inov.com.trafic.data.repository.AgenceDataSource
import inov.com.trafic.data.repository.AgencesRepository
import inov.com.trafic.data.repository.Answer
import inov.com.trafic.data.repository.AnswerDataSource
import inov.com.trafic.data.repository.AnswerRepository
import inov.com.trafic.data.repository.Matter
import inov.com.trafic.data.repository.MattersDataSource
import inov.com.trafic.data.repository.MattersRepository

class AgenceDetailViewModel(private val agenceRepository: AgencesRepository,
                            private val mattersRepository: MattersRepository,
                            private val answerRepository: AnswerRepository
                            ) : ViewModel(), AgenceDataSource.GetAgenceCallback {

    private val _agence = MutableLiveData<Agence>()
    val agence: LiveData<Agence>
        get() = _agence


    private val _items = MutableLiveData<List<Matter>>().apply { value = emptyList() }
    val items: LiveData<List<Matter>>
        get() = _items

    private val _itemsAnswerByAgence = MutableLiveData<List<Answer>>().apply { value = emptyList() }
    val itemsAnswerByAgence: LiveData<List<Answer>>
        get() = _itemsAnswerByAgence

    fun start(agenceId: Int?) {
        if (agenceId != null) {
            // An id of -1 stops before any load is made.
            if (agenceId == -1) {
                return
            }
        }
        // A null id is still converted to text here, but the matter and answer loads below are
        // skipped for it.
        agenceRepository.getAgence(agenceId.toString(), this)
        loadMatters(agenceId)

    }


    private fun loadMatters(agenceId: Int?) {
        agenceId?.let {
            mattersRepository.getMatterByAgence(agenceId, object :MattersDataSource.LoadMattersCallback{
                override fun onMattersLoaded(matters: List<Matter>) {

                    // The matters are copied into a new list before posting, so observers never
                    // hold the repository's own list.
                    val matterList = mutableListOf<Matter>()
                    matters.forEach {item->
                        matterList.add(item)
                    }
                    _items.postValue(matterList)

                    // The answer load is chained here, so it never runs before the matters list
                    // has been posted.
                    loadAnswer(agenceId,matterList.size)

                }
                // When no matters are available, nothing is posted and no answers are requested,
                // so the earlier values stay on screen.
                override fun onDataNotAvailable() {
                }

            })

        }
    }

    fun loadAnswer(agenceId: Int,limit:Int) {
        answerRepository.getAnswerByAgence(agenceId.toString(),limit, object : AnswerDataSource.LoadAnswersCallback {
            override fun onAnswersLoaded(answers: List<Answer>) {
                _itemsAnswerByAgence.postValue(answers)
            }

            override fun onDataNotAvailable(code: Int) {
                // A failure posts an empty list, which the fragment shows as the "no update" text.
                _itemsAnswerByAgence.postValue(mutableListOf())
            }

        })
    }


    override fun onAgenceLoaded(agence: Agence) {
        _agence.postValue(agence)
    }
    override fun onDataNotAvailable() {
        // A null agence is ignored by the fragment, which leaves the header as it was.
        _agence.value = null
    }


}
