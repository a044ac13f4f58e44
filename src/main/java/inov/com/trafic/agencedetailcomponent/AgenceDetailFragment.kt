/*
 * Shows one agence's details: direction labels, phone and address, a coloured status panel with
 * the time of the last update, and a list of matters and answers. The id is stored in the
 * arguments by newInstance and passed to the view model on every onResume, so the data reloads
 * each time the screen comes back. Setup in onActivityCreated creates two lists that the adapter
 * shares, takes the view model from the host AgenceDetailActivity, and observes three LiveData
 * streams. Each show method clears and refills a shared list in place and then calls
 * notifyDataSetChanged, so those lists must never be replaced.
 */
package inov.com.trafic.agencedetailcomponent

import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import inov.com.trafic.R
import inov.com.trafic.data.repository.Agence
import inov.com.trafic.data.repository.Answer
import inov.com.trafic.data.repository.Matter
import inov.com.trafic.utils.Util

import java.util.Date

class AgenceDetailFragment : Fragment() {
    private lateinit var viewModel: AgenceDetailViewModel
    /**
     * Both lists are handed to the adapter once, during setup, and are afterwards only cleared and
     * refilled, so the adapter always sees the current data.
     */
    private lateinit var matters:  MutableList<Matter>
    private lateinit var answer:  MutableList<Answer>
    private lateinit var agenceDetailAdapter: AgenceDetailAdapter
    private lateinit var recyclerView: RecyclerView

    companion object {

        /**
         * The same key is written by newInstance and read back in onResume.
         */
        const val ARGUMENT_AGENCE_ID = "AGENCE_ID"

        fun newInstance(agenceId: Int): AgenceDetailFragment {
            // Pass in the agence id to retrieve its details
            val fragment = AgenceDetailFragment()
            val bundle = Bundle()
            bundle.putInt(ARGUMENT_AGENCE_ID, agenceId)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.agence_detail_fragment, container, false)
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        matters = mutableListOf()
        answer = mutableListOf()
        agenceDetailAdapter = AgenceDetailAdapter(matters, answer)
        // The casts require the host activity to be an AgenceDetailActivity; any other host throws
        // a ClassCastException here.
        viewModel = (activity as AgenceDetailActivity).obtainViewModel()

        // The list is looked up in the activity's view hierarchy, not through the fragment's own
        // view.
        recyclerView = (activity as AgenceDetailActivity).findViewById<RecyclerView>(R.id.recyclerViewUser)

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = agenceDetailAdapter

        // The observers are bound to the fragment's lifecycle, so they receive updates only while
        // it is active and are removed when it is destroyed.
        viewModel.agence.observe(this, Observer { it ->
            showAgence(it)
        })
        // The view model starts this stream with an empty list and posts only non-null lists, so
        // the non-null assertion holds for the values it sends.
        viewModel.items.observe(this, Observer { it ->
            showAgenceQuestion(it!!)
        })

        // A null value is ignored; an empty list still reaches showAnswer and shows the "no
        // update" text.
        viewModel.itemsAnswerByAgence.observe(this, Observer { it ->
            if (it != null)
                showAnswer(it)
        })
    }

    private fun refreshListAnswer(answers: MutableList<Answer>): MutableList<Answer> {
        var answerState: String? = null
        if (!answers.isNullOrEmpty()) {
            answers.forEach {
                if (it.color != "")
                    answerState = it.content
            }
            val date = Date()
            answers.add(1, Answer(-1, -1, -1, answerState!!, date, "", 0))
            answers[0].content = Util.showStatus(answers[0].color)
        }

        return answers
    }

    private fun showAgenceQuestion(newMatters: List<Matter>) {
        matters.clear()
        matters.addAll(newMatters)
        agenceDetailAdapter.notifyDataSetChanged()
    }

