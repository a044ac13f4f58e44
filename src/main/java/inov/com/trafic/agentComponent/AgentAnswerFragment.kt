/*
 * Shows a list of matters, each with its answer for the selected agency, in a RecyclerView fed by
 * LiveData from the host activity's view model. onActivityCreated creates the matter and answer
 * lists and hands the same list objects to the adapter. Observers then refill those lists in place
 * and notify the adapter, so the adapter never needs new references. The spinner listener and
 * onSelectSpinner keep the current agency id and situation in fields. getTimeAgo turns the age of
 * the newest answer into French text for the update label.
 */
package inov.com.trafic.agentComponent

import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatSpinner
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView

import inov.com.trafic.R
import inov.com.trafic.data.repository.Agence
import inov.com.trafic.data.repository.Answer
import inov.com.trafic.data.repository.Matter
import inov.com.trafic.utils.Util
import inov.com.trafic.utils.setupSnackbar

import java.util.Date

/**
 * Acts as listener for both the situation spinner and the adapter's item clicks, so the adapter
 * and spinner call back into this fragment.
 */
class AgentAnswerFragment : Fragment(), StatusItemSelectListener,
    AgentAnswerAdapter.InfoItemListener {
    //ArrayList des matter utilisée dans le recyclerview
    private lateinit var matters: MutableList<Matter>
    //ArrayList des réponses de chaque matter la liste est la même que matter
    private lateinit var answer: MutableList<Answer>
    //instance du viewModel
    private lateinit var viewModel: AgentAnswerViewModel
    //Adaptater du recyclerView
    private lateinit var mattersAdapter: AgentAnswerAdapter
    //recyclerview
    private lateinit var recyclerView: RecyclerView
    //id de l'agence actuellement sélectionnée dans le spinner
    private var agenceId: Int = 0
    //coté coché dans le spinner
    private var situationAgence: String = ""

    companion object {
        fun newInstance() = AgentAnswerFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.agent_answer_fragment, container, false)
    }

    /**
     * The order matters: the lists must exist before the adapter is built, because the adapter
     * keeps these exact list objects and later updates only change their contents.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupFab()
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // AgentAnswerActivity.
        viewModel = (activity as AgentAnswerActivity).obtainViewModel()
        matters = mutableListOf<Matter>()
        answer = mutableListOf()
        // context!! throws if the fragment is not attached when this runs.
        mattersAdapter = AgentAnswerAdapter(context!!, matters, answer, this)

        //get le recycler et configuration
        recyclerView = (activity as AgentAnswerActivity).findViewById(R.id.recyclerViewAgent)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = mattersAdapter
        recyclerView.isNestedScrollingEnabled = false

        // Set up snackbar.
        view?.setupSnackbar(this, viewModel.getSnackbarMessage(), Snackbar.LENGTH_LONG)

        viewModel.apply {
            //affichage des probleme/information
            items.observe(this@AgentAnswerFragment, Observer { showMatters(it!!) })
            itemsAgence.observe(this@AgentAnswerFragment, Observer { agences -> })
            //Nouvelle réponse vide : on masque le clavier
            getNewEmptyAnswer().observe(this@AgentAnswerFragment, Observer { event ->
                event?.getContentIfNotHandled()?.let {
                    refreshListEdit()
                }
            })
            //affichage des réponse présente pour l'agence courant et mise à jour de
            //la date qui est présente sur la vue
            itemsAnswerByAgence.observe(this@AgentAnswerFragment, Observer {
                // A null value is ignored, so the label and list keep showing the previous
                // answers.
                if (it != null) {
                    showAnswer(it)
                }
            })
        }

        // Slecteur agence
        val spAgence: AppCompatSpinner = view!!.findViewById(R.id.spinner)
        //Appeller quand un item est selection sur le spinner
        spAgence.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                // Throws if the spinner items are not Agence, or if p0 is null, because casting
                // null to the non-null type Agence fails.
                agenceId = (p0?.selectedItem as Agence).id
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {}
        }
    }

    //Affichage des réponses liées à l'agence courante
    private fun showAnswer(answers: List<Answer>) {
        // The first answer's date is used as the last update time; an empty list shows a
        // placeholder instead.
        if (answers.isNotEmpty()) {
            val date = answers[0].date
            //update final text informationS
            val strdate = Util.convertStringToDate(date) + " à " + date.hours + " : " + date.minutes + " : " + date.seconds

            // The elvis operator gives an empty prefix both when the activity is gone and when
            // getTimeAgo returns null for a missing, future or non-positive date.
            view!!.findViewById<TextView>(R.id.txt_mise_a_jour).text =
                "${activity?.let { getTimeAgo(date, it) } ?: ""} \n(${strdate})"
        } else
            view!!.findViewById<TextView>(R.id.txt_mise_a_jour).text =
                "Pas de mise à jour pour le moment ..."
        // Clearing and refilling, rather than reassigning, keeps the list the adapter already
        // holds.
        answer.clear()
        answer.addAll(answers)
        mattersAdapter.notifyDataSetChanged()
    }

    //affichage des problemes & informations lié à la base de donnée
    private fun showMatters(items: List<Matter>) {
        // Same in-place refill as in showAnswer, so the adapter's reference stays valid.
        matters.clear()
        matters.addAll(items)
        mattersAdapter.notifyDataSetChanged()
    }

    /**
     * Keeps the latest spinner text as the agency situation.
     */
    override fun onSelectSpinner(item: String) {
        situationAgence = item
    }

    private fun synchronisationAnswer() {
        Util.hideKeyBoard(activity)
        val reply: MutableList<Answer> = mutableListOf()
        //get childcount
        val itemCount = recyclerView.childCount
        Log.i("AgentAnswerFragment", itemCount.toString())
        for (i in 0 until itemCount) {
            val row = recyclerView.getChildAt(i)
            //Get id from textview
            val id = row.findViewById<TextView>(R.id.txt_id).text.toString()
            //Get answer text
            val info = row.findViewById<EditText>(R.id.txt_answer).text.toString()
            //get info matter to calculate estimate when it's agence
            val matter = row.findViewById<TextView>(R.id.txt_matter).text.toString()
            if (matter.contains("Durée estimée d'attente", false))
                reply.add(
                    Answer(
                        id.toInt(),
                        agenceId,
                        info,
                        Date(),
                        situationAgence, 1
                    )
                )
            else
                reply.add(Answer(id.toInt(), agenceId, info, Date(), "", 1))
        }
    }

    /**
     * Runs when the view model sends a new empty answer event, and only hides the soft keyboard.
     */
    private fun refreshListEdit() {
        Util.hideKeyBoard(activity)
    }

    private fun setupFab() {
    }

    override fun onResume() {
        super.onResume()
        // Restarts the view model on every resume; viewModel is already set because
        // onActivityCreated runs before onResume.
        viewModel.start()
    }

    /**
     * Builds a text telling how long ago the given date was.
     *
     * @param date date to describe
     * @return the text, or null if the date is missing, in the future or not positive
     */
    fun getTimeAgo(date: Date?, ctx: Context): String? {
        if (date == null) {
            return null
        }

        // Milliseconds since the epoch; a value of 0 or less is treated as invalid.
        val reference = date.time

        val current: Long = Util.currentDate().time
        // A date later than the current time gives null rather than a negative age.
        if (reference > current || reference <= 0) {
            return null
        }

        // The elapsed minutes are truncated to an Int, so 59.9 seconds counts as 0 minutes.
        val minutes = Util.getTimeDistanceInMinutes(reference).toInt()

        val message: String?

        if (minutes < 1) {
            message =
                "moins d'une  " + ctx.resources.getString(R.string.date_util_unit_minute)
        } else if (1 <= minutes && 44 >= minutes) {
            message = "il y a " + minutes + " mn"
        } else if (45 <= minutes && 89 >= minutes) {
            // From 45 to 89 minutes the text reads as about one hour, built from string resources.
            message =
                ctx.resources.getString(R.string.date_util_prefix_about) + " " + ctx.resources.getString(
                    R.string.date_util_term_h
                ) + " " + ctx.resources.getString(R.string.date_util_unit_hour)
        } else if (90 <= minutes && 119 >= minutes) {
            // From 90 to 119 minutes the hour count is fixed at 2.
            message =
                (ctx.resources.getString(R.string.date_util_prefix_about) + " 2 "
                        + ctx.resources.getString(R.string.date_util_unit_hours))
        } else if (120 <= minutes && 1439 >= minutes) {
            // The division keeps the fraction for rounding. For example 150 minutes gives
            // 150 / 60 = 2.5, so 3 hours, and 140 minutes gives 2.
            message =
                ctx.resources.getString(R.string.date_util_prefix_about) + " " + Math.round((minutes / 60f)) + " " + ctx.resources
                    .getString(R.string.date_util_unit_hours)
        } else if (1440 <= minutes && 2879 >= minutes) {
            // From 1440 to 2879 minutes, one to just under two days, the text names a single day.
            message = "il y a un " + ctx.resources.getString(R.string.date_util_unit_day)
        } else if (2880 <= minutes && 43199 >= minutes) {
            // Days are rounded from minutes / 1440, for example 3600 minutes gives 2.5, which
            // Math.round makes 3 jours.
            message = "il y a  " + Math.round((minutes / 1440f)) + " jours"
        } else if (43200 <= minutes && 86399 >= minutes) {
            // From 43200 minutes, 30 days, to 86399 minutes the text reads as about one month.
            message =
                ctx.resources.getString(R.string.date_util_prefix_about) + " " + ctx.resources.getString(
                    R.string.date_util_term_a
                ) + " " + ctx.resources.getString(R.string.date_util_unit_month)
        } else if (86400 <= minutes && 525599 >= minutes) {
            // Months are counted as 30 days of 43200 minutes, for example 100000 minutes gives
            // 2.31, rounded to 2.
            message =
                Math.round((minutes / 43200f)).toString() + " " + ctx.resources.getString(
                    R.string.date_util_unit_months
                )
        } else if (525600 <= minutes && 655199 >= minutes) {
            // This band and the next one give the same about-one-year text, together covering
            // 525600 to 914399 minutes.
            message =
                ctx.resources.getString(R.string.date_util_prefix_about) + " " + ctx.resources.getString(
                    R.string.date_util_term_a
                ) + " " + ctx.resources.getString(R.string.date_util_unit_year)
        } else if (655200 <= minutes && 914399 >= minutes) {
            message =
                ctx.resources.getString(R.string.date_util_prefix_about) + " " + ctx.resources.getString(
                    R.string.date_util_term_a
                ) + " " + ctx.resources.getString(R.string.date_util_unit_year)
        } else if (914400 <= minutes && 1051199 >= minutes) {
            // From 914400 to 1051199 minutes the year count is fixed at 2.
            message =
                ctx.resources.getString(R.string.date_util_prefix_about) + " 2 " + ctx.resources.getString(
                    R.string.date_util_unit_years
                )
        } else {
            // Beyond that, years are rounded from minutes / 525600, for example 1200000 minutes
            // gives 2.28, so 2 years.
            message =
                ctx.resources.getString(R.string.date_util_prefix_about) + " " + Math.round((minutes / 525600f)) + " " + ctx.resources
                    .getString(R.string.date_util_unit_years)
        }
        // Puts a fixed header line above the age text, which the caller then joins with the
        // formatted date.
        return if (message != null) "Dernière Info Disponible\n$message " else {
            "Dernière Info Disponible\nmoins d'une  " + ctx.resources.getString(R.string.date_util_unit_minute) + " "
        }
    }

    override fun onInfoSelected(position: Int) {}
}
