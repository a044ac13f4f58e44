/*
 * Runs the login form: it reads email and password, passes them to LoginViewModel and shows the
 * view model's state in the layout. Two paths submit credentials, the keyboard action on the
 * password field and the sign-in button. Both hide the keyboard and call attemptLogin with the
 * current Context. The fragment passes each userConnected value on, toggles the spinner from
 * loadingUserConnected and forwards register and forgot-password clicks, while LoginActivity
 * changes screens.
 */
package inov.com.trafic.logincomponent

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.TargetApi
import android.arch.lifecycle.Observer
import android.os.Build
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import inov.com.trafic.R
import inov.com.trafic.data.entity.Event
import inov.com.trafic.utils.Util
import inov.com.trafic.utils.setupSnackbar

class LoginFragment : Fragment() {

  companion object {
    fun newInstance(): LoginFragment = LoginFragment()
  }

  private lateinit var viewModel: LoginViewModel


  override fun onCreateView(
          inflater: LayoutInflater, container: ViewGroup?,
          savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.login_fragment, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // By this callback onCreateView has returned the layout, so view is non-null for the !!
    // lookups below. The cast throws ClassCastException if LoginActivity is not the host.
    viewModel = (activity as LoginActivity).obtainViewModel()

    // Observe the view model, so you can react to state changes
      view?.setupSnackbar(this, viewModel.snackbarMessage, Snackbar.LENGTH_LONG)


      // Each connected-user value is passed on to loginNavigation once.
      viewModel.userConnected.observe(this, Observer<Event<String>> {
          it?.getContentIfNotHandled()?.let { viewModel.loginNavigation(it) }
      })

      // A null loading value is ignored; true shows the spinner and false hides it.
      viewModel.loadingUserConnected.observe(this, Observer<Boolean> {
            it?.let { showProgress(it) }
      })

      // IME_NULL covers an Enter key press. Returning true consumes the action, while false leaves
      // other actions to the default handling.
      view!!.findViewById<EditText>(R.id.password).setOnEditorActionListener { _, id, _ ->
          if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
              val context = context!!
              val email = view!!.findViewById<EditText>(R.id.email).text.toString()
              val password = view!!.findViewById<EditText>(R.id.password).text.toString()
              viewModel.attemptLogin(context,email, password)
              Util.hideKeyBoard(activity)
              return@setOnEditorActionListener true
          }
          false
      }
      // Fields are read at click time, so the latest typed text is sent, and nothing is checked
      // here before attemptLogin.
      view!!.findViewById<Button>(R.id.email_sign_in_button).setOnClickListener {
          Util.hideKeyBoard(activity)
          val context = context!!
          val email = view!!.findViewById<EditText>(R.id.email).text.toString()
          val password = view!!.findViewById<EditText>(R.id.password).text.toString()
          viewModel.attemptLogin(context,email,password)
      }

    view!!.findViewById<Button>(R.id.register_button).setOnClickListener {
        viewModel.register()
    }

      view!!.findViewById<RelativeLayout>(R.id.container_forgot_password).setOnClickListener {
          viewModel.forgotPassword()
      }

  }

  /**
   * Shows or hides the progress UI.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
  private fun showProgress(show: Boolean) {
      // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
      // for very easy animations. If available, use these APIs to fade-in
      // the progress spinner.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
          // Sets visibility at once, then fades alpha to 1 or 0 over the platform's short
          // animation time and sets the same visibility again when the animation ends. For
          // example, show true gives VISIBLE now, alpha moving toward 1, and VISIBLE again at the
          // end.
          val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

          view!!.findViewById<ProgressBar>(R.id.login_progress).visibility = if (show) View.VISIBLE else View.GONE
          view!!.findViewById<ProgressBar>(R.id.login_progress).animate().setDuration(shortAnimTime).alpha(
                  if (show) 1f else 0f).setListener(object : AnimatorListenerAdapter() {
              override fun onAnimationEnd(animation: Animator) {
                  view!!.findViewById<ProgressBar>(R.id.login_progress).visibility = if (show) View.VISIBLE else View.GONE
              }
          })
      } else {
          // The ViewPropertyAnimator APIs are not available, so simply show
          // and hide the relevant UI components.
          view!!.findViewById<ProgressBar>(R.id.login_progress).visibility = if (show) View.VISIBLE else View.GONE
      }
  }


}
