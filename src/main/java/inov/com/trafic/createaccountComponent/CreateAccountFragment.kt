/*
 * Registration form that sends the pseudo, email, password and confirmation, with the fixed type
 * "user", to the shared view model's register when the button is pressed. A touch on the birthday
 * field opens a date picker preset to today, and the chosen date is written back as day/month/year
 * and kept in the three selected fields. The view model comes from the hosting
 * CreateAccountActivity in onActivityCreated, so the fragment must live in that activity. Its
 * snackbar messages and loading strings are observed there too, and the loading strings appear as
 * short toasts.
 */
package inov.com.trafic.createaccountComponent

import android.app.DatePickerDialog
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Toast

import inov.com.trafic.R
import inov.com.trafic.utils.Util
import inov.com.trafic.utils.setupSnackbar

import java.util.Calendar

import kotlinx.android.synthetic.main.create_account_fragment.*

class CreateAccountFragment : Fragment(), View.OnTouchListener {

    private lateinit var viewModel: CreateAccountViewModel
    private var _type :String =""
    // These three are filled only by the date picker and stay null until a date is chosen.
    var yearSelected :String?=null
    var monthSelected :String?=null
    var daySelected :String?=null
    private lateinit var sexeSelected :String
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.create_account_fragment, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = (activity as CreateAccountActivity).obtainViewModel()
        view!!.findViewById<EditText>(R.id.edt_pseudo).requestFocus()
        view?.let { it.setupSnackbar(this, viewModel.snackbarMessage, Snackbar.LENGTH_LONG) }
        view!!.findViewById<EditText>(R.id.edt_birthday).setOnTouchListener(this)
        viewModel.loadingUserRegister.observe(this, Observer {
            it?.let {
                showloading(it)
            }
        })
        view!!.findViewById<Button>(R.id.btnRegister).setOnClickListener {
            Util.hideKeyBoard(activity)
            // The fields are read through synthetic view properties at click time, so the text
            // current at the press is what gets sent.
            viewModel.register(context!!, edt_pseudo.text.toString(), edt_email.text.toString() , "user", edt_password.text.toString(), edt_password_confirme.text.toString())

        }
    }
    private fun showloading(loading: String) {
        Toast.makeText(activity, loading, Toast.LENGTH_SHORT).show()
    }

    // Every path returns false, so the touch is not consumed and the EditText still gets its own
    // handling.
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if(v==view!!.findViewById<EditText>(R.id.edt_birthday)){
            // Opening the picker only on ACTION_UP gives one dialog per tap rather than one for
            // the down and one for the up.
            if(event!!.action == MotionEvent.ACTION_UP) {
                val cal = Calendar.getInstance()
                val year = cal.get(Calendar.YEAR)
                val month = cal.get(Calendar.MONTH)
                val day = cal.get(Calendar.DAY_OF_MONTH)

                 val dpd = DatePickerDialog(activity,object :DatePickerDialog.OnDateSetListener{
                     override fun onDateSet(picker: DatePicker?, selectedYear: Int, selectedMonth: Int, selectedDay: Int) {

                         // DatePicker months start at 0, so a picked March (2) becomes "03" and
                         // day 5 becomes "05", giving 05/03/1990 for 1990.
                         monthSelected = (selectedMonth+1).let {if(it<10) "0$it" else it.toString()}
                         daySelected = selectedDay.let {if(it<10) "0$it" else it.toString()}
                         yearSelected = selectedYear.toString()
                         view!!.findViewById<EditText>(R.id.edt_birthday).setText(daySelected+"/"+monthSelected+"/"+selectedYear)
                     }

                 }, year, month, day)
                dpd.show()
                return false
            }
        }
        return false
    }
    override fun onResume() {
        super.onResume()
    }

    companion object {
        fun newInstance() = CreateAccountFragment()
    }

}
