package inov.com.trafic.data.entity

import java.io.Serializable

/**
 * Data class, so equality compares all four fields. Serializable, so a dialog showing it keeps it
 * when it is recreated.
 */
data class InformationMatter(
    var id: Int,
    var title: String,
    var description: String,
    var place: String
) : Serializable
