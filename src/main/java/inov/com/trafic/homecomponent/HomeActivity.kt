/*
 * Builds the home screen: it sets the toolbar, places HomeFragment in the content frame and turns
 * the view model's two navigation streams into activity starts. The fragment sends button clicks
 * to HomeViewModel, which it gets through this activity's obtainViewModel. The activity observes
 * loginNavigation and consultNavigation and launches LoginActivity or ShowAgenceActivity in
 * response.
 */
package inov.com.trafic.homecomponent

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import inov.com.trafic.R
import inov.com.trafic.data.entity.Event
import inov.com.trafic.logincomponent.LoginActivity
import inov.com.trafic.showagencecomponent.ShowAgenceActivity
import inov.com.trafic.utils.obtainViewModel
import inov.com.trafic.utils.replaceFragmentInActivity
import inov.com.trafic.utils.setupActionBar

/**
 * Home screen: lets the user consult the agencies or go to the agent login.
 */
class HomeActivity : AppCompatActivity() {

  private lateinit var viewModel: HomeViewModel

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_home)

    // Set up the toolbar.
    setupActionBar(R.id.toolbar) {
      title = "Accueil"
    }

    // Set up the content fragment.
    replaceFragmentInActivity(findOrCreateViewFragment(), R.id.contentFrame)

    // The observers are tied to this activity's lifecycle. Each one reads the event through
    // getContentIfNotHandled and does nothing when that returns null.
    viewModel = obtainViewModel().apply {
      loginNavigation.observe(this@HomeActivity,
          Observer<Event<Unit>> {
            it?.getContentIfNotHandled()?.let {
                loginActivity()
            }
          })
        consultNavigation.observe(this@HomeActivity,
                Observer<Event<Unit>> {
                    it?.getContentIfNotHandled()?.let {
                        consultActivity()
                    }
                })
    }
  }

  private fun consultActivity() {
      startActivity(Intent(this, ShowAgenceActivity::class.java))
  }

  /**
   * Obtains the HomeViewModel from the given activity.
   */
  fun obtainViewModel(): HomeViewModel = obtainViewModel(HomeViewModel::class.java)

  private fun loginActivity() {
    startActivity(Intent(this, LoginActivity::class.java))
  }

  /**
   * Reuses a fragment already in contentFrame, as after recreation, instead of adding a second
   * fresh instance.
   */
  private fun findOrCreateViewFragment(): Fragment {
      return supportFragmentManager.findFragmentById(R.id.contentFrame) ?:
              HomeFragment.newInstance()
  }

}
