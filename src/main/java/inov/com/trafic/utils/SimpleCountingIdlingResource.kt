package inov.com.trafic.utils

import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the repository calls in flight. The repositories also decrement on paths that never
 * incremented, so a decrement at zero leaves the count at zero.
 */
class SimpleCountingIdlingResource(private val resourceName: String) {

    private val counter = AtomicInteger(0)

    /** True while no repository call is in flight. */
    val isIdleNow: Boolean
        get() = counter.get() == 0

    fun increment() {
        counter.getAndIncrement()
    }

    fun decrement() {
        while (true) {
            val current = counter.get()
            if (current == 0 || counter.compareAndSet(current, current - 1)) {
                return
            }
        }
    }
}
