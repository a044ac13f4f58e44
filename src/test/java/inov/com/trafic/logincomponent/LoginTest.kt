/*
 * Drives LoginActivity through Robolectric against the test server and the test database. A
 * correct login stores the token and the user and opens AgentAnswerActivity. An empty field or a
 * refused password shows a snackbar and opens nothing. The two links open registration and
 * password recovery. The controller field keeps the last built activity so that a test can
 * recreate it.
 */
package inov.com.trafic.logincomponent

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText

import inov.com.trafic.R
import inov.com.trafic.TestHost
import inov.com.trafic.agentComponent.AgentAnswerActivity
import inov.com.trafic.createaccountComponent.CreateAccountActivity
import inov.com.trafic.data.repository.Token
import inov.com.trafic.data.repository.User
import inov.com.trafic.forgotpasswordcomponent.ForgotPasswordActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val database get() = TestHost.database

    /**
     * Set by start(); reading it before start() has run throws.
     */
    private lateinit var controller: ActivityController<LoginActivity>

    private fun start(): LoginActivity {
        controller = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup()
        return controller.get()
    }

    /**
     * Fills both fields and clicks sign-in, then returns at once, so the tests poll for the
     * outcome.
     */
    private fun login(email: String, password: String): LoginActivity = start().apply {
        findViewById<EditText>(R.id.email).setText(email)
        findViewById<EditText>(R.id.password).setText(password)
        findViewById<View>(R.id.email_sign_in_button).performClick()
    }

    /**
     * Returns and consumes the class name of the next started activity, or null if none was
     * started.
     */
    private fun started(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun adminLoginStoresTokenAndUserAndOpensAgentScreen() {
        val login = login("admin@trafic.local", "admin123")
        TestHost.waitUntil("the stored token and user") {
            // Waits for both rows, since they arrive asynchronously. The stored user must match
            // the email and ROLE_ADMIN joined by a space.
            TestHost.query<Token?> { database.tokenDao().getToken() } != null &&
                    TestHost.query<User?> { database.userDao().getUser() }?.run { "$username $roles" } == "admin@trafic.local ROLE_ADMIN"
        }
        // peekNextStartedActivity does not consume the intent, so started(login) on the next line
        // still sees it.
        TestHost.waitUntil("the agent screen") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(AgentAnswerActivity::class.java.name, started(login))

        // A recreated login screen does not open the agent screen a second time.
        assertNull(started(controller.recreate().get()))
    }

    @Test
    fun emptyFieldShowsChampsEmpty() {
        val login = login("admin@trafic.local", "")
        TestHost.waitUntil("the snackbar") { TestHost.snackbar(login) == app.getString(R.string.champs_empty) }
    }

    /** The server's HTTP 401 reaches LoginViewModel as onDataNotAvailable(401). */
    @Test
    fun refusedPasswordShowsAuthentificationError() {
        val login = login("admin@trafic.local", "wrong")
        TestHost.waitUntil("the snackbar") { TestHost.snackbar(login) == app.getString(R.string.authentification_error) }
        assertNull(started(login))
        assertNull(TestHost.query<Token?> { database.tokenDao().getToken() })
    }

    @Test
    fun linksOpenRegistrationAndPasswordRecovery() {
        val login = start()
        login.findViewById<View>(R.id.container_forgot_password).performClick()
        // started() consumes each intent, so the second click's check cannot see the first one's.
        assertEquals(ForgotPasswordActivity::class.java.name, started(login))
        login.findViewById<View>(R.id.register_button).performClick()
        assertEquals(CreateAccountActivity::class.java.name, started(login))
    }
}
