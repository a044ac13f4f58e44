/*
 * Declares the callback-based contract for reading, saving and deleting Answer records, shared by
 * the remote source, the local source and the repository that combines them. Results come back
 * through callbacks, not return values.
 */
package inov.com.trafic.data.repository

import inov.com.trafic.data.entity.ResponseTracking

interface AnswerDataSource {

    interface LoadAnswersCallback {
        fun onAnswersLoaded(answers: List<Answer>)

        /**
         * The repository passes this code through unchanged, so its meaning is set by whichever
         * source reports it.
         */
        fun onDataNotAvailable(code:Int)
    }

    interface GetAnswerCallback {
        fun onAnswerLoaded(answer: Answer)

        fun onDataNotAvailable()
    }

    fun getAnswers(callback: LoadAnswersCallback)
    fun getAnswersRemote(callback: LoadAnswersCallback)

    fun getAnswersLast(callback: LoadAnswersCallback)

    fun getAnswer(answerId: String, callback: GetAnswerCallback)

    fun getAgencesByStatus(callback: LoadAnswersCallback)

    fun getAnswerByAgence(agenceId: String,limit:Int,callback: LoadAnswersCallback)

    fun saveAnswer(answer: Answer)

    fun saveAnswers(answers:List<Answer>)

    /**
     * Unlike the one-argument overload, this one takes a token and a location and reports a
     * ResponseTracking result through its callback.
     */
    fun saveAnswers(token :String, answers: List<Answer>,locationCurrentUser: String, callback: GetResponseCallback)

    interface GetResponseCallback {
        fun onAnswerLoaded(result: ResponseTracking)

        fun onDataNotAvailable(code:Int)
    }



    fun deleteAnswer(answerId: String)

    fun deleteAllAnswers()
}
