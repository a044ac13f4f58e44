/*
 * Shows the exit questions ("matters") with the agent's answers, fed by LiveData from the
 * AgentAnswerViewModel that the hosting AgentAnswerActivity provides. When answers arrive, it
 * refills the list shared with the adapter and shows how long ago the last update was. After a
 * short delay it configures each laid-out row's EditText by its question text, with focus flags
 * and text watchers that push input to the view model. Values the view model computes come back
 * through observers and are written into fixed row positions. The save button reads every laid-out
 * row, grades the wait duration into a colour label and sends the answers with the user's
 * position, after a permission check and, for non-admin roles, a distance check to the agency.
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
import inov.com.trafic.data.repository.Answer
import inov.com.trafic.data.repository.Matter
import inov.com.trafic.utils.Constants
import inov.com.trafic.utils.Util
import inov.com.trafic.utils.setupSnackbar
import inov.com.trafic.utils.notification.NotificationUtils
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class SortirFragment : Fragment(), StatusItemSelectListener, AgentAnswerAdapter.InfoItemListener {

    /**
     * Looked up in the activity's view tree rather than the fragment's; its laid-out children are
     * read directly by initialize, the refresh methods and synchronisationAnswer, so only rows
     * currently bound are ever seen.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewModel: AgentAnswerViewModel
    private lateinit var mattersAdapter: AgentAnswerAdapter
    /**
     * These list instances are handed to the adapter in onActivityCreated, so showMatters and
     * showAnswer clear and refill them in place; assigning new lists would leave the adapter
     * reading the old ones.
     */
    private lateinit var matters: MutableList<Matter>
    private lateinit var answer: MutableList<Answer>

    /**
     * Each flag mirrors whether one row's EditText has focus and is set by the focus listeners in
     * initialize. The text watchers forward input to the view model only while their flag is true,
     * so text written with setText while that row lacks focus is not sent back as user input.
     */
    private var islogueurCalculate: Boolean = false
    private var isVoitureCalculate: Boolean = false
    private var isBattahCalculate: Boolean = false
    private var _isVisibleToUser : Boolean = false

    /**
     * Agency coordinates as one string that calculDistanceToAgence splits into latitude (first
     * part) and longitude (second part).
     */
    private var _locationAgence: String? = null
    private var _locationUser: Location? = null
    private var _currentRoleUser: String? = null
    /**
     * Rounded distance in metres from the user to the agency; null until both locations have
     * arrived once, and setupFab treats null the same as being too far.
     */
    private var distanceTravel : Int? = null
    /**
     * Sent as the agency id of every Answer built in synchronisationAnswer; nothing in this class
     * changes it.
     */
    private var agenceId: Int = 2



    companion object {

        /**
         * Request code passed to requestPermissions in checkLocationPermission and matched in
         * onRequestPermissionsResult.
         */
        private  var MY_PERMISSION_CODE = 4

        fun newInstance() : SortirFragment = SortirFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View? {
        return inflater.inflate(R.layout.fragment_sortir, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // setupFab only attaches click listeners, which read viewModel and the other lateinit
        // fields when clicked, so it can run before they are assigned below.
        setupFab()

        // The cast requires the host to be AgentAnswerActivity; any other host throws
        // ClassCastException.
        viewModel = (activity as AgentAnswerActivity).obtainViewModel()
        matters = mutableListOf()
        answer = mutableListOf()
        mattersAdapter = AgentAnswerAdapter(context!!, matters, answer, this)

        recyclerView = (activity as AgentAnswerActivity).findViewById(R.id.recyclerSortie)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = mattersAdapter

        recyclerView.isNestedScrollingEnabled = false

        view?.setupSnackbar(this, viewModel.getSnackbarMessage(), Snackbar.LENGTH_LONG)

        // A null list from items throws at the !! below.
        viewModel.items.observe(this,  Observer {
                newMatters -> showMatters(newMatters!!)
        })

        viewModel.getNewEmptyAnswer().observe(this,  Observer { event ->
            if (event != null &&  event.getContentIfNotHandled() != null) {
                refreshListEdit()
            }
        })

        viewModel.itemsAnswerByAgence.observe(this,  Observer { answer ->
            answer?.let { showAnswer(it) }
        })

        // Each message in the server response gets its own short toast, one after another; a null
        // value throws at the !!.
        viewModel.responseServeur.observe(this,  Observer { answer ->
            answer!!.let {
                if (it.isNotEmpty() ){
                    Log.i("SortieFragment", it.size.toString())
                    for (s in it.iterator()) {
                        Toast.makeText(activity, s, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })

        // The three computed values below go into rows 3, 1 and 0 respectively; see the comment in
        // refreshNbreVoiture.
        viewModel.getDureeAttente().observe(this,  Observer { info ->
            refreshDureeAttente(info)
        })

        viewModel.getLongueurDattente().observe(this,  Observer { info ->
            refreshLongeurDattente(info)
        })

        viewModel.getCalculNbreVoiture().observe(this,  Observer { info ->
            refreshNbreVoiture(info)
        })


        // Mirrors the user-location observer below: the distance is computed here only if the
        // user's location is already known.
        viewModel.getLocationInfoAgenceExit().observe(this,  Observer { locationInfo ->
            _locationAgence = locationInfo
            if (_locationUser != null && _locationAgence != null) {
                calculDistanceToAgence(_locationUser, _locationAgence!!)
            }
        })

        viewModel.getLocationInfoExit().observe(this,  Observer { locationInfo ->
            _locationUser = locationInfo
            // The distance is computed once both locations have arrived, whichever comes last.
            if (_locationAgence !== null){
                calculDistanceToAgence(_locationUser, _locationAgence!!)
            }
        })

        // Read by setupFab; while it is still null the non-admin path with its GPS and distance
        // checks applies.
        viewModel.getCurrentRoleUser().observe(this,  Observer { role ->
            _currentRoleUser = role
        })

        // ENABLE shows the distance info block; any other status, null included, hides it.
        viewModel.getCurrentLocationStatus().observe(this,  Observer { status ->
            refreshStatus(status)
        })

    }


    private fun refreshStatus(it: LocationEnum?) {
        if(it == LocationEnum.ENABLE) view!!.findViewById<RelativeLayout>(R.id.container_information_distance_exit).visibility = View.VISIBLE
        else view!!.findViewById<RelativeLayout>(R.id.container_information_distance_exit).visibility = View.GONE
    }


    /**
     * Builds a Location with an empty provider from the split agency string and measures the
     * straight-line distance in metres with Location.distanceTo, rounded to an Int. Every caller
     * checks that the user location is non-null first, because the !! below throws otherwise.
     */
    private fun calculDistanceToAgence(locationUser: Location?, locationAgence: String) {
        val splitCoordinate = Util.splitGpsCordiante(locationAgence)
        val locationAgenceFinal = Location("")
        // A coordinate part that does not parse as a number throws NumberFormatException here.
        locationAgenceFinal.latitude = splitCoordinate[0].toDouble()
        locationAgenceFinal.longitude = splitCoordinate[1].toDouble()
        distanceTravel = Math.round(locationUser?.distanceTo(locationAgenceFinal)!!)
        distanceTravel?.let {
            if (it <= Constants.CONTRAINT_DISTANCE ){

            } else {
            }
        }
    }


    private fun sendNotification() {
        if (!getSharedpreferenceStatus()) {
            NotificationUtils().setNotification(Calendar.getInstance().timeInMillis, activity!!)
            setSharedPreference(Calendar.getInstance().timeInMillis, true)
        } else {
            val currentDateTime = Calendar.getInstance()
            val currentTimeInMillis = currentDateTime.timeInMillis
            val difference = currentTimeInMillis - getSharedpreference()
            if (TimeUnit.MILLISECONDS.toMinutes(difference) >= 5) {
                Log.i("SortirFragment", TimeUnit.MILLISECONDS.toMinutes(difference).toString())
                setSharedPreference(currentTimeInMillis, false)
            } else {
                Log.i("SortirFragmentTest", TimeUnit.MILLISECONDS.toMinutes(difference).toString())
            }
        }
    }

    private fun refreshNbreVoiture(nbreVoiture: String?) {

        // Assumes the car-count row is child 0 of the laid-out rows. refreshLongeurDattente uses
        // child 1 and refreshDureeAttente child 3. If the matters order changes, or fewer rows are
        // laid out, getChildAt returns another row, or null and nothing is written.
        val itemView = recyclerView.getChildAt(0) ?: return
        val edText =  itemView.findViewById<EditText>(R.id.txt_answer)
        edText.setText(nbreVoiture)
    }

    private fun refreshLongeurDattente(longueurDattente: String?) {
        val itemView = recyclerView.getChildAt(1) ?: return
        val edText =  itemView.findViewById<EditText>(R.id.txt_answer)
        edText.setText(longueurDattente)
    }

    private fun refreshDureeAttente(dureeAttente : String?) {
        val itemView = recyclerView.getChildAt(3) ?: return
        val edText =  itemView.findViewById<EditText>(R.id.txt_answer)
        edText.setText(dureeAttente)
    }

    /**
     * Walks only the rows currently laid out and matches each one by its exact question text, then
     * sets its length limit and input type and attaches a focus listener and a text watcher.
     * Limits are 3 digits for the car count, 4 for the queue length, 1 for BATTAH and 10
     * characters of text for the wait duration; rows matching no text are left as they are.
     */
    private fun initialize() {

        val count = recyclerView.childCount

        for (i in 0 until count) {
            val itemView = recyclerView.getChildAt(i)
            val matter =  itemView.findViewById<TextView>(R.id.txt_matter)
            val answer =  itemView.findViewById<EditText>(R.id.txt_answer)
            // A row set up before keeps one watcher: the one it was given then is removed first.
            (answer.tag as? TextWatcher)?.let { answer.removeTextChangedListener(it) }

            if (matter.text == "Nombre approximatif de voiture") {
                answer.filters = arrayOf(InputFilter.LengthFilter(3))
                // The current text is sent at once, so the view model has a starting value before
                // any edit; the BATTAH row does the same below, the queue-length row does not.
                viewModel.sendNbreVoitureInstantanne(answer.text.toString())
                answer.inputType = InputType.TYPE_CLASS_NUMBER
                answer.onFocusChangeListener = object : View.OnFocusChangeListener {
                    override fun onFocusChange(v: View?, hasFocus: Boolean) {
                        islogueurCalculate = hasFocus

                    }
                }
                // Stores the watcher in the tag as well, which is what the removal at the top of
                // the loop reads on the next call.
                answer.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                                   after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (islogueurCalculate){
                            // The flag is passed along and is always true at this point.
                            viewModel.sendNbreVoiture(s.toString(), islogueurCalculate)
                        }
                    }
                }.also { answer.tag = it })
            } else if (matter.text == "Longueur de la file d'attente (en m)") {
                answer.filters = arrayOf(InputFilter.LengthFilter(4))
                answer.inputType = InputType.TYPE_CLASS_NUMBER
                answer.onFocusChangeListener = object : View.OnFocusChangeListener {
                    override fun onFocusChange(v: View?, hasFocus: Boolean) {
                        isVoitureCalculate = hasFocus
                    }
                }
                answer.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                                   after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (isVoitureCalculate){
                            // The computed car count comes back through getCalculNbreVoiture into
                            // row 0, whose watcher ignores it unless that row has focus.
                            viewModel.calculNbreVoiture(s.toString())
                        }
                    }
                }.also { answer.tag = it })
            } else if (matter.text == "Nombre BATTAH") {
                answer.filters = arrayOf(InputFilter.LengthFilter(1))
                answer.inputType = InputType.TYPE_CLASS_NUMBER
                answer.onFocusChangeListener = object : View.OnFocusChangeListener {
                    override fun onFocusChange(v: View?, hasFocus: Boolean) {
                        isBattahCalculate = hasFocus
                    }
                }
                viewModel.sendNbreBattahInstantanne(answer.text.toString())

                answer.addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int,
                                                   after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        if (isBattahCalculate){
                            viewModel.sendNbreBattah(s.toString())
                        }
                    }
                }.also { answer.tag = it })
            } else if (matter.text == "Durée estimée d'attente") {
                // This row gets no watcher: its text is written by refreshDureeAttente and read
                // only when saving.
                answer.inputType = InputType.TYPE_CLASS_TEXT
                answer.filters = arrayOf(InputFilter.LengthFilter(10))
            }
        }
    }

    private fun setupFab() {
        // view!! holds here because onActivityCreated runs after onCreateView has returned the
        // layout.
        view!!.findViewById<Button>(R.id.fab_add_sortie).setOnClickListener {
            // Reset on each click so that, in the rationale branch of checkLocationPermission,
            // each click sends at most one permission request.
            permissionDontASk = false
            // On API levels below M the whole block is skipped and the click does nothing.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // When permission is missing, checkLocationPermission may ask for it but returns
                // false, so the user has to click again after granting.
                if (checkLocationPermission()){
                    if(_currentRoleUser == Constants.ROLE_ADMIN) {
                        // Admins send with an empty location string and skip both the GPS and the
                        // distance checks.
                        synchronisationAnswer("")
                    } else {
                        if (Util.GPSStatus(activity!!)){
                            distanceTravel?.let {
                                // The distance is in metres from calculDistanceToAgence; exactly
                                // CONTRAINT_DISTANCE still passes.
                                if(it > Constants.CONTRAINT_DISTANCE ) {
                                    Toast.makeText(activity, "Vous devez être dans la zone AJIM  pour pouvoir mettre à jour les données.", Toast.LENGTH_SHORT).show()
                                } else {
                                    // The position is sent as "latitude,longitude" from the last
                                    // user Location.
                                    synchronisationAnswer(_locationUser!!.latitude.toString() + ',' + _locationUser!!.longitude.toString())
                                }
                            } ?: Toast.makeText(activity, "Vous devez être dans la zone AJIM  pour pouvoir mettre à jour les données.", Toast.LENGTH_SHORT).show()

                        } else {
                            Toast.makeText(activity, "Afin de fiabiliser la mise à jour des données, Merci de permettre à \n" + "l'application d’accéder à votre localisation.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }

        }

        view!!.findViewById<Button>(R.id.fab_add_redirect_exit).setOnClickListener {
            activity!!.finish()
        }
    }


    /**
     * The header uses only the first answer's date, read with the deprecated Date getters. The
     * time parts are joined as plain Ints, so 10:05:07 shows as "10 : 5 : 7"; an empty list shows
     * the no-update message instead.
     */
    private fun showAnswer(answers: List<Answer>) {
        if (answers.isNotEmpty()){
            val date = Util.convertStringToDate(answers[0].date)
            val heure = answers[0].date.hours
            val minute = answers[0].date.minutes
            val seconde = answers[0].date.seconds
            // getTimeAgo returns null for a future or non-positive date, and the activity can be
            // null after detaching; both cases fall back to an empty string.
            val timeAgo = (if(activity != null) getTimeAgo(answers[0].date, activity!!) else null) ?: ""
            view!!.findViewById<TextView>(R.id.txt_mise_a_jour).text =  timeAgo +  " \n("+ date + " à "+ heure + " : " +minute + " : " +seconde+")"
        } else {
            view!!.findViewById<TextView>(R.id.txt_mise_a_jour).text = "Pas de mise à jour pour le moment ..."
        }
        answer.clear()
        answer.addAll(answers)
        mattersAdapter.notifyDataSetChanged()
        // The 500 ms delay gives the adapter time to bind rows after notifyDataSetChanged. Without
        // it, initialize could find no children to configure.
        val handler = Handler()
        handler.postDelayed({
            initialize()
        }, 500)

    }


    /**
     * Reads every laid-out row's id, answer and question text and sends them all in one call. For
     * the wait-duration row, situationAgence runs first inside the try only to validate: a
     * duration that fails to parse shows a toast and returns before anything is sent, even for
     * rows already read.
     */
    private fun synchronisationAnswer(currentLocationUser: String) {
        Util.hideKeyBoard(activity)
        val count = recyclerView.childCount
        var answers = mutableListOf<Answer>()
        for (i in 0 until count) {
            var answer  : Answer
            val itemView = recyclerView.getChildAt(i)
            val matterId =  itemView.findViewById<TextView>(R.id.txt_id)
            val id = matterId.text.toString()
            val answerEdit =  itemView.findViewById<EditText>(R.id.txt_answer)
            val answerString = answerEdit.text.toString()
            val matter =  itemView.findViewById<TextView>(R.id.txt_matter)
            val matterString = matter.text.toString()

            try {
                // The check uses contains here, while initialize requires exact equality of the
                // question text.
                if(matterString.contains("Durée estimée d'attente")){
                    situationAgence(answerString)
                }
            }catch (e: Exception){
                Toast.makeText(context, getString(R.string.error_format_h_m), Toast.LENGTH_SHORT).show()
                return
            }

            if(matterString.contains("Durée estimée d'attente")){
                // The wait-duration answer carries the colour label; every other row gets an empty
                // string in that position. Each answer is dated with the current time.
                answer = Answer(id.toInt(), agenceId, answerString, Date(), situationAgence(answerString), 1 )
            } else {
                answer = Answer(id.toInt(), agenceId, answerString, Date(), "", 1 )
            }
            answers.add(answer)
        }
        // context!! throws if the fragment is detached when the button is clicked.
        viewModel.sendAnswer(context!!, answers, currentLocationUser)

    }

    /**
     * Converts a duration such as "1h30mn" to minutes and grades it. "1h30mn" splits on "h" into
     * "1" and "30mn", then "30" is taken, giving 60 + 30 = 90, so "Jaune"; "45mn" gives 45, so
     * "Vert"; "2h" gives 120, so "Rouge". Text with neither "h" nor "mn", or "0h0mn", stays at 0,
     * so "Noire". A non-numeric part throws NumberFormatException, which synchronisationAnswer
     * catches.
     */
    private fun situationAgence(answerString: String): String {
        var dureeInMinute = 0
        if(answerString.contains("h") && answerString.contains("mn")){
            val heuresSplit = answerString.split("h")
            val minuteSplit = heuresSplit[1].split("mn")
            dureeInMinute = heuresSplit[0].trim().toInt()*60 + minuteSplit[0].trim().toInt()
        }else if(answerString.contains("h") && !answerString.contains("mn")){
            val heures = answerString.split("h")
            dureeInMinute = heures[0].trim().toInt()*60
            Log.i("EntrerFragment2", dureeInMinute.toString())
        }else if(!answerString.contains("h") && answerString.contains("mn")){
            val minute = answerString.split("mn")
            dureeInMinute = minute[0].trim().toInt()
            Log.i("EntrerFragment3", dureeInMinute.toString())
        }

        if(dureeInMinute == 0) return  "Noire"
        if(1 <= dureeInMinute && 59 >= dureeInMinute) return  "Vert"
        if(60 <= dureeInMinute && 119 >= dureeInMinute) return  "Jaune"
        return "Rouge"

    }

    /**
     * Refills the list shared with the adapter in place, for the same reason as showAnswer.
     */
    private fun showMatters(newMatters: List<Matter>) {
        matters.clear()
        matters.addAll(newMatters)
        mattersAdapter.notifyDataSetChanged()
    }

    override fun onInfoSelected(position: Int) {
        // position indexes the list from Util.getInfoAjim(), so it must be within that list; the
        // current distance is passed as is, possibly null.
        InformationDialogFragment(Util.getInfoAjim()[position], distanceTravel, position).show(activity!!.supportFragmentManager, "Test")
    }

    override fun onSelectSpinner(item: String) {
    }

    private fun refreshListEdit() {
        Util.hideKeyBoard(activity)
    }

    /**
     * Returns null for a null date, a date after Util.currentDate() or a non-positive epoch time.
     * Otherwise it picks a phrase from the minute count returned by Util.getTimeDistanceInMinutes
     * and prefixes it with "Dernière Information Disponible ", leaving a trailing space.
     */
    fun  getTimeAgo(date: Date?, ctx: Context) : String? {
        if (date == null) {
            return null
        }

        val time: Long = date.getTime()
        if (time > Util.currentDate().getTime() || time <= 0) {
            return null
        }

        var timeAgo: String? = null

        var timeDistance = Util.getTimeDistanceInMinutes(time);

        if (timeDistance < 1)
        {
            timeAgo = "moins d'une " + " " + ctx.resources.getString(R.string.date_util_unit_minute);
        }
        else if (1 <= timeDistance && 44 >= timeDistance)
        {
            // For example, 30 minutes gives "il y a 30 mn".
            timeAgo = "il y a " + timeDistance + " mn";
        }
        else if (45 <= timeDistance && 89 >= timeDistance)
        {
            timeAgo = ctx.resources.getString(R.string.date_util_prefix_about) + " " + ctx.resources.getString(R.string.date_util_term_h) + " " + ctx.resources.getString(R.string.date_util_unit_hour);
        }
        else if (90 <= timeDistance && 119 >= timeDistance)
        {
            timeAgo = ctx.resources.getString(R.string.date_util_prefix_about) + " 2 " + ctx.resources.getString(R.string.date_util_unit_hours);
        }
        else if (120 <= timeDistance && 1439 >= timeDistance)
        {
            // The division keeps the fraction for Math.round. For example, 150 minutes gives
            // 150 / 60 = 2.5, so 3 hours, and 3000 minutes in the day branch gives 3000 / 1440,
            // so 2 days.
            timeAgo = ctx.resources.getString(R.string.date_util_prefix_about) + " " + Math.round((timeDistance / 60.0)) + " " + ctx.resources.getString(R.string.date_util_unit_hours);
        }
        else if (1440 <= timeDistance && 2879 >= timeDistance)
        {
            timeAgo = "il y a un " + ctx.resources.getString(R.string.date_util_unit_day);
        }
        else if (2880 <= timeDistance && 43199 >= timeDistance)
        {
            // For example, 10000 minutes gives 10000 / 1440 ≈ 6.94, which rounds to 7 jours.
            timeAgo =  "il y a " + " " + Math.round((timeDistance / 1440.0)) + " jours"
        }
        else if (43200 <= timeDistance && 86399 >= timeDistance)
        {
            timeAgo =  ctx.resources.getString(R.string.date_util_prefix_about) + " " + ctx.resources.getString(R.string.date_util_term_a) + " " + ctx.resources.getString(R.string.date_util_unit_month);
        }
        else if (86400 <= timeDistance && 525599 >= timeDistance)
        {
            // Months count as 43200 minutes (30 days); 100000 minutes gives ≈ 2.31, so 2 months.
            timeAgo = String.format("%s",  Math.round((timeDistance / 43200.0))) + " " + ctx.resources.getString(R.string.date_util_unit_months);
        }
        else if (525600 <= timeDistance && 655199 >= timeDistance)
        {
            // This range and the next one produce the same "about a year" text.
            timeAgo = ctx.resources.getString(R.string.date_util_prefix_about) + " " + ctx.resources.getString(R.string.date_util_term_a) + " " + ctx.resources.getString(R.string.date_util_unit_year);
        }
        else if (655200 <= timeDistance && 914399 >= timeDistance)
        {
            timeAgo = ctx.resources.getString(R.string.date_util_prefix_about) + " " + ctx.resources.getString(R.string.date_util_term_a) + " " + ctx.resources.getString(R.string.date_util_unit_year);
        }
        else if (914400 <= timeDistance && 1051199 >= timeDistance)
        {
            timeAgo = ctx.resources.getString(R.string.date_util_prefix_about) + " 2 " + ctx.resources.getString(R.string.date_util_unit_years);
        }
        else {
            // Beyond 1051199 minutes the count is rounded in 525600-minute years; 2000000 minutes
            // gives ≈ 3.81, so 4 years.
            timeAgo = ctx.resources.getString(R.string.date_util_prefix_about) + " " + Math.round((timeDistance / 525600.0)) + " " + ctx.resources.getString(R.string.date_util_unit_years);
        }
        var  messageTimeAgo = "Dernière Information Disponible " + timeAgo + " "

        return messageTimeAgo;

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * When the tab becomes visible, the distance is recomputed if both locations are already
     * known, so it reflects the latest user position.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser){
            if (_locationUser != null && _locationAgence != null){
                calculDistanceToAgence(_locationUser, _locationAgence!!)
            }
        }
    }

    /**
     * Writes both keys into the "PREFERENCE_date" file with commit, which blocks until the write
     * is done. getSharedpreference returns 0 and getSharedpreferenceStatus returns false until
     * this has been called once.
     */
    fun setSharedPreference( time : Long, status: Boolean){
        val editor = context!!.getSharedPreferences("PREFERENCE_date", Context.MODE_PRIVATE).edit()
        editor.putLong("timeNotifSortir", time)
        editor.putBoolean("statusSortir", status)
        editor.commit()
    }

    fun getSharedpreference() : Long {
        val sharedPref = context!!.getSharedPreferences("PREFERENCE_date", Context.MODE_PRIVATE)
        val savedData = sharedPref!!.getLong("timeNotifSortir", 0L)
        return savedData
    }

    fun getSharedpreferenceStatus() : Boolean {
        val sharedPref = context!!.getSharedPreferences("PREFERENCE_date", Context.MODE_PRIVATE)
        val savedDataStatus = sharedPref!!.getBoolean("statusSortir", false)
        return savedDataStatus
    }

    /**
     * Returns true only if fine location is already granted. Otherwise it may request the
     * permission and returns false either way.
     */
    private fun checkLocationPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(context!!,
                Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!,
                    Manifest.permission.ACCESS_FINE_LOCATION)
            ) {

                // Ask only once per click on the update button
                if(!permissionDontASk) {
                    // The rationale branch sends this request at most once per click, because
                    // setupFab clears the flag on every click.
                    ActivityCompat.requestPermissions(activity!!,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        MY_PERMISSION_CODE)
                    permissionDontASk = true

                }


            } else  {
                // Nothing in this class clears this flag, so after one plain request, later clicks
                // without permission show the confirm dialog instead of asking again.
                if(!permissionDontASkAgain){
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(activity!!,
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        MY_PERMISSION_CODE)
                    permissionDontASkAgain = true
                } else {
                    showConfirmEnablePermissionDialog()
                }
            }
            return false
        } else {
            // Permission has already been granted

            return true
        }
    }

    /**
     * Declared here but used by checkLocationPermission above and reset by setupFab.
     */
    private var permissionDontASk : Boolean = false
    private var permissionDontASkAgain : Boolean = false


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            MY_PERMISSION_CODE -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.ACCESS_FINE_LOCATION)) {

                    } else{

                    }
                }
            }
        }
    }


    private fun showConfirmEnablePermissionDialog() {
        // Shown through the activity's fragment manager, so activity!! throws if the fragment is
        // detached.
        val newFragment = ConfirmEnablePermissionDialogFragment()
        newFragment.show(activity!!.supportFragmentManager, "confirmDeleteDialog")
    }

}
