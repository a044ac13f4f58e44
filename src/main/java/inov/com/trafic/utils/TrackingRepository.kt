package inov.com.trafic.utils

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

/**
 * Hands the start-up sync to WorkManager.
 */
class TrackingRepository {

    /**
     * Enqueues one SyncRepositoryWorker run, which replaces the local matters, agencies and
     * answers with the server's.
     */
    fun syncProgrammesNow() {
        WorkManager.getInstance().enqueue(OneTimeWorkRequest.Builder(SyncRepositoryWorker::class.java).build())
    }
}
