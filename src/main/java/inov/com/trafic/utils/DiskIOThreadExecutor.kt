package inov.com.trafic.utils

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Executor pools for the database for disk IO calls.
 */
internal class DiskIOThreadExecutor : Executor {

    /**
     * With a single thread, disk tasks run one at a time in submission order.
     */
    private val diskIO = Executors.newSingleThreadExecutor()

    override fun execute(command: Runnable) {
        diskIO.execute(command)
    }
}
