@file:JvmName("ResponseTrackingKt")

package inov.com.trafic.data.entity

/**
 * Only code 2 counts as valid. Any other value, even 200, does not.
 */
fun ResponseTracking.isValid(): Boolean {
    return this.code == 2
}