    /**
     * Calling single throws if no answer has a non-empty colour, or if more than one does, so
     * callers must supply either an empty list or a list with exactly one coloured answer.
     */
    private fun showAnswer(answer: List<Answer>) {

        if (answer.isEmpty()) {
            view!!.findViewById<TextView>(R.id.txt_detail_mise_a_jour).text = "Pas de mise à jour pour le moment ..."
        } else {
            // exactly one answer is expected to carry a color
            val answerState = answer.single { it.color != "" }
            val status = Util.showStatus(answerState.color)

            // For the colour "Noire", the three texts on the panel turn white; for any other
            // colour they are black. The panel background comes from the same colour through
            // Util.showCodeColor.
            if (answerState.color == "Noire") {
                view!!.findViewById<TextView>(R.id.txt_email).setTextColor(resources.getColor(R.color.colorWhite))
                view!!.findViewById<TextView>(R.id.txt_etat).setTextColor(resources.getColor(R.color.colorWhite))
                view!!.findViewById<TextView>(R.id.txt_trafic).setTextColor(resources.getColor(R.color.colorWhite))
            } else {
                view!!.findViewById<TextView>(R.id.txt_email).setTextColor(resources.getColor(R.color.colorBlack))
                view!!.findViewById<TextView>(R.id.txt_etat).setTextColor(resources.getColor(R.color.colorBlack))
                view!!.findViewById<TextView>(R.id.txt_trafic).setTextColor(resources.getColor(R.color.colorBlack))
            }
            view!!.findViewById<LinearLayout>(R.id.container_color).setBackgroundColor(resources.getColor(Util.showCodeColor(answerState.color)))
            // The update time comes from the first answer in the list, not from the coloured one.
            val date = answer[0].date
            val dateFormat = Util.convertStringToDate(date)
            // The relative time becomes an empty string when the context is null or getTimeAgo
            // returns null. The clock parts are not zero-padded, so 9:05:03 appears as "9 : 5 :
            // 3".
            view!!.findViewById<TextView>(R.id.txt_detail_mise_a_jour).text = "${context?.let { getTimeAgo(date, it) } ?: ""} \n($dateFormat à ${date.hours} : ${date.minutes} : ${date.seconds})"
            view!!.findViewById<TextView>(R.id.txt_email).text = "$status"

        }
        // The adapter gets the whole list, including the coloured answer that drives the panel.
        this.answer.clear()
        this.answer.addAll(answer)
        agenceDetailAdapter.notifyDataSetChanged()
    }

    private fun showAgence(agence: Agence?) {
        // An agence that is not stored (null) leaves the screen as it is; a null name throws here.
        // A name containing "Entrer" selects the entry labels and arrow, and anything else selects
        // the exit ones.
        if (agence == null) return
        if (agence.name.contains("Entrer")) {
            view!!.findViewById<TextView>(R.id.txt_direction).text = "ENTRÉE"
            view!!.findViewById<TextView>(R.id.txt_cote).text = "à Djerba côté"
            view!!.findViewById<TextView>(R.id.txt_place).text = "JORF"
            view!!.findViewById<ImageView>(R.id.img_direction).setImageResource(R.drawable.enter_arrow_blue)
        } else {
            view!!.findViewById<TextView>(R.id.txt_direction).text = "SORTIR"
            view!!.findViewById<TextView>(R.id.txt_cote).text = "de Djerba côté"
            view!!.findViewById<TextView>(R.id.txt_place).text = "AJIM"
            view!!.findViewById<ImageView>(R.id.img_direction).setImageResource(R.drawable.arrow_blue)
        }
        view!!.findViewById<TextView>(R.id.txt_tel).text = "Numéro de téléphone : ${agence.phone}"
        view!!.findViewById<TextView>(R.id.txt_adresse).text = "Adresse Postale : ${agence.address}"


    }

    override fun onResume() {
        super.onResume()
        // A missing arguments bundle passes null to start.
        viewModel.start(arguments?.getInt(ARGUMENT_AGENCE_ID))
    }

