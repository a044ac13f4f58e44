/*
 * Serves the stored answers to the repository. getAnswers, getAnswersLast, getAgencesByStatus and
 * getAnswerByAgence differ only in the DAO query they hand to loadAnswers, which runs it on the
 * disk executor and reports on the main thread. Writes are queued on the disk executor.
 * getInstance keeps one shared instance built from its first arguments.
 */
package inov.com.trafic.data.source.local.answerlocal

import inov.com.trafic.data.entity.ResponseTracking
import inov.com.trafic.data.repository.Answer
import inov.com.trafic.data.repository.AnswerDataSource
import inov.com.trafic.utils.AppExecutors

/**
 * Reads and writes answers through AnswerDao on the disk executor and answers on the main thread.
 * An empty result answers onDataNotAvailable with code 0, which no view model takes for a server
 * status.
 */
class AnswersLocalDataSource private constructor(
        val appExecutors: AppExecutors,
        val dao: AnswerDao) : AnswerDataSource {

    override fun getAnswers(callback: AnswerDataSource.LoadAnswersCallback) {
        loadAnswers(callback) { dao.getAnswers() }
    }

    override fun getAnswersRemote(callback: AnswerDataSource.LoadAnswersCallback) {
    }

    override fun getAnswersLast(callback: AnswerDataSource.LoadAnswersCallback) {
        loadAnswers(callback) { dao.getAnswersLast() }
    }

    override fun getAnswer(answerId: String, callback: AnswerDataSource.GetAnswerCallback) {
    }

    override fun getAgencesByStatus(callback: AnswerDataSource.LoadAnswersCallback) {
        loadAnswers(callback) { dao.getAnswersByStatus() }
    }

    override fun getAnswerByAgence(agenceId: String, limit: Int, callback: AnswerDataSource.LoadAnswersCallback) {
        // agenceId must parse as an integer, for example "7". A non-numeric id throws inside the
        // disk task, and no callback runs.
        loadAnswers(callback) { dao.getAnswerByAgenceId(agenceId.toInt()) }
    }

    override fun saveAnswer(answer: Answer) {
    }

    override fun saveAnswers(answers: List<Answer>) {
        appExecutors.diskIO.execute { dao.insertAnswers(answers) }
    }

    /**
     * Stores the answers locally. The result carries code 0, not 200 or 304, because only the
     * server's answer may tell the view model that the answers were accepted.
     */
    override fun saveAnswers(token: String, answers: List<Answer>, locationCurrentUser: String, callback: AnswerDataSource.GetResponseCallback) {
        // The callback is queued from inside the disk task, after insertAnswers has returned. So a
        // caller that reads the answers once the callback fires already finds the new rows.
        appExecutors.diskIO.execute {
            dao.insertAnswers(answers)
            appExecutors.mainThread.execute {
                callback.onAnswerLoaded(ResponseTracking(0, 0, emptyList()))
            }
        }
    }

    override fun deleteAnswer(answerId: String) {
    }

    override fun deleteAllAnswers() {
        appExecutors.diskIO.execute { dao.deleteAllAnswers() }
    }

    /**
     * query is called on the disk thread and may block. Its result is handed on to the main
     * thread, so no caller ever gets a callback on the disk thread.
     */
    private fun loadAnswers(callback: AnswerDataSource.LoadAnswersCallback, query: () -> List<Answer>) {
        appExecutors.diskIO.execute {
            val answers = query()
            appExecutors.mainThread.execute {
                if (answers.isEmpty()) {
                    callback.onDataNotAvailable(0)
                } else {
                    callback.onAnswersLoaded(answers)
                }
            }
        }
    }

    companion object {
        private var INSTANCE: AnswersLocalDataSource? = null

        @JvmStatic
        fun getInstance(appExecutors: AppExecutors, dao: AnswerDao): AnswersLocalDataSource {
            // Later calls return the first instance and ignore their arguments.
            return INSTANCE ?: synchronized(AnswersLocalDataSource::class.java) {
                INSTANCE ?: AnswersLocalDataSource(appExecutors, dao)
                        .also { INSTANCE = it }
            }
        }
    }
}
