/*
 * Opens MatterDetailActivity for matter 3 as a logged-in admin and follows it through the question
 * display, the edit button and the delete menu item. After the deletion it checks the rows on both
 * the server and the local store.
 */
package inov.com.trafic.matterdetailComponent

import android.content.Intent
import android.view.View
import android.widget.TextView

import inov.com.trafic.AdminSession
import inov.com.trafic.R
import inov.com.trafic.TestHost
import inov.com.trafic.addeditMattercomponent.AddEditMatterActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MatterDetailTest {

    @Test
    fun showsTheQuestionOpensTheEditorAndDeletes() {
        TestHost.awaitStartSync()
        AdminSession.logIn()
        // The id is passed as the string "3", which is seed matter 3, "Nombre BATTAH".
        val intent = Intent(RuntimeEnvironment.getApplication(), MatterDetailActivity::class.java).putExtra("MATTER_ID", "3")
        val controller = Robolectric.buildActivity(MatterDetailActivity::class.java, intent).setup()
        val activity = controller.get()
        AdminSession.readToken()
        val text = activity.findViewById<TextView>(R.id.matter_detail)
        TestHost.waitUntil("the question shown") { text.text.toString() == "Nombre BATTAH" }

        activity.findViewById<View>(R.id.fab_edit_matter).performClick()
        // Peeking waits without consuming the intent, so the next line still receives it.
        TestHost.waitUntil("the edit screen") { shadowOf(activity).peekNextStartedActivity() != null }
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals(AddEditMatterActivity::class.java.name, edit.component!!.className)
        // The editor receives the same id as a string extra.
        assertEquals("3", edit.getStringExtra("EDIT_MATTER_ID"))

        // Back from the editor, a recreated screen does not open it again.
        val recreated = controller.recreate().get()
        assertNull(shadowOf(recreated).nextStartedActivity)

        // clickMenuItem returns true only when the menu item was handled.
        assertTrue(shadowOf(recreated).clickMenuItem(R.id.menu_delete))
        TestHost.waitUntil("the screen to close") { recreated.isFinishing }
        assertEquals(3, shadowOf(recreated).resultCode)
        TestHost.waitUntil("the deletion") {
            // Four seeded matters minus matter 3 leave three local rows, and the server must no
            // longer hold id 3.
            TestHost.server.matters.none { it.id == 3 } && TestHost.query { TestHost.database.matterDao().getMatters().size } == 3
        }
    }
}
