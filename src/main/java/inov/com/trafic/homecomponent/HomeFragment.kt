/*
 * Inflates the two-button home layout and connects it to HomeViewModel. The user button asks for
 * consultation navigation and passes a Context for the view model's network check. The agent
 * button asks for login navigation, and view model messages appear as long snackbars.
 */
package inov.com.trafic.homecomponent

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import inov.com.trafic.R
import inov.com.trafic.utils.setupSnackbar

class HomeFragment : Fragment() {

  companion object {
    fun newInstance(): HomeFragment = HomeFragment()
  }

  private lateinit var viewModel: HomeViewModel

  override fun onCreateView(
          inflater: LayoutInflater, container: ViewGroup?,
          savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.home_fragment, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // The cast assumes HomeActivity hosts this fragment; any other host throws ClassCastException
    // here.
    viewModel = (activity as HomeActivity).obtainViewModel()

    // Observe the view model, so you can react to state changes
    view?.setupSnackbar(this, viewModel.snackbarMessage, Snackbar.LENGTH_LONG)

      view!!.findViewById<LinearLayout>(R.id.btn_user).setOnClickListener {
          viewModel.consultNavigation(context!!)
      }

      view!!.findViewById<LinearLayout>(R.id.btn_agent).setOnClickListener {
          viewModel.loginNavigation()
      }
  }

  override fun onResume() {
    super.onResume()
  }

}
