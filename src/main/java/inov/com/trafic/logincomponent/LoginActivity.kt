/*
 * Hosts the login form and turns the view model's navigation events into screen changes.
 * LoginFragment collects credentials and clicks and sends them to LoginViewModel, which it gets
 * through this activity's obtainViewModel. The activity observes newLoginNavigation,
 * newRegisterNavigation and forgotPassword and starts the matching activity. The string carried by
 * newLoginNavigation chooses the destination for the signed-in user.
 */
package inov.com.trafic.logincomponent

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import inov.com.trafic.R
import inov.com.trafic.admincomponent.AdminActivity
import inov.com.trafic.agentComponent.AgentAnswerActivity
import inov.com.trafic.createaccountComponent.CreateAccountActivity
import inov.com.trafic.data.entity.Event
import inov.com.trafic.forgotpasswordcomponent.ForgotPasswordActivity
import inov.com.trafic.showagencecomponent.ShowAgenceActivity
import inov.com.trafic.utils.Type
import inov.com.trafic.utils.obtainViewModel
import inov.com.trafic.utils.replaceFragmentInActivity
import inov.com.trafic.utils.setupActionBar

/**
 * Display an authentication screen, with access to registration and password recovery.
 */
class LoginActivity : AppCompatActivity() {

  private lateinit var viewModel: LoginViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_login)

    // Set up the toolbar.
    setupActionBar(R.id.toolbar) {
      title = getString(R.string.action_login)
      setDisplayHomeAsUpEnabled(true)
      setDisplayShowHomeEnabled(true)
    }

    // Set up the form.
    replaceFragmentInActivity(findOrCreateViewFragment(), R.id.contentFrame)

    viewModel = obtainViewModel().apply {
        newLoginNavigation.observe(this@LoginActivity,
          Observer<Event<String>> {
            // An Event: only its first delivery starts a screen, not the latest value handed to
            // the observer of a recreated activity.
            it?.getContentIfNotHandled()?.let { loginActivity(it) }
          })
        newRegisterNavigation.observe(this@LoginActivity,
      Observer<Event<Unit>> {
        it?.getContentIfNotHandled()?.let {
            registerActivity()
        }
      })
        forgotPassword.observe(this@LoginActivity, Observer<Event<Unit>> {
            it?.getContentIfNotHandled()?.let {
                this@LoginActivity.forgotPassword()
            }
        })
    }
  }

    /**
     * Opens password recovery on top of the login screen, so back returns here.
     */
    private fun forgotPassword() {
        startActivity(Intent(this, ForgotPasswordActivity::class.java))
    }

    /**
     * Finishing removes the login screen from the back stack, so leaving account creation does not
     * return to the form.
     */
    private fun registerActivity() {
      finish()
        startActivity(Intent(this, CreateAccountActivity::class.java))
    }

    /**
   * Obtains the LoginViewModel from the given activity.
   */
  fun obtainViewModel(): LoginViewModel = obtainViewModel(LoginViewModel::class.java)

  /**
   * Maps the role string to a screen by exact comparison. A match with Type.ADMIN.toString() opens
   * AdminActivity and keeps login below it. A match with Type.AGENT.toString() closes login and
   * opens AgentAnswerActivity. Any other value opens ShowAgenceActivity.
   */
  private fun loginActivity(type:String) {
      val intent:Intent
      if (type == Type.ADMIN.toString())
          intent = Intent(this,AdminActivity::class.java)
      else if (type == Type.AGENT.toString()) {
          finish()
          intent = Intent(this, AgentAnswerActivity::class.java)
      } else
          intent = Intent(this,ShowAgenceActivity::class.java)
    startActivity(intent)
  }

  /**
   * Keeps a restored LoginFragment rather than creating a new one.
   */
  private fun findOrCreateViewFragment(): Fragment {
      return supportFragmentManager.findFragmentById(R.id.contentFrame) ?:
              LoginFragment.newInstance()
  }

    /**
     * Makes the toolbar's up arrow act like back; returning true reports the navigation as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
