/*
 * Drives CreateAccountActivity. A new account, with a birthday picked from the date dialog, stores
 * its token and user in Room and opens the agent screen. A pseudo already taken shows the server's
 * message, and the form's own checks are tried one failing field at a time. register fills the
 * four fields and clicks the button, on a new form unless one is passed in.
 */
package inov.com.trafic.createaccountComponent

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText

import inov.com.trafic.R
import inov.com.trafic.TestHost
import inov.com.trafic.agentComponent.AgentAnswerActivity
import inov.com.trafic.data.repository.Token
import inov.com.trafic.data.repository.User

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import java.time.Duration

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CreateAccountTest {

    /**
     * Both getters read the application and the database anew on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val database get() = TestHost.database

    private fun start(): CreateAccountActivity = Robolectric.buildActivity(CreateAccountActivity::class.java,
            Intent(app, CreateAccountActivity::class.java)).setup().get()

    private fun register(pseudo: String, email: String, password: String, confirm: String, form: CreateAccountActivity = start()) = form.apply {
        findViewById<EditText>(R.id.edt_pseudo).setText(pseudo)
        findViewById<EditText>(R.id.edt_email).setText(email)
        findViewById<EditText>(R.id.edt_password).setText(password)
        findViewById<EditText>(R.id.edt_password_confirme).setText(confirm)
        findViewById<View>(R.id.btnRegister).performClick()
    }

    @Test
    fun newAccountStoresTokenLoadsUserAndOpensAgentScreen() {
        val form = start()
        val birthday = form.findViewById<EditText>(R.id.edt_birthday)
        // A touch released on the birthday field opens the date picker.
        birthday.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // Months are zero-based in updateDate, so 2 is March and the field shows 07/03/1990.
            updateDate(1990, 2, 7)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        TestHost.waitUntil("the picked birthday") { birthday.text.toString() == "07/03/1990" }

        register("agent", "agent@trafic.local", "secret", "secret", form)
        // Both rows are read on the disk thread. The user must carry the e-mail as its username
        // and ROLE_AGENT as its role.
        TestHost.waitUntil("the stored token and user") {
            TestHost.query<Token?> { database.tokenDao().getToken() } != null &&
                    TestHost.query<User?> { database.userDao().getUser() }?.run { "$username $roles" } == "agent@trafic.local ROLE_AGENT"
        }
        TestHost.waitUntil("the agent screen") { shadowOf(form).peekNextStartedActivity() != null }
        assertEquals(AgentAnswerActivity::class.java.name, shadowOf(form).nextStartedActivity.component!!.className)
    }

    /** The server answers code 203 in the body for a taken pseudo. */
    @Test
    fun takenNameShowsTheServersMessage() {
        val form = register("admin", "autre@trafic.local", "secret", "secret")
        TestHost.waitUntil("the toast") { ShadowToast.getTextOfLatestToast() == "Ce pseudo ou cette adresse e-mail est déjà utilisé" }
        // No screen is started after the refusal.
        assertNull(shadowOf(form).nextStartedActivity)
    }

    /** Empty fields, then the e-mail, then the passwords: the first failing check gives the only message. */
    @Test
    fun formChecksRunInOrder() {
        // A missing password and confirmation default to "secret" and "autre", which differ, so
        // the last case reaches the password match check. The fourth case empties both, so it
        // stops at the empty-field check once the e-mail has passed.
        for ((fields, message) in listOf(
                listOf("", "invalide") to R.string.champs_empty,
                listOf("agent", "") to R.string.champs_empty,
                listOf("agent", "invalide") to R.string.error_invalid_email,
                listOf("agent", "agent@trafic.local", "", "") to R.string.champs_empty,
                listOf("agent", "agent@trafic.local") to R.string.verif_password)) {
            val form = register(fields[0], fields[1], fields.getOrElse(2) { "secret" }, fields.getOrElse(3) { "autre" })
            // An exact match shows that only the first failing check's message appears.
            TestHost.waitUntil("the snackbar") { TestHost.snackbar(form) == app.getString(message) }
            // Snackbars show one at a time: let this one time out before the next form.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        }
    }
}
