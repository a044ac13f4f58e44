/*
 * Drives AddEditMatterActivity in an admin session. An empty question is refused with a snackbar,
 * a new question is posted for the agence picked in the spinner, and an existing question opened
 * by its id is sent back as an edit. Each save ends with the screen finishing with result code 2,
 * and the change reaches both ApiServer's list and Room.
 */
package inov.com.trafic.addeditMattercomponent

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner

import inov.com.trafic.AdminSession
import inov.com.trafic.R
import inov.com.trafic.TestHost
import inov.com.trafic.data.repository.Matter

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddEditMatterTest {

    /**
     * The sync is awaited first so the screen finds the server's questions and agences in Room.
     * AdminSession.logIn runs before the activity is built and readToken runs after it, in that
     * order.
     */
    private fun launch(intent: Intent): AddEditMatterActivity {
        TestHost.awaitStartSync()
        AdminSession.logIn()
        val activity = Robolectric.buildActivity(AddEditMatterActivity::class.java, intent).setup().get()
        AdminSession.readToken()
        return activity
    }

    private fun save(activity: AddEditMatterActivity, question: String) {
        activity.findViewById<EditText>(R.id.matter_question).setText(question)
        activity.findViewById<View>(R.id.fab_add_matter).performClick()
    }

    @Test
    fun refusesAnEmptyQuestionThenSavesANewOne() {
        val activity = launch(Intent(RuntimeEnvironment.getApplication(), AddEditMatterActivity::class.java))
        // Saving an empty text stops before any request, as the unchanged count of four server
        // questions shows.
        save(activity, "")
        val empty = activity.getString(R.string.champs_empty)
        TestHost.waitUntil("the empty-field snackbar") { AdminSession.snackbarTexts(activity).contains(empty) }
        assertEquals(4, TestHost.server.matters.size)

        // The question goes to the agence chosen after the prompt.
        val agences = activity.findViewById<Spinner>(R.id.spinner)
        // The three entries are the spinner's prompt at position 0 and the two synced agences, so
        // selection 2 is the second agence and the stored question carries agence_id 2.
        TestHost.waitUntil("the agences") { agences.count == 3 }
        agences.setSelection(2)
        // Idling delivers the selection callback before the save reads the spinner.
        shadowOf(Looper.getMainLooper()).idle()
        save(activity, "Nombre de camions")
        TestHost.waitUntil("the screen to close") { activity.isFinishing }
        assertEquals(2, shadowOf(activity).resultCode)
        val stored = TestHost.server.matters.single { it.question == "Nombre de camions" }
        assertEquals(2, stored.agence_id)
        TestHost.waitUntil("the local copy") {
            TestHost.query { TestHost.database.matterDao().getMatterById(stored.id) }?.question == "Nombre de camions"
        }
    }

    @Test
    fun sendsAnEditedQuestionWithPut() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AddEditMatterActivity::class.java)
                .putExtra("EDIT_MATTER_ID", "2")
        val activity = launch(intent)
        val field = activity.findViewById<EditText>(R.id.matter_question)
        TestHost.waitUntil("the question shown") { field.text.toString() == "Longueur de la file d'attente (en m)" }

        save(activity, "Longueur de la file (en m)")
        TestHost.waitUntil("the screen to close") { activity.isFinishing }
        assertEquals(2, shadowOf(activity).resultCode)
        // The agence_id of 0 and the count that stays at four show that the question was replaced
        // in place, not added.
        assertEquals(Matter(2, 0, "Longueur de la file (en m)"), TestHost.server.matters.single { it.id == 2 })
        assertEquals(4, TestHost.server.matters.size)
        TestHost.waitUntil("the local copy") {
            TestHost.query { TestHost.database.matterDao().getMatterById(2) }?.question == "Longueur de la file (en m)"
        }
    }
}
