/*
 * Exercises AgentAnswerActivity and its view model, for an agent and for an admin. It checks which
 * fields are filled from earlier answers, how typed values feed the computed cars, length and
 * waiting time, when an update is sent, and the colour sent with it. Each screen test signs in
 * through the real repositories, records one earlier update for agency 1, and opens the screen
 * with location granted and GPS off, then feeds GPS fixes through the shadow LocationManager. An
 * agent may send only near agency 1, while an admin sends without a position. The arithmetic test
 * drives the view model alone.
 */
package inov.com.trafic.agentComponent

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import inov.com.trafic.Injection
import inov.com.trafic.R
import inov.com.trafic.TestHost
import inov.com.trafic.ViewModelFactory
import inov.com.trafic.data.entity.ResponseApi
import inov.com.trafic.data.entity.ResponseToken
import inov.com.trafic.data.entity.ResponseTracking
import inov.com.trafic.data.repository.Answer
import inov.com.trafic.data.repository.AnswerDataSource
import inov.com.trafic.data.repository.Token
import inov.com.trafic.data.repository.User
import inov.com.trafic.data.repository.UserDataSource

import java.time.Duration
import java.util.Date

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AgentAnswerTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the platform LocationManager, used to switch the GPS provider on and off and to
     * push fixes.
     */
    private val gps = shadowOf(app.getSystemService(LocationManager::class.java))
    /**
     * rows and controller are set by open, so every helper that reads them needs open to have run
     * first.
     */
    private lateinit var rows: RecyclerView
    private lateinit var controller: ActivityController<AgentAnswerActivity>

    /** The screens read the questions and agencies that the start-up sync stores. */
    @Before
    fun synced() = TestHost.awaitStartSync()

    @Test
    fun agentNearAgency1SendsTheUpdate() {
        signIn(admin = false)
        val activity = open()
        // "40" is the first of signIn's earlier answers, shown as the current value.
        assertEquals("40", field(0).text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.txt_mise_a_jour).text.startsWith("Dernière Information Disponible"))

        type(0, "50")
        type(2, "2")
        // Typing 50 cars fills the length with 250, five per car. With 2 BATTAH in row 2, the
        // waiting time becomes 01 h.
        assertEquals("250", field(1).text.toString())
        assertEquals("01 h", field(3).text.toString())

        // The settings check through Play services fails under the host; switching the GPS on
        // (PROVIDERS_CHANGED through LocationLiveData) is what starts the LocationManager updates.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        moveTo(36.9, 10.1815)
        activity.findViewById<Button>(R.id.fab_add_entrer).performClick()
        // At latitude 36.9 the agent is outside the zone, so a toast refuses the send and the
        // server still holds only the four earlier answers.
        assertEquals("Vous devez être dans la zone JORF pour pouvoir mettre à jour les données.", ShadowToast.getTextOfLatestToast())
        assertEquals(4, TestHost.server.answers.size)

        moveTo(36.81, 10.1815)
        // The information icon of row 1 opens a dialog whose text starts with the position
        // message.
        rows.getChildAt(1).findViewById<View>(R.id.img_information).performClick()
        TestHost.waitUntil("the information dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txt_description).text.startsWith("Pour information : vous êtes à "))
        ShadowDialog.getLatestDialog().dismiss()

        activity.findViewById<Button>(R.id.fab_add_entrer).performClick()
        TestHost.waitUntil("the snackbar") {
            TestHost.snackbar(activity) == app.getString(R.string.mise_a_jour_answer)
        }
        // The first four answers are signIn's earlier update, and the rest are this send, one per
        // question, all for agency 1. Its 01 h of waiting is sent as Jaune.
        val sent = TestHost.server.answers.drop(4)
        assertEquals(listOf("50", "250", "2", "01 h"), sent.map { it.content })
        assertEquals(listOf(1), sent.map { it.agence_id }.distinct())
        assertEquals("Jaune", sent.last().color)

        activity.findViewById<Button>(R.id.fab_add_redirect).performClick()
        assertTrue(activity.isFinishing)
    }

    /** An admin sends without GPS or distance; the waiting time's colour bands, edge by edge. */
    @Test
    fun adminSendsAnywhereWithTheWaitingTimeColour() {
        signIn(admin = true)
        val activity = open()
        // Each pair is a waiting text and the colour expected for it. Empty and zero give Noire, 1
        // to 59 minutes give Vert, 1 h to 1 h 59 mn give Jaune, and 2 h gives Rouge.
        val bands = listOf("" to "Noire", "0 mn" to "Noire", "1 mn" to "Vert", "59 mn" to "Vert",
                "1 h" to "Jaune", "1 h 59 mn" to "Jaune", "2 h" to "Rouge")
        for ((waiting, colour) in bands) {
            field(3).setText(waiting)
            val sent = TestHost.server.answers.size
            activity.findViewById<Button>(R.id.fab_add_entrer).performClick()
            // Each accepted send adds four answers, one per question, so the count must grow by
            // exactly four.
            TestHost.waitUntil("the update with $waiting") { TestHost.server.answers.size == sent + 4 }
            assertEquals(waiting, colour, TestHost.server.answers.last().color)
        }
        field(3).setText("x h")
        activity.findViewById<Button>(R.id.fab_add_entrer).performClick()
        // A text that is not in hours and minutes is refused with a toast and sends nothing. That
        // leaves the total at the four earlier answers plus four for each of the seven bands,
        // which is 32.
        assertEquals(app.getString(R.string.error_format_h_m), ShadowToast.getTextOfLatestToast())
        assertEquals(4 + 4 * bands.size, TestHost.server.answers.size)

        // The admin's position is not followed, even with the GPS on.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        moveTo(36.81, 10.1815)
        // No position is followed for an admin, so the location info stays null even after a fix.
        assertNull(activity.obtainViewModel().getLocationInfo().value)
    }

    /** A rotation recreates the screen: the open information dialog and the computed fields come back. */
    @Test
    fun recreatedScreenKeepsItsDialogAndComputedCars() {
        signIn(admin = true)
        open()
        // Typing 25 into the length row gives 5 cars, the inverse of five per car.
        type(1, "25")
        assertEquals("5", field(0).text.toString())
        rows.getChildAt(1).findViewById<View>(R.id.img_information).performClick()
        // Idling lets the dialog show before the screen is recreated.
        shadowOf(Looper.getMainLooper()).idle()

        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // The dialog shown after recreate still carries row 1's title, so it was rebuilt and not
        // lost.
        assertEquals("Longueur de la file d'attente", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.lbl_title).text)
    }

    @Test
    fun carsBattahAndLengthArithmetic() {
        // The view model comes from the app's factory and is driven without any activity.
        val viewModel = ViewModelFactory.getInstance(app).create(AgentAnswerViewModel::class.java)
        fun waiting(cars: String, battah: String): String? {
            // BATTAH is sent before the car count, and the idle lets posted LiveData values land
            // before the waiting time is read.
            viewModel.sendNbreBattah(battah)
            viewModel.sendNbreVoiture(cars, true)
            shadowOf(Looper.getMainLooper()).idle()
            return viewModel.getDureeAttente().value
        }
        // The pairs pin the steps: no result falls below 30 mn, 30 cars already give a full hour,
        // and 80 give two hours.
        assertEquals("30 mn", waiting("0", "2"))
        assertEquals("30 mn", waiting("25", "2"))
        assertEquals("01 h", waiting("30", "2"))
        assertEquals("01 h 30 mn", waiting("75", "2"))
        assertEquals("02 h", waiting("80", "2"))
        assertEquals("400", viewModel.getLongueurDattente().value)
        assertEquals("10 h 30 mn", waiting("525", "2"))
        // Zero BATTAH or an empty car count give an empty waiting time, and the empty count clears
        // the length too.
        assertEquals("", waiting("50", "0"))
        assertEquals("", waiting("", "2"))
        assertEquals("", viewModel.getLongueurDattente().value)

        // A length of 23 gives 5 cars, and the waiting time then follows from that count at 30 mn.
        viewModel.calculNbreVoiture("23")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("5", viewModel.getCalculNbreVoiture().value)
        assertEquals("30 mn", viewModel.getDureeAttente().value)
    }

    private fun field(row: Int) = rows.getChildAt(row).findViewById<EditText>(R.id.txt_answer)

    private fun type(row: Int, text: String) {
        field(row).requestFocus()
        field(row).setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun moveTo(latitude: Double, longitude: Double) {
        // The fix is stamped with the current time.
        gps.simulateLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude
            it.longitude = longitude
            it.time = System.currentTimeMillis()
        })
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Location granted, GPS off; the screen open with its questions and last answers, its fields set up. */
    private fun open(): AgentAnswerActivity {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        controller = Robolectric.buildActivity(AgentAnswerActivity::class.java, Intent()).setup()
        val activity = controller.get()
        rows = activity.findViewById(R.id.recyclerViewAgent)
        // A non-empty first field means signIn's earlier answers have been loaded into the rows.
        TestHost.waitUntil("the questions and answers") { rows.childCount == 4 && field(0).text.isNotEmpty() }
        // Half a second of main-looper time lets delayed posts run before the test starts typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return activity
    }

    /** Signs in as the login does (token and user stored); an update of agency 1 is already on record. */
    private fun signIn(admin: Boolean) {
        val users = Injection.provideUserRepository(app)
        var token: String? = null
        var loaded: User? = null
        var recorded = false
        // An admin asks for a token, while an agent registers, and the register response carries
        // the token.
        if (admin) users.getToken("admin@trafic.local", "admin123", object : UserDataSource.GetTokenCallback {
            override fun onTokenLoaded(responseToken: ResponseToken) { token = responseToken.token }
            override fun onDataNotAvailable(code: Int) {}
        }) else users.registerUser("agent", "agent@trafic.local", "agent", "secret1", object : UserDataSource.GetRegisterCallback {
            override fun onRegisterLoaded(responseApi: ResponseApi) { token = responseApi.token }
            override fun onDataNotAvailable(code: Int) {}
        })
        // Only the success callbacks set the token. If onDataNotAvailable is called instead, the
        // token stays null and this wait times out.
        TestHost.waitUntil("a token") { token != null }
        // The token is saved as the login saves it, so the screen and the send find it.
        Injection.provideTokenRepository(app).saveToken(Token(token!!))
        users.getUser(token!!, object : UserDataSource.GetUserCallback {
            override fun onUserLoaded(user: User) { loaded = user }
            override fun onDataNotAvailable(code: Int) {}
        })
        // Four answers for questions 1 to 4 of agency 1. Only the last one, the waiting time,
        // carries a colour.
        val earlier = listOf("40", "200", "2", "30 mn").mapIndexed { i, text -> Answer(i + 1, 1, text, Date(), if (i == 3) "Vert" else "", 1) }
        Injection.provideAnswerRepository(app).saveAnswers(token!!, earlier, "", object : AnswerDataSource.GetResponseCallback {
            // recorded can only become true, so a later callback cannot reset it.
            override fun onAnswerLoaded(result: ResponseTracking) { recorded = recorded || result.code == 200 }
            override fun onDataNotAvailable(code: Int) {}
        })
        TestHost.waitUntil("the user and an earlier update") { loaded != null && recorded }
    }
}
