/*
 * Talks to TrackingService about answers. getAnswers and getAnswersRemote both fetch the anonymous
 * list, and the token overload of saveAnswers builds a JSON array and posts it. Each call runs on
 * the io scheduler, reports on the main thread and is added to the shared CompositeDisposable.
 * errorCode turns any failure into the int that is passed to onDataNotAvailable.
 */
package inov.com.trafic.data.source.remote

import com.google.gson.Gson
import com.google.gson.JsonArray

import inov.com.trafic.data.repository.Answer
import inov.com.trafic.data.repository.AnswerDataSource

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

/**
 * Reads the answers from the server's anonymous list and sends new answers with the stored token,
 * on the io scheduler, answering on the main thread. An HTTP error gives its status code; any
 * other error gives 0.
 */
class AnswerRemoteDataSource private constructor(
        val compositeDisposable: CompositeDisposable,
        val trackingService: TrackingService) : AnswerDataSource {

    override fun getAnswers(callback: AnswerDataSource.LoadAnswersCallback) {
        // Delegating here means a repository that asks this source for answers gets the server
        // list either way.
        getAnswersRemote(callback)
    }

    override fun getAnswersRemote(callback: AnswerDataSource.LoadAnswersCallback) {
        compositeDisposable.add(trackingService.getAnswersAnonymous()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.onAnswersLoaded(it) }, { callback.onDataNotAvailable(errorCode(it)) }))
    }

    override fun getAnswersLast(callback: AnswerDataSource.LoadAnswersCallback) {
    }

    override fun getAnswer(answerId: String, callback: AnswerDataSource.GetAnswerCallback) {
    }

    override fun getAgencesByStatus(callback: AnswerDataSource.LoadAnswersCallback) {
    }

    override fun getAnswerByAgence(agenceId: String, limit: Int, callback: AnswerDataSource.LoadAnswersCallback) {
    }

    override fun saveAnswer(answer: Answer) {
    }

    override fun saveAnswers(answers: List<Answer>) {
    }

    /**
     * Sends all answers in one JSON array; each element is the answer's Gson tree plus the user's
     * location.
     */
    override fun saveAnswers(token: String, answers: List<Answer>, locationCurrentUser: String, callback: AnswerDataSource.GetResponseCallback) {
        val infoAnswers = JsonArray()
        for (answer in answers) {
            // Gson's default tree gives one key per serialised field of Answer. location is added
            // afterwards, and JsonObject.addProperty replaces any existing member of the same
            // name.
            val infoAnswer = Gson().toJsonTree(answer).asJsonObject
            infoAnswer.addProperty("location", locationCurrentUser)
            infoAnswers.add(infoAnswer)
        }

        // The Bearer prefix is added here, so callers pass the bare token. An empty answers list
        // still posts an empty array.
        compositeDisposable.add(trackingService.setAnswers("Bearer " + token, infoAnswers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ callback.onAnswerLoaded(it) }, { callback.onDataNotAvailable(errorCode(it)) }))
    }

    override fun deleteAnswer(answerId: String) {
    }

    override fun deleteAllAnswers() {
    }

    /**
     * A Retrofit HttpException with status 401 yields 401. A timeout or a parse failure yields 0,
     * so 0 marks a failure that carries no HTTP status.
     */
    private fun errorCode(error: Throwable): Int = if (error is HttpException) error.code() else 0

    companion object {
        private var INSTANCE: AnswerRemoteDataSource? = null

        @JvmStatic
        fun getInstance(compositeDisposable: CompositeDisposable, trackingService: TrackingService): AnswerRemoteDataSource {
            return INSTANCE ?: synchronized(AnswerRemoteDataSource::class.java) {
                INSTANCE ?: AnswerRemoteDataSource(compositeDisposable, trackingService)
                        .also { INSTANCE = it }
            }
        }
    }
}
