/*
 * Shows a pseudo field and a button that both send the entered text to the activity's
 * ForgotPasswordViewModel, then reacts only to that view model's LiveData. Reset messages become
 * toasts, the loading flag toggles the progress spinner, and snackbar events appear as long
 * snackbars. The wiring happens in onActivityCreated because the view model comes from the host
 * activity, which must be ForgotPasswordActivity.
 */
package inov.com.trafic.forgotpasswordcomponent

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.annotation.TargetApi
import android.arch.lifecycle.Observer
import android.os.Build
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import inov.com.trafic.R
import inov.com.trafic.utils.Util
import inov.com.trafic.utils.requireView
import inov.com.trafic.utils.setupSnackbar

class ForgotPasswordFragment : Fragment() {

    private lateinit var viewModel: ForgotPasswordViewModel

    companion object {
        fun newInstance() = ForgotPasswordFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.forgot_password_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The cast throws ClassCastException if any other activity hosts this fragment.
        val viewModel = (activity as ForgotPasswordActivity).obtainViewModel()

        // Observers are tied to the fragment's lifecycle, so they receive updates only while it is
        // active.
        viewModel.resetInfo.observe(this, Observer<String>{
            this@ForgotPasswordFragment.resetPasswordInfo(it)
        })

        // A null value is ignored, true shows the spinner and false hides it.
        viewModel.loadingForgotPassword.observe(this, Observer {
            it?.let { showProgress(it) }
        })

        this.viewModel = viewModel

        // The safe call means snackbar messages are not wired up if the view is null at this
        // point.
        view?.setupSnackbar(this, viewModel.snackbarMessage, Snackbar.LENGTH_LONG)

        requireView().findViewById<EditText>(R.id.edt_pseudo).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView, id: Int, event: KeyEvent?): Boolean {
                // IME_NULL also covers the Enter key. Returning false for any other action leaves
                // it to the editor's default handling.
                if(id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL){

                    // context is nullable, and forgotPassword throws if it is null and the pseudo
                    // is non-empty.
                    viewModel.forgotPassword(context, requireView().findViewById<EditText>(R.id.edt_pseudo).text.toString())
                    Util.hideKeyBoard(activity)
                    return true
                }
                return false
            }
        })

        requireView().findViewById<Button>(R.id.btn_forgot_password).setOnClickListener(object : View.OnClickListener{

            override fun onClick(p0: View?) {

                // The keyboard is hidden before the request here, the reverse of the editor
                // action. The text is read when the button is clicked.
                Util.hideKeyBoard(activity)
                viewModel.forgotPassword(context, requireView().findViewById<EditText>(R.id.edt_pseudo).text.toString())
            }
        })
    }

    private fun resetPasswordInfo(infoResetPassword: String?) {

        Toast.makeText(context, infoResetPassword, Toast.LENGTH_SHORT).show()
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private fun showProgress(show: Boolean) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The system's short animation duration, in milliseconds, sets how long the alpha fade
            // takes.
            val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()


            // Visibility is set before the fade starts and set again in onAnimationEnd, so the
            // spinner ends in the state that show asks for.
            requireView().findViewById<ProgressBar>(R.id.forgot_progress).visibility = if (show) View.VISIBLE else View.GONE

            requireView().findViewById<ProgressBar>(R.id.forgot_progress).animate().setDuration(shortAnimTime)
                    .alpha((if (show) 1 else 0).toFloat()).setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            requireView().findViewById<ProgressBar>(R.id.forgot_progress).visibility = if (show) View.VISIBLE else View.GONE
                        }
                    })
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            requireView().findViewById<ProgressBar>(R.id.forgot_progress).visibility = if (show) View.VISIBLE else View.GONE

        }
    }


}
