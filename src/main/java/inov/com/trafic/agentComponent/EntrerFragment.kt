/*
 * Shows a list of questions (matters) with their latest answers in a RecyclerView, lets the agent
 * edit them, and sends them to the view model together with the agent's position.
 * onActivityCreated sets up the list and subscribes to the view model's LiveData. When answers
 * arrive, showAnswer rebinds the rows and, after a short delay, initialize gives each visible row
 * its input rules and text watchers. Those watchers push edits to the view model, and the values
 * it derives come back through observers that write into fixed row positions. The submit button
 * checks the role, the location permission and the stored distance to the agency before sending.
 */
package inov.com.trafic.agentComponent

import android.Manifest
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import inov.com.trafic.R
import inov.com.trafic.data.entity.Event
import inov.com.trafic.data.repository.Answer
import inov.com.trafic.data.repository.Matter
import inov.com.trafic.utils.Constants
import inov.com.trafic.utils.Util
import inov.com.trafic.utils.notification.NotificationUtils
import inov.com.trafic.utils.requireView
import inov.com.trafic.utils.setupSnackbar
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class EntrerFragment : Fragment(), StatusItemSelectListener, AgentAnswerAdapter.InfoItemListener {


    private lateinit var matters: MutableList<Matter>
    /**
     * Last position from the view model; together with _locationAgence and _isVisibleToUser it
     * decides when calculDistanceToAgence runs.
     */
    private var _locationUser: Location? = null
    /**
     * Agency position as a coordinate string, later split by Util.splitGpsCordiante into latitude
     * and longitude.
     */
    private var _locationAgence: String? = null
    private var _currentRoleUser: String? = null
    /**
     * Mirrors setUserVisibleHint, so the distance is only computed while this page is shown to the
     * user.
     */
    private var _isVisibleToUser: Boolean = false

    private lateinit var answer: MutableList<Answer>
    private lateinit var mattersAdapter: AgentAnswerAdapter
    private lateinit var viewModel: AgentAnswerViewModel
    private lateinit var v: View
    private lateinit var recyclerView: RecyclerView
    /**
     * Reset on every submit click, so a rationale-case permission request can be made once per
     * click.
     */
    private var permissionDontASk: Boolean = false
    /**
     * Never reset in this class: after one request without rationale, later denied clicks open the
     * enable-permission dialog instead.
     */
    private var permissionDontASkAgain: Boolean = false
    private var agenceId: Int = 1
    /**
     * The three flags hold whether a given answer field has focus; each row's watcher forwards
     * text only while its own flag is true.
     */
    private var isVoitureCalculate: Boolean = false
    private var islogueurCalculate: Boolean = false
    private var isBattahCalculate: Boolean = false
    /**
     * Metres from the user to the agency, rounded; stays null until both positions are known and
     * the page is visible, and null blocks non-admin submits.
     */
    private var distanceTravel: Int? = null

     private val mNotificationTime:Long= Calendar.getInstance().timeInMillis

    companion object {
        /**
         * Request code passed to requestPermissions and matched again in
         * onRequestPermissionsResult.
         */
        private var MY_PERMISSION_CODE:Int = 3
        fun newInstance() = EntrerFragment()

    }

    override fun onSelectSpinner(item: String) {

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        v = inflater.inflate(R.layout.fragment_entrer, container, false)
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupFab()

        // The view model belongs to the hosting AgentAnswerActivity, so this cast fails if the
        // fragment is attached anywhere else.
        viewModel = (activity as AgentAnswerActivity).obtainViewModel()
        viewModel.start()

        matters = mutableListOf()
        answer = mutableListOf()
        mattersAdapter = AgentAnswerAdapter(context!!, matters, answer, this)

        recyclerView = (activity as AgentAnswerActivity).findViewById(R.id.recyclerViewAgent)
        with(recyclerView) {
            layoutManager = LinearLayoutManager(activity)
            setHasFixedSize(true)
            adapter = mattersAdapter
            isNestedScrollingEnabled = false
        }

        view?.setupSnackbar(this, viewModel.getSnackbarMessage(), Snackbar.LENGTH_LONG)

        // Matters set the questions; answers arrive separately through itemsAnswerByAgence, and
        // both lists feed the same adapter.
        viewModel.items.observe(this , Observer<List<Matter>> { matters -> showMatters(matters!!) })
        viewModel.getNewEmptyAnswer().observe(this , Observer<Event<Unit>> {
            it?.getContentIfNotHandled()?.let {
                // If it's not handled, hide the keyboard.
                refreshListEdit()
            }
        })
        // Null answer lists are ignored, so the header and rows keep their previous content.
        viewModel.itemsAnswerByAgence.observe(this , Observer<List<Answer>> {

            if (it != null) {

                showAnswer(it)
            }

        })
        viewModel.responseServeur.observe(this, Observer<List<String>> { response ->
            if (response!!.isNotEmpty()) {

                for (name in response) {

                    Toast.makeText(activity, name, Toast.LENGTH_SHORT).show()

                }
            }
        })

        viewModel.getDureeAttente().observe(this, Observer<String> { dureeAttente -> refreshDureeAttente(dureeAttente) })
        viewModel.getLongueurDattente().observe(this, Observer<String> { longueurDattente -> refreshLongeurDattente(longueurDattente) })
        viewModel.getCalculNbreVoiture().observe(this, Observer<String> { nbreVoiture -> refreshNbreVoiture(nbreVoiture) })
        // Both location observers store their value and then recompute the distance if the other
        // position is known and the page is visible, so arrival order does not matter.
        viewModel.getLocationInfoAgence().observe(this, Observer<String> { locationInfoAgence ->
            _locationAgence = locationInfoAgence
            if (_locationUser != null && _locationAgence != null && _isVisibleToUser) {
                calculDistanceToAgence(_locationUser, _locationAgence!!)
            }
        })
        viewModel.getLocationInfo().observe(this, Observer<Location> { locationInfo ->
            _locationUser = locationInfo
            if (_locationAgence != null && _isVisibleToUser) {
                calculDistanceToAgence(_locationUser,_locationAgence!!)
            }
        })
        viewModel.getCurrentRoleUser().observe(this, Observer<String> { role -> _currentRoleUser = role })
        viewModel.getCurrentLocationStatus().observe(this, Observer<LocationEnum> { status -> refreshStatus(status) })
    }

    /**
     * A null status or an admin role hides the distance block; only an enabled location for a
     * non-admin shows it.
     */
    private fun refreshStatus(status : LocationEnum?){
        if(status == LocationEnum.ENABLE && _currentRoleUser != Constants.ROLE_ADMIN){

            requireView().findViewById<RelativeLayout>(R.id.container_information_distance_enter).visibility= View.VISIBLE

        }
        else{
            requireView().findViewById<RelativeLayout>(R.id.container_information_distance_enter).visibility= View.GONE


        }

    }

    private fun calculDistanceToAgence(_locationUser: Location?, _locationAgence: String) {
        //pour calculer la distance entre moi et agence afin de determiner si je peux faire la sychronisation du stautus ou pas
        val latlongAgence = Util.splitGpsCordiante(_locationAgence)

        // A bare Location with an empty provider is enough here, because only its coordinates are
        // used by distanceTo.
        val locationAgenceLoc = Location("")

        locationAgenceLoc.latitude = latlongAgence[0].toDouble()
        locationAgenceLoc.longitude = latlongAgence[1].toDouble()

        //tester si la localisation s'offre bien
        // distanceTo returns metres as a Float, which is rounded to a whole number here. The
        // stored value gates the update button and is passed to the info dialog.
        distanceTravel = Math.round(_locationUser?.distanceTo(locationAgenceLoc)!!)

            if (distanceTravel != null) {
                 if (distanceTravel!! > Constants.CONTRAINT_DISTANCE) {

                 } else {

                 }
            }

    }

    private fun sendNotification() {


        if (getSharedpreferenceStatus() == false) {


            val notif = NotificationUtils()
            val notificationTime=  Calendar.getInstance().timeInMillis
            notif.setNotification(notificationTime, activity!!)
            val timeNotif= Calendar.getInstance().timeInMillis

            setSharedPreference(timeNotif,true)

        } else {
            val timeNow = Calendar.getInstance().timeInMillis
            val duration = timeNow - getSharedpreference()

            if (TimeUnit.MILLISECONDS.toMinutes(duration) >= 5) {
                Log.i("EnterFragment", TimeUnit.MILLISECONDS.toMinutes(duration).toString())

                setSharedPreference(timeNow,false)
            } else {
                Log.i("EnterFragmentTest", TimeUnit.MILLISECONDS.toMinutes(duration).toString())
            }
        }

    }

    /**
     * This assumes the car-count row is the first child. If no row is laid out yet, nothing is
     * written.
     */
    private fun refreshNbreVoiture(nbreVoiture: String?) {
        val view = recyclerView.getChildAt(0) ?: return
        view.findViewById<EditText>(R.id.txt_answer).setText(nbreVoiture)

    }

    /**
     * This assumes the queue-length row is child 1; before two rows are laid out, nothing is written.
     */
    private fun refreshLongeurDattente(longueurDattente: String?) {

        val view = recyclerView.getChildAt(1) ?: return
        view.findViewById<EditText>(R.id.txt_answer).setText(longueurDattente)

    }


    /**
     * This assumes the waiting-time row is child 3; before four rows are laid out, nothing is written.
     */
    private fun refreshDureeAttente(dureeAttente: String?) {

        val view = recyclerView.getChildAt(3) ?: return
        view.findViewById<EditText>(R.id.txt_answer).setText(dureeAttente)

    }


    private fun initialize() {

        // Walks only the rows currently attached to the RecyclerView, not every adapter item.
        val nbrItem = recyclerView.childCount
        for (i in 0..(nbrItem - 1)) {

            val view = recyclerView.getChildAt(i)!!

            val matter = view.findViewById<TextView>(R.id.txt_matter)
            val answer = view.findViewById<EditText>(R.id.txt_answer)
            // A row set up before keeps one watcher: the one it was given then is removed first.
            (answer.tag as? TextWatcher)?.let { answer.removeTextChangedListener(it) }

            // Rows are recognised by their exact question text, so a changed label leaves that row
            // with default input settings and no watcher.
            if (matter.text == "Nombre approximatif de voiture") {

                answer.filters = Array<InputFilter>(1) { InputFilter.LengthFilter(3) }
                // Sends the value already in the field at once, before any typing, so the view
                // model starts from the displayed count.
                viewModel.sendNbreVoitureInstantanne( answer.text.toString())
                answer.inputType = InputType.TYPE_CLASS_NUMBER
                // This row sets islogueurCalculate, which is the flag its own watcher checks.
                answer.setOnFocusChangeListener { v, hasFocus ->
                    islogueurCalculate = hasFocus
                }

                answer.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {

                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    // When refreshNbreVoiture writes this field, focus is on the queue-length row,
                    // so the flag is false and the computed value is not sent back.
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (islogueurCalculate) {
                            viewModel.sendNbreVoiture(s.toString(), islogueurCalculate)
                        }

                    }
                }.also { answer.tag = it })

            } else if (matter.text == "Longueur de la file d'attente (en m)") {

                answer.filters = Array<InputFilter>(1) { InputFilter.LengthFilter(4) }
                answer.inputType = InputType.TYPE_CLASS_NUMBER
                // The queue-length row drives the car count: typing here calls calculNbreVoiture,
                // whose result returns through getCalculNbreVoiture into row 0.
                answer.setOnFocusChangeListener { v, hasFocus -> isVoitureCalculate = hasFocus }

                answer.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {

                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (isVoitureCalculate) {

                            viewModel.calculNbreVoiture(s.toString())


                        }

                    }
                }.also { answer.tag = it })

            } else if (matter.text == "Nombre BATTAH") {

                answer.filters = Array<InputFilter>(1) { InputFilter.LengthFilter(1) }
                answer.inputType = InputType.TYPE_CLASS_NUMBER
                answer.setOnFocusChangeListener { v, hasFocus -> isBattahCalculate = hasFocus }
                // Like the car-count row, the current value is sent once when the row is set up,
                // then again on each focused edit.
                viewModel.sendNbreBattahInstantanne( answer.text.toString())

                answer.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(p0: Editable?) {

                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (isBattahCalculate) {

                            viewModel.sendNbreBattah(s.toString())
                        }

                    }
                }.also { answer.tag = it })

            } else if (matter.text == "Durée estimée d'attente") {

                // The waiting-time row gets only a text input type and a 10-character limit; its
                // value is parsed later by situationAgence when submitting.
                answer.inputType = InputType.TYPE_CLASS_TEXT
                answer.filters = Array<InputFilter>(1) { InputFilter.LengthFilter(10) }

            }
        }

    }

    private
    fun setupFab() {
        // Admins submit "-1" as their position with no GPS or distance check; other roles need GPS
        // on and a known distance within Constants.CONTRAINT_DISTANCE. All of this sits inside the
        // API 23 check.
        view!!.findViewById<Button>(R.id.fab_add_entrer).setOnClickListener {
            permissionDontASk = false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val isCanAccessGps = checkLocationPermission()
                if (isCanAccessGps) {
                    if(_currentRoleUser == Constants.ROLE_ADMIN){
                    synchronisationAnswer("-1")

                    }else{
                    if (Util.GPSStatus(activity!!)) {
                        if (distanceTravel != null && distanceTravel!! <= Constants.CONTRAINT_DISTANCE) {

                            // distanceTravel is set only after _locationUser was non-null, so the
                            // position can be read here once the distance check passes.
                            synchronisationAnswer("${_locationUser!!.latitude},${_locationUser!!.longitude}")

                        } else {

                            Toast.makeText(activity, "Vous devez être dans la zone JORF pour pouvoir mettre à jour les données.", Toast.LENGTH_SHORT).show()

                        }

                    } else {
                        Toast.makeText(activity, "Afin de fiabiliser la mise à jour des données, Merci de permettre à \nl'application d’accéder à votre localisation.", Toast.LENGTH_SHORT).show()

                    }
                }

                }


            }

        }
        // The redirect button closes the hosting activity.
        view!!.findViewById<Button>(R.id.fab_add_redirect).setOnClickListener {
            activity!!.finish()
        }

    }


    private fun showAnswer(answers: List<Answer>) {


        // The header uses the date of the first answer only, shown as a relative time plus the
        // date and h:m:s parts.
        if (answers.isNotEmpty()) {
            val date: Date = answers[0].date
            val currentDate = Util.convertStringToDate(date)
            requireView().findViewById<TextView>(R.id.txt_mise_a_jour).text = "${activity?.let { getTimeAgo(date, it) } ?: ""} \n(${currentDate} à ${date.hours} : ${date.minutes} : ${date.seconds})"

        } else {
            requireView().findViewById<TextView>(R.id.txt_mise_a_jour).text = "Pas de mise à jour pour le moment ..."

        }
        // The shared list is cleared and refilled in place, because the adapter holds this same
        // list object.
        this.answer.clear()

        this.answer.addAll(answers)

        mattersAdapter.notifyDataSetChanged()


        // The delay gives the RecyclerView time to lay out the rebound rows, so that initialize can
        // find them as child views.
        Handler().postDelayed({
            initialize()
        }, 500)

    }

    /**
     * Refills the shared list in place, so the adapter sees the new matters after
     * notifyDataSetChanged.
     */
    private fun showMatters(matters: List<Matter>) {
        this.matters.clear()
        this.matters.addAll(matters)
        mattersAdapter.notifyDataSetChanged()

    }

    private
    fun synchronisationAnswer(currentlocationUser: String) {

        Util.hideKeyBoard(activity)
        // Only attached rows are collected, so answers for rows scrolled out of view are not part
        // of the list sent.
        val itemCount = recyclerView.childCount
        val answers: MutableList<Answer> = mutableListOf()
        for (i in 0 until itemCount) {
            val holder = recyclerView.getChildAt(i)
            // txt_id must hold an integer; toInt throws on any other text.
            val id = holder.findViewById<TextView>(R.id.txt_id).text.toString()
            val mvalue = (holder.findViewById<EditText>(R.id.txt_answer)).text.toString()
            val matter = (holder.findViewById<TextView>(R.id.txt_matter)).text.toString()

            // A dry run of situationAgence checks the waiting-time format first; a parse error
            // shows the format message and aborts the whole submit, so nothing is sent.
            try {
                if (matter.contains("Durée estimée d'attente")) {
                    situationAgence(mvalue)
                }
            } catch (e: Exception) {
                Toast.makeText(context, getString(R.string.error_format_h_m), Toast.LENGTH_SHORT).show()

                return
            }
            val ans: Answer?
            if (matter.contains("Durée estimée d'attente")) {
                // agenceId is never reassigned in this class, so every answer carries 1; only the
                // waiting-time row gets a colour status, and the others get "".
                ans = Answer(id.toInt(), agenceId, mvalue, Date(), situationAgence(mvalue), 1)
            } else {
                ans = Answer(id.toInt(), agenceId, mvalue, Date(), "", 1)
            }
            answers.add(ans)


        }

        // The collected answers and the position string ("lat,long" or "-1" for admins) are handed
        // to the view model in one call.
        viewModel.sendAnswer(context!!,answers,currentlocationUser)


    }

    /**
     * The dialog receives the info entry at this position, the current distance (possibly null)
     * and the position itself.
     */
    override fun onInfoSelected(position: Int) {
        val infoDialog = InformationDialogFragment(Util.getInfoJorf()[position], distanceTravel,position)
        infoDialog.show(activity!!.supportFragmentManager, "Test")
    }


    // Converts a waiting time such as "1h 20mn" to minutes and maps it to a colour status
    private fun situationAgence(mValue: String): String {
        var result = 0

        // For example, "1h 20mn" splits on "h" into "1" and " 20mn", then on "mn" into " 20",
        // giving 1*60+20 = 80 minutes.
        if (mValue.contains("h") && mValue.contains("mn")) {
            val htoM = mValue.split("h")
            val mn = htoM[1].split("mn")
            result = htoM[0].trim().toInt() * 60 + mn[0].trim().toInt()

        }
        else if (mValue.contains("h") && !mValue.contains("mn")) {
            val htoM = mValue.split("h")
            result = htoM[0].trim().toInt() * 60
            Log.i("EntrerFragment2",result.toString())
        } else if (!mValue.contains("h") && mValue.contains("mn")) {
            val mn = mValue.split("mn")
            result = mn[0].trim().toInt()
            Log.i("EntrerFragment3",result.toString())

        }
        var status = ""

        // Minute bands: 0 (also text with neither "h" nor "mn") gives Noire, 1–59 Vert, 60–119
        // Jaune, and anything else Rouge. The 80 minutes above give Jaune, and a negative total
        // gives Rouge.
        if (result == 0) {
            status = "Noire"
        } else
            if (1 <= result && 59 >= result) {
                status = "Vert"
            } else if (60 <= result && 119 >= result) {

                status="Jaune"

            } else {
                    status="Rouge"

                }



        return status
    }
    private fun refreshListEdit(){
        Util.hideKeyBoard(activity)

    }
    override fun onResume() {
        super.onResume()


    }


    /**
     * Returns null for a null date, a date after Util.currentDate, or a non-positive timestamp;
     * otherwise it maps the age in minutes to a phrase.
     */
    fun getTimeAgo(date: Date?, ctx: Context): String? {

        if (date == null) {
            return null
        }

        val time = date.time

        val curDate = Util.currentDate().time

        if (time > curDate || time <= 0) {
            return null
        }

        val difference : String
        val timeDistance  = Util.getTimeDistanceInMinutes(time)

        // Worked values: 30 min gives "il y a 30 mn"; 300 min gives round(5.0) = 5 hours; 3000 min
        // gives round(2.08) = 2 jours; 100000 min gives round(2.31) = 2 months.
        difference = when (timeDistance) {
            in Int.MIN_VALUE..0 -> "moins d'une  " + ctx.resources.getString(R.string.date_util_unit_minute)
            in 1..44 -> "il y a "+ timeDistance + " mn"
            in 45..89 ->  ctx.resources.getString(R.string.date_util_prefix_about) + " " + ctx.resources.getString(R.string.date_util_term_h) + " " + ctx.resources.getString(R.string.date_util_unit_hour)
            in 90..119 -> ctx.resources.getString(R.string.date_util_prefix_about) + " " + 2 + " " +ctx.resources.getString(R.string.date_util_unit_hours)
            in 120..1439 -> ctx.resources.getString(R.string.date_util_prefix_about) + " " + Math.round((timeDistance / 60f)) + " " + ctx.resources.getString(R.string.date_util_unit_hours)
            in 1440..2879 ->"il y a un " + ctx.resources.getString(R.string.date_util_unit_day)
            in 2880..43199 -> "il y a  " + Math.round((timeDistance / 1440f)) + " jours"
            in 43200..86399 -> ctx.resources.getString(R.string.date_util_prefix_about) + " " + ctx.resources.getString(R.string.date_util_term_a) + " " + ctx.resources.getString(R.string.date_util_unit_month)
            in 86400..525599 -> Math.round((timeDistance / 43200f)).toString() + " " + ctx.resources.getString(R.string.date_util_unit_months)
            in 525600..655199 -> ctx.resources.getString(R.string.date_util_prefix_about) + " " + ctx.resources.getString(R.string.date_util_term_a) + " " + ctx.resources.getString(R.string.date_util_unit_year)
            in 655200..914399 -> ctx.resources.getString(R.string.date_util_prefix_about) + " " + ctx.resources.getString(R.string.date_util_term_a) + " " + ctx.resources.getString(R.string.date_util_unit_year)
            in 914400..1051199 -> ctx.resources.getString(R.string.date_util_prefix_about) + " "  + "2 " + ctx.resources.getString(R.string.date_util_unit_years)

            else -> ctx.resources.getString(R.string.date_util_prefix_about) + " " + Math.round((timeDistance / 525600f)) + " " + ctx.resources.getString(R.string.date_util_unit_years)
        }

        return "Dernière Information Disponible $difference "
    }
    /**
     * Becoming visible with both positions already known triggers the distance computation
     * straight away.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        _isVisibleToUser = isVisibleToUser
        if (_isVisibleToUser && _locationUser != null && _locationAgence != null) {
            calculDistanceToAgence(_locationUser,_locationAgence!!)
        }
    }

    /*
       Sharedpreference to put date of the last notification */
    fun setSharedPreference(date: Long,status:Boolean) {

        val preference = context!!.getSharedPreferences("PREFERENCE_date", Context.MODE_PRIVATE)
        val editor = preference.edit()
        editor.putLong("timeNotif", date)
        editor.putBoolean("status",status)

        // commit writes synchronously, so the stored time and status can be read back at once.
        editor.commit()
    }

    /**
     * Defaults to 0 when no time has been stored.
     */
    fun getSharedpreference(): Long {
        val preference = context!!.getSharedPreferences("PREFERENCE_date", Context.MODE_PRIVATE)

        return preference.getLong("timeNotif", 0)

    }
    /**
     * Defaults to false when nothing has been stored.
     */
    fun getSharedpreferenceStatus(): Boolean {
        val preference = context!!.getSharedPreferences("PREFERENCE_date", Context.MODE_PRIVATE)

        return preference.getBoolean("status", false)

    }
    /**
     * Returns true only if fine location is already granted; otherwise it may start a request or
     * open the dialog, and returns false so the current click does nothing more.
     */
    private fun checkLocationPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)) {

                // In the rationale case, permissionDontASk allows at most one request per click.
                if(!permissionDontASk){

                    ActivityCompat.requestPermissions(activity!!, arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION), MY_PERMISSION_CODE)
                    permissionDontASk = true

                }
            } else {
                // Without rationale, the first request is made once; every later denied attempt
                // shows ConfirmEnablePermissionDialogFragment instead.
                if(!permissionDontASkAgain){

                    ActivityCompat.requestPermissions(activity!!, arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION), MY_PERMISSION_CODE)
                    permissionDontASkAgain = true

                }else{
                    showConfirmEnablePermissionDialog()
                }
            }

            return false

        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        when (requestCode) {
            MY_PERMISSION_CODE -> {

                // An empty result array counts as a denial, like an explicit refusal.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!,
                                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                    }

                }
            }
        }

    }

    /**
     * The dialog is shown on the activity's fragment manager, so it is not tied to this fragment's
     * lifetime.
     */
    private fun showConfirmEnablePermissionDialog() {

        val confirmEnablePermission = ConfirmEnablePermissionDialogFragment()
        confirmEnablePermission.show(activity!!.supportFragmentManager, "confirmDeleteDialog")
    }


}
