package inov.com.trafic.matterdetailComponent

/**
 * Navigation events of the matter detail screen.
 */
interface MatterDetailNavigator {
    /**
     * Called once the delete command fires. The implementer closes the detail screen.
     */
    fun onMatterDeleted()
    fun onStartEditMatter()
}
