/*
 * Checks AdminActivity's question list against the synced data: its rows, the add button, the
 * detail screen opened from a row, the limit at ten questions and the snackbar for each result the
 * add screen can return. Started activities are read from the Robolectric shadow rather than
 * launched, so each check sees only the intent.
 */
package inov.com.trafic.admincomponent

import android.content.Intent
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import inov.com.trafic.AdminSession
import inov.com.trafic.R
import inov.com.trafic.TestHost
import inov.com.trafic.addeditMattercomponent.AddEditMatterActivity
import inov.com.trafic.data.repository.Matter
import inov.com.trafic.matterdetailComponent.MatterDetailActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdminTest {

    private fun launch(): AdminActivity {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        return Robolectric.buildActivity(AdminActivity::class.java, intent).setup().get()
    }

    /**
     * Waits until the adapter holds exactly count items and at least one row view exists, since
     * the adapter can be filled before the RecyclerView has laid out any child.
     */
    private fun rows(activity: AdminActivity, count: Int): RecyclerView =
            activity.findViewById<RecyclerView>(R.id.recyclerView).also { list ->
                TestHost.waitUntil("$count questions") { list.adapter!!.itemCount == count && list.childCount > 0 }
            }

    @Test
    fun listsTheServerQuestionsAndOpensAddAndDetail() {
        val activity = launch()
        val list = rows(activity, 4)
        // Row index 2 is the third question, and clicking it below sends its id as the string "3".
        assertEquals("Nombre BATTAH", list.getChildAt(2).findViewById<TextView>(R.id.txt_matter).text.toString())

        activity.findViewById<FloatingActionButton>(R.id.fab_add_task).performClick()
        TestHost.waitUntil("the add screen") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(AddEditMatterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        list.getChildAt(2).performClick()
        TestHost.waitUntil("the detail screen") { shadowOf(activity).peekNextStartedActivity() != null }
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(MatterDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("3", detail.getStringExtra("MATTER_ID"))
    }

    @Test
    fun showsTheLimitAtTenQuestionsAndTheResultSnackbars() {
        TestHost.awaitStartSync()
        // Six more questions with ids 5 to 10, added to the four synced ones, make ten, the count
        // at which the add button refuses.
        TestHost.query { TestHost.database.matterDao().insertMatters((5..10).map { Matter(it, 0, "Question $it") }) }
        val activity = launch()
        rows(activity, 10)

        activity.findViewById<FloatingActionButton>(R.id.fab_add_task).performClick()
        val limit = activity.getString(R.string.passed_limit_matter_message)
        TestHost.waitUntil("the limit snackbar") { AdminSession.snackbarTexts(activity).contains(limit) }
        // A null here means the refused click started no activity.
        assertNull(shadowOf(activity).nextStartedActivity)

        mapOf(2 to R.string.successfully_added_matter_message, 3 to R.string.successfully_deleted_matter_message,
                4 to R.string.successfully_saved_matter_message).forEach { (result, message) ->
            activity.addNewQuestion()
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, result, null)
            val text = activity.getString(message)
            TestHost.waitUntil("result $result's snackbar") { AdminSession.snackbarTexts(activity).contains(text) }
        }
    }
}
