/*
 * A key and value pair. `toString` returns only the value, not the key.
 */
package inov.com.trafic.data.entity

data class StatusAgence(
    var key: String,
    var value: String
) {
    override fun toString(): String {
        return value
    }

}
