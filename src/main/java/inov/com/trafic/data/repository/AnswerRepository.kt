/*
 * Combines a remote and a local AnswerDataSource behind the same interface, choosing per call
 * which source to ask and when to copy remote results into the local store. Every asynchronous
 * call increments the Espresso idling counter before delegating and decrements it in whichever
 * callback fires, so tests wait until a source answers. Reads other than getAnswers and
 * getAnswersRemote go only to the local source, while the token-based save goes to both. The
 * companion object hands out one shared instance.
 */
package inov.com.trafic.data.repository

import inov.com.trafic.data.entity.ResponseTracking
import inov.com.trafic.utils.EspressoIdlingResource

class AnswerRepository constructor(
        private val answerRemoteDataSource: AnswerDataSource,
        private val answerLocalDataSource: AnswerDataSource)
    : AnswerDataSource {

    /**
     * Reads the local source first and queries the remote source only if the local one reports no
     * data. A remote result is saved locally before it reaches the caller. If both sources miss,
     * the caller gets the remote source's code, not the local one.
     */
    override fun getAnswers(callback: AnswerDataSource.LoadAnswersCallback) {

        EspressoIdlingResource.increment() // App is busy until further notice

        answerLocalDataSource.getAnswers(object : AnswerDataSource.LoadAnswersCallback {
            override fun onDataNotAvailable(code:Int) {
                answerRemoteDataSource.getAnswers(object : AnswerDataSource.LoadAnswersCallback {

                    override fun onAnswersLoaded(answers: List<Answer>) {
                        EspressoIdlingResource.decrement() // Set app as idle.

                        answerLocalDataSource.saveAnswers(answers)
                        callback.onAnswersLoaded(answers)
                    }

                    override fun onDataNotAvailable(code:Int) {
                        EspressoIdlingResource.decrement()
                        callback.onDataNotAvailable(code)
                    }
                })
            }

            override fun onAnswersLoaded(answers: List<Answer>) {
                EspressoIdlingResource.decrement() // Set app as idle.

                callback.onAnswersLoaded(answers)
            }
        })
    }


    /**
     * Always queries the remote source. On success the caller is notified first, and only then is
     * the local store cleared and refilled with the same list.
     */
    override fun getAnswersRemote(callback: AnswerDataSource.LoadAnswersCallback) {

        EspressoIdlingResource.increment() // App is busy until further notice

        answerRemoteDataSource.getAnswersRemote(object : AnswerDataSource.LoadAnswersCallback {
            override fun onDataNotAvailable(code:Int) {
               EspressoIdlingResource.decrement()
               callback.onDataNotAvailable(code)
            }

            override fun onAnswersLoaded(answers: List<Answer>) {
                EspressoIdlingResource.decrement() // Set app as idle.
                callback.onAnswersLoaded(answers)
                answerLocalDataSource.deleteAllAnswers()
                answerLocalDataSource.saveAnswers(answers)
            }
        })
    }

    /**
     * Reads only the local source and, unlike getAnswers, has no remote fallback.
     */
    override fun getAnswersLast(callback: AnswerDataSource.LoadAnswersCallback) {

        EspressoIdlingResource.increment() // App is busy until further notice

        answerLocalDataSource.getAnswersLast(object : AnswerDataSource.LoadAnswersCallback {
            override fun onDataNotAvailable(code:Int) {
                EspressoIdlingResource.decrement()
                callback.onDataNotAvailable(code)
            }

            override fun onAnswersLoaded(answers: List<Answer>) {
                EspressoIdlingResource.decrement() // Set app as idle.
                callback.onAnswersLoaded(answers)

            }
        })
    }

    /**
     * Passes agenceId and limit straight to the local source without checking them here.
     */
    override fun getAnswerByAgence(agenceId: String, limit: Int, callback: AnswerDataSource.LoadAnswersCallback) {

        EspressoIdlingResource.increment() // App is busy until further notice

        answerLocalDataSource.getAnswerByAgence(agenceId, limit,object : AnswerDataSource.LoadAnswersCallback {
            override fun onDataNotAvailable(code:Int) {
                EspressoIdlingResource.decrement()
                callback.onDataNotAvailable(code)
            }

            override fun onAnswersLoaded(answers: List<Answer>) {
                EspressoIdlingResource.decrement() // Set app as idle.

                callback.onAnswersLoaded(answers)

            }
        })
    }

    override fun getAgencesByStatus(callback: AnswerDataSource.LoadAnswersCallback) {

        EspressoIdlingResource.increment() // App is busy until further notice

        answerLocalDataSource.getAgencesByStatus(object : AnswerDataSource.LoadAnswersCallback {
            override fun onDataNotAvailable(code:Int) {
                EspressoIdlingResource.decrement()
                callback.onDataNotAvailable(code)
            }

            override fun onAnswersLoaded(answers: List<Answer>) {
                EspressoIdlingResource.decrement() // Set app as idle.

                callback.onAnswersLoaded(answers)

            }
        })
    }



    override fun getAnswer(answerId: String, callback: AnswerDataSource.GetAnswerCallback) {

    }

    override fun saveAnswer(answer: Answer) {
    }

    override fun saveAnswers(answers: List<Answer>) {

    }

    /**
     * Sends the batch to the remote source and then to the local source without waiting for the
     * first to finish. Both forward to the same callback, so the caller can be notified once per
     * source, and the idling count is raised once for each source.
     */
    override fun saveAnswers(token :String, answers: List<Answer>,currentLocationUser: String, callback: AnswerDataSource.GetResponseCallback) {

        EspressoIdlingResource.increment() // App is busy until further notice

        answerRemoteDataSource.saveAnswers(token, answers, currentLocationUser, object : AnswerDataSource.GetResponseCallback {
            override fun onDataNotAvailable(code:Int) {
                EspressoIdlingResource.decrement()
                callback.onDataNotAvailable(code)
            }

            override fun onAnswerLoaded(result: ResponseTracking) {
                EspressoIdlingResource.decrement() // Set app as idle.

                callback.onAnswerLoaded(result)
            }
        })

        // A second increment is needed because the local callback performs its own decrement.
        EspressoIdlingResource.increment() // App is busy until further notice

        answerLocalDataSource.saveAnswers(token, answers, currentLocationUser, object : AnswerDataSource.GetResponseCallback {
            override fun onDataNotAvailable(code:Int) {
                EspressoIdlingResource.decrement()
                callback.onDataNotAvailable(code)
            }

            override fun onAnswerLoaded(result: ResponseTracking) {
                EspressoIdlingResource.decrement() // Set app as idle.

                callback.onAnswerLoaded(result)
            }
        })
    }

    override fun deleteAnswer(answerId: String) {
    }

    override fun deleteAllAnswers() {

    }


    companion object {
        private var INSTANCE: AnswerRepository? = null

        @JvmStatic
        fun getInstance(answerRemoteDataSource: AnswerDataSource,
                        answerLocalDataSource: AnswerDataSource): AnswerRepository {
            // The unlocked check skips synchronization once an instance exists, and the check
            // inside the lock stops two threads from each creating one. Arguments passed after the
            // first call are ignored.
            return INSTANCE ?: synchronized(AnswerRepository::class.java) {
                INSTANCE ?: AnswerRepository(answerRemoteDataSource, answerLocalDataSource)
                        .also { INSTANCE = it }
            }
        }

        @JvmStatic
        fun destroyInstance() {
            // After this, the next getInstance call builds a new repository from its arguments.
            INSTANCE = null
        }
    }
}
