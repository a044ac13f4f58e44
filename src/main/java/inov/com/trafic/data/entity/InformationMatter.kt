package inov.com.trafic.data.entity

/**
 * Data class, so equality compares all four fields.
 */
data class InformationMatter(
    var id: Int,
    var title: String,
    var description: String,
    var place: String
)
