/*
 * Serves the agence table to the repository. Each read runs its DAO query on the disk executor,
 * then moves to the main-thread executor so callbacks can touch views. Each write is queued on the
 * disk executor with no callback. One instance is shared through getInstance, and its executors
 * and DAO come from the first call.
 */
package inov.com.trafic.data.source.local.agencelocal

import inov.com.trafic.data.repository.Agence
import inov.com.trafic.data.repository.AgenceDataSource
import inov.com.trafic.utils.AppExecutors

/**
 * Reads and writes agences through AgenceDao on the disk executor and answers on the main thread.
 * An empty table answers onDataNotAvailable, so the repository falls back to the server.
 */
class AgencesLocalDataSource private constructor(
        val appExecutors: AppExecutors,
        val dao: AgenceDao) : AgenceDataSource {

    override fun getAgencesLocal(callback: AgenceDataSource.LoadAgencesCallback) {
        appExecutors.diskIO.execute {
            val agences = dao.getAgences()
            appExecutors.mainThread.execute {
                if (agences.isEmpty()) {
                    callback.onDataNotAvailable()
                } else {
                    callback.onAgencesLoaded(agences)
                }
            }
        }
    }

    override fun getAgences(callback: AgenceDataSource.LoadAgencesCallback) {
    }

    override fun getAgence(agenceId: String, callback: AgenceDataSource.GetAgenceCallback) {
        appExecutors.diskIO.execute {
            // agenceId must be a decimal integer string such as "12". Any other text makes toInt
            // throw inside the disk task, before anything is posted to the main thread, so neither
            // callback runs.
            val agence = dao.getAgenceById(agenceId.toInt())
            appExecutors.mainThread.execute {
                if (agence != null) {
                    callback.onAgenceLoaded(agence)
                } else {
                    callback.onDataNotAvailable()
                }
            }
        }
    }

    override fun saveAgences(agences: List<Agence>) {
        appExecutors.diskIO.execute { dao.insertAgences(agences) }
    }

    override fun saveAgence(agence: Agence) {
        appExecutors.diskIO.execute { dao.insertAgence(agence) }
    }

    override fun deleteAllAgences() {
        appExecutors.diskIO.execute { dao.deleteAllAgences() }
    }

    companion object {
        private var INSTANCE: AgencesLocalDataSource? = null

        @JvmStatic
        fun getInstance(appExecutors: AppExecutors, dao: AgenceDao): AgencesLocalDataSource {
            // Later calls return the first instance and ignore their arguments. The second null
            // check, inside the lock, stops a thread that waited on the lock from replacing an
            // instance built in the meantime.
            return INSTANCE ?: synchronized(AgencesLocalDataSource::class.java) {
                INSTANCE ?: AgencesLocalDataSource(appExecutors, dao)
                        .also { INSTANCE = it }
            }
        }
    }
}
