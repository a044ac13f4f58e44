package inov.com.trafic.data.entity

/**
 * Wraps a value posted through LiveData so that it is handed out only once, for example a
 * snackbar message or a navigation command.
 */
class Event<out T>(private val content: T) {

    private var hasBeenHandled = false

    /**
     * Returns the content the first time, then null.
     */
    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }
}
