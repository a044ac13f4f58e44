package inov.com.trafic.data.entity

/**
 * Here code is a status value checked by isValid, not an HTTP status.
 */
data class ResponseTracking(
        var code: Int,
        var id: Int,
        var messages: List<String>
)
