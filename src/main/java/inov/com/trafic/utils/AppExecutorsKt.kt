@file:JvmName("AppExecutorsKt")

package inov.com.trafic.utils

/**
 * Size of the fixed networkIO pool. At most three network tasks run at once, and the rest queue.
 */
const val THREAD_COUNT = 3
