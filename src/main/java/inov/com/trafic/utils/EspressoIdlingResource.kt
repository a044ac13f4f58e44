package inov.com.trafic.utils

/**
 * When the app is waiting for the repositories
 * this Idling resource will be set to isIdleNow = false.
 */

object EspressoIdlingResource {

    private var RESOURCE = "GLOBAL"
    /**
     * All callers share one counter. Each increment needs a matching decrement, or the resource
     * never reports idle.
     */
    @JvmField val countingIdlingResource = SimpleCountingIdlingResource(RESOURCE)

    fun increment() {
        countingIdlingResource.increment()
    }

    fun decrement() {
        countingIdlingResource.decrement()
    }
}