    /**
     * Returns a string containing a concise, human-friendly representation
     * of the time elapsed since the given date.
     *
     * @param date the date that should be used to compute the time difference.
     * @param ctx  the Android context.
     * @return null if the input `date` was null, in the future or not positive,
     * otherwise "Dernière Info Disponible " followed by the elapsed time.
     */
    fun getTimeAgo(date: Date?, ctx: Context): String? {
        if (date == null) {
            return null
        }

        var result: String? = null
        val timestamp = date.time
        // Future timestamps, and those at or before the epoch, give null; the caller then shows no
        // relative text.
        if (timestamp > Util.currentDate().time || timestamp <= 0) {
            return null
        }

        // All the ranges below are whole minutes.
        val diff = Util.getTimeDistanceInMinutes(timestamp)

        // Each branch assigns result, so the fallback on the return line is never used. For
        // example, a diff of 3000 falls in 2880..43199 and gives 3000/1440 ≈ 2.08, which rounds to
        // "il y a 2 jours".
        when {
            diff < 1 -> {
                result = "moins d'une  ${ctx.resources.getString(R.string.date_util_unit_minute)}"
            }
            // A diff of 1 is written as "il y a 1 mn", with no plural handling.
            diff in 1..44 -> {
                result = "il y a $diff mn"
            }

            diff in 45..89 -> {
                result = "${ctx.resources.getString(R.string.date_util_prefix_about)} ${ctx.resources.getString(R.string.date_util_term_h)} ${ctx.resources.getString(R.string.date_util_unit_hour)}"
            }

            diff in 90..119 -> {
                result = "${ctx.resources.getString(R.string.date_util_prefix_about)} 2 ${ctx.resources.getString(R.string.date_util_unit_hours)}"
            }
            diff in 120..1439 -> {// 23 hours
                // The division keeps the fraction for rounding. For example, diff 150 gives
                // 150/60 = 2.5, so the text reads "about 3 hours".
                result = "${ctx.resources.getString(R.string.date_util_prefix_about)} ${Math.round((diff / 60f))} ${ctx.resources.getString(R.string.date_util_unit_hours)}"
            }
            diff in 1440..2879 -> {//2 days
                result = "il y a un ${ctx.resources.getString(R.string.date_util_unit_day)}"
            }

            diff in 2880..43199 -> {// 30 days
                result = "il y a  ${Math.round((diff / 1440f))} jours"
            }

            diff in 43200..86399 -> {// 60 days
                result = "${ctx.resources.getString(R.string.date_util_prefix_about)} ${ctx.resources.getString(R.string.date_util_term_a)} ${ctx.resources.getString(R.string.date_util_unit_month)}"
            }

           // Months are counted in 30-day blocks of 43200 minutes. For example, 100000 minutes
           // gives 2.31, which rounds to 2.
           diff in 86400..525599 -> {

               result = "${Math.round((diff / 43200f))} ${ctx.resources.getString(R.string.date_util_unit_months)}"
            }
            diff in 525600..655199 -> {
                result = "${ctx.resources.getString(R.string.date_util_prefix_about)} ${ctx.resources.getString(R.string.date_util_term_a)} ${ctx.resources.getString(R.string.date_util_unit_year)}"
            }

            // This range produces the same text as the branch above.
            diff in 655200..914399 -> {
                result = "${ctx.resources.getString(R.string.date_util_prefix_about)} ${ctx.resources.getString(R.string.date_util_term_a)} ${ctx.resources.getString(R.string.date_util_unit_year)}"
            }

            diff in 914400..1051199 -> {
                result = "${ctx.resources.getString(R.string.date_util_prefix_about)} 2 ${ctx.resources.getString(R.string.date_util_unit_years)}"
            }

            else -> {
                // This branch covers diffs of 1051200 and above. For example, 2000000 / 525600 ≈
                // 3.8, which rounds to 4 years.
                result = "${ctx.resources.getString(R.string.date_util_prefix_about)} ${Math.round((diff / 525600f))} ${ctx.resources.getString(R.string.date_util_unit_years)}"

            }
        }

        // The returned text always starts with the "Dernière Info Disponible" prefix and ends with
        // a space.
        return "Dernière Info Disponible $result ".takeIf { result != null } ?: "Dernière Info Disponible moins d'une  ${ctx.resources.getString(R.string.date_util_unit_minute)} "
    }
}
