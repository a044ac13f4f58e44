package inov.com.trafic.utils

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.View

/**
 * This gives more control over if SwipeRefreshLayout allows swipe to refresh. By default, child
 * scroll up is the only controlling factor. Setting scroll child will allow layout to take in
 * regard the state of another view.
 */
class ScrollChildSwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {
    var scrollUpChild: View? = null

    /**
     * When scrollUpChild is set, it alone decides: refresh stays blocked while it can still scroll
     * up (direction -1).
     */
    override fun canChildScrollUp(): Boolean {
        return if (scrollUpChild != null) {
            scrollUpChild?.canScrollVertically(-1) ?: false
        } else super.canChildScrollUp()
    }
}
