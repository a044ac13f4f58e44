/*
 * Declares the callback-based contract for reading, saving, updating, completing and deleting
 * Matter records. Token-taking writes report a ResponseTracking through GetResponseCallback, while
 * list reads return through LoadMattersCallback.
 */
package inov.com.trafic.data.repository

import inov.com.trafic.data.entity.ResponseTracking

interface MattersDataSource {

    interface LoadMattersCallback {

        fun onMattersLoaded(matters: List<Matter>)

        fun onDataNotAvailable()
    }

    interface GetMatterCallback {

        fun onMatterLoaded(matter: Matter)

        fun onDataNotAvailable()
    }

    interface GetResponseCallback {
        fun onResponseLoaded(response :ResponseTracking)

        fun onDataNotAvailable()
    }

    /**
     * Matters are looked up and deleted by a String id here, while Matter stores its id as an Int.
     */
    fun getMatter(matterId: String, callback: GetMatterCallback)

    fun saveMatter(token :String,matter: Matter,callback: GetResponseCallback)

    fun saveMatters(matters: List<Matter>)

    fun updateMatter(token :String,matter: Matter,callback: GetResponseCallback)

    fun completeMatter(matter: Matter)

    fun completeMatter(matterId: String)

    fun getMatters(callback: LoadMattersCallback)

    fun getMatterByAgence(agenceId: Int, callback: LoadMattersCallback)





    fun getMatterWithoutAgence(callback: LoadMattersCallback)


    fun deleteMatter(token :String,matterId: String)

    fun deleteAllMatters()
}
