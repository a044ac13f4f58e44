/*
 * Serves the stored matters to the repository through MatterDao. Reads by id, by agence or with no
 * agence pass through the disk executor and report on the main thread. Saves and updates report a
 * ResponseTracking only once the DAO call has returned. Bulk saves and single deletes are queued
 * with no callback. One instance is shared through getInstance.
 */
package inov.com.trafic.data.source.local.matterlocal

import inov.com.trafic.data.entity.ResponseTracking
import inov.com.trafic.data.repository.Matter
import inov.com.trafic.data.repository.MattersDataSource
import inov.com.trafic.utils.AppExecutors

/**
 * Reads and writes matters through MatterDao on the disk executor and answers on the main thread.
 * An empty result answers onDataNotAvailable, so the repository falls back to the server.
 */
class MattersLocalDataSource private constructor(
        val appExecutors: AppExecutors,
        val dao: MatterDao) : MattersDataSource {

    override fun getMatter(matterId: String, callback: MattersDataSource.GetMatterCallback) {
        appExecutors.diskIO.execute {
            // matterId must be a decimal integer string. A non-numeric id throws inside the disk
            // task, so neither callback runs.
            val matter = dao.getMatterById(matterId.toInt())
            appExecutors.mainThread.execute {
                if (matter != null) {
                    callback.onMatterLoaded(matter)
                } else {
                    callback.onDataNotAvailable()
                }
            }
        }
    }

    /**
     * Stores the matter locally. The result carries code 0, not 200, because only the server's
     * answer may tell the view model that the matter was accepted.
     */
    override fun saveMatter(token: String, matter: Matter, callback: MattersDataSource.GetResponseCallback) {
        appExecutors.diskIO.execute {
            dao.insertMatter(matter)
            appExecutors.mainThread.execute {
                // matter.id goes into the second field. Saving a matter whose id is 5 reports
                // ResponseTracking(0, 5, empty list), using whatever id the caller's object holds,
                // not one read back from the table.
                callback.onResponseLoaded(ResponseTracking(0, matter.id, emptyList()))
            }
        }
    }

    override fun saveMatters(matters: List<Matter>) {
        appExecutors.diskIO.execute { dao.insertMatters(matters) }
    }

    override fun updateMatter(token: String, matter: Matter, callback: MattersDataSource.GetResponseCallback) {
        appExecutors.diskIO.execute {
            // As in saveMatter, the callback is queued only after updateMatter has run on the disk
            // thread. It carries the same code 0 and the matter's own id.
            dao.updateMatter(matter)
            appExecutors.mainThread.execute {
                callback.onResponseLoaded(ResponseTracking(0, matter.id, emptyList()))
            }
        }
    }

    override fun completeMatter(matter: Matter) {
    }

    override fun completeMatter(matterId: String) {
    }

    override fun getMatters(callback: MattersDataSource.LoadMattersCallback) {
        loadMatters(callback) { dao.getMatters() }
    }

    override fun getMatterByAgence(agenceId: Int, callback: MattersDataSource.LoadMattersCallback) {
        // agenceId is already an Int here, unlike the String ids of getMatter and deleteMatter, so
        // there is no parse step that can fail.
        loadMatters(callback) { dao.getMatterByAgenceId(agenceId) }
    }

    override fun getMatterWithoutAgence(callback: MattersDataSource.LoadMattersCallback) {
        loadMatters(callback) { dao.getMatterWithoutAgenceId() }
    }

    override fun deleteMatter(token: String, matterId: String) {
        // The id is parsed inside the disk task, so a non-numeric matterId throws there and
        // nothing reaches the caller.
        appExecutors.diskIO.execute { dao.deleteMatterById(matterId.toInt()) }
    }

    override fun deleteAllMatters() {
    }

    /**
     * The three list reads share this helper. The query runs on the disk thread, and its list,
     * empty or not, is judged only once it reaches the main thread.
     */
    private fun loadMatters(callback: MattersDataSource.LoadMattersCallback, query: () -> List<Matter>) {
        appExecutors.diskIO.execute {
            val matters = query()
            appExecutors.mainThread.execute {
                if (matters.isEmpty()) {
                    callback.onDataNotAvailable()
                } else {
                    callback.onMattersLoaded(matters)
                }
            }
        }
    }

    companion object {
        private var INSTANCE: MattersLocalDataSource? = null

        @JvmStatic
        fun getInstance(appExecutors: AppExecutors, dao: MatterDao): MattersLocalDataSource {
            return INSTANCE ?: synchronized(MattersLocalDataSource::class.java) {
                INSTANCE ?: MattersLocalDataSource(appExecutors, dao)
                        .also { INSTANCE = it }
            }
        }
    }
}
