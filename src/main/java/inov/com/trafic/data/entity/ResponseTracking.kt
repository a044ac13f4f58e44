/*
 * Holds a tracking reply. `isValid` treats only code 2 as success.
 */
package inov.com.trafic.data.entity

data class ResponseTracking(
        var code: Int,
        var id: Int,
        var messages: List<String>
)

fun ResponseTracking.isValid(): Boolean {
    return this.code == 2
}
