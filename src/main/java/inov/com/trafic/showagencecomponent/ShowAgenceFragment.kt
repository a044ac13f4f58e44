/*
 * Shows the current traffic status of up to two agencies, one in an entry slot and one in an exit
 * slot. The fragment keeps local copies of the agency list and the answer list that arrive through
 * the view model's LiveData. Each answer emission repaints the slots: it matches each of the first
 * two agencies with its answer by agence_id, then sets an arrow image, the text colours and a
 * "time ago" line. The refresh menu item shows the swipe spinner and asks the view model to
 * reload, and any itemsAllAnswerRefresh emission hides the spinner again. A tap on a slot passes
 * that agency to viewModel.detailsInformation.
 */
package inov.com.trafic.showagencecomponent

import android.arch.lifecycle.Observer
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import inov.com.trafic.R
import inov.com.trafic.data.repository.Agence
import inov.com.trafic.data.repository.Answer
import inov.com.trafic.utils.Util
import inov.com.trafic.utils.setupSnackbar
import java.util.ArrayList
import java.util.Date

class ShowAgenceFragment : Fragment() {
    /**
     * Mirror of itemsAgence, replaced wholesale on each emission; index 0 feeds the entry slot and
     * index 1 the exit slot.
     */
    private lateinit var agencesAll: MutableList<Agence>
    /**
     * Mirror of itemsAnswer; only showAgencesStatus reads it, to find each agency's answer.
     */
    private lateinit var answerStatus: MutableList<Answer>
    private lateinit var viewModel: ShowAgenceViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.show_agence_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        agencesAll = ArrayList()
        answerStatus = ArrayList()
        // The cast means this fragment can only be hosted by ShowAgenceActivity; any other host
        // throws ClassCastException here.
        viewModel = (activity as ShowAgenceActivity).obtainViewModel()
        view?.setupSnackbar(this, viewModel.snackbarMessage, Snackbar.LENGTH_LONG)
        // The pull gesture is off; the layout is kept only for its spinner, which the refresh menu
        // item starts and refreshAnswer stops.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = false

        // Agency updates only refill the list and do not repaint, so new agencies show up on the
        // next answer emission.
        viewModel.itemsAgence.observe(this, Observer<List<Agence>> { list ->
            agencesAll.clear()
            list?.let { agencesAll.addAll(list) }
        })
        // A null or empty list clears the answers and skips the repaint, leaving the slots as they
        // were last drawn.
        viewModel.itemsAnswer.observe(this, Observer<List<Answer>> { list ->
            answerStatus.clear()
            list?.let {
                if (it.isNotEmpty()) {
                    answerStatus.addAll(it)
                }
            }
            if (!answerStatus.isNullOrEmpty()) {
                showAgencesStatus(agencesAll)
            }

        })
        // The emitted list is ignored; any emission just stops the spinner.
        viewModel.itemsAllAnswerRefresh.observe(this, Observer<List<Answer>> {
            refreshAnswer()
        })
        view!!.findViewById<LinearLayout>(R.id.container_details_first)
                .setOnClickListener({
                    // The size check keeps a tap that comes before data has arrived from indexing
                    // out of range.
                    if (agencesAll.size > 0 && agencesAll[0] != null) {
                        viewModel.detailsInformation(agencesAll[0])
                    }
                })
        view!!.findViewById<LinearLayout>(R.id.container_details_second)
                .setOnClickListener({
                    // Same guard for the second slot, which needs at least two agencies.
                    if (agencesAll.size > 1 && agencesAll[1] != null) {
                        viewModel.detailsInformation(agencesAll[1])
                    }
                })

    }

    private fun refreshAnswer() {

        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
    }

    // Shows the latest status of the first two agencies (entry and exit slots)
    private fun showAgencesStatus(agences: MutableList<Agence>) {
        // Caps the slots painted at two: 5 agencies give 2, 1 agency paints only the entry slot
        // and leaves the exit slot as it was.
        var nombre = 0
        if (agences.size >= 2) {
            nombre = 2
        } else {
            nombre = agences.size
        }
        for (i in 0 until nombre) {
            var agence = agences.get(i)
            var image: ImageView
            var txtStatus: TextView
            var txtTitle: TextView
            var txtSubTitle: TextView
            var answer:Answer? = null
            // There is no break, so if several answers share this agency's id, the last one in the
            // list wins.
            for (statusAnswer in answerStatus) {
                if (statusAnswer.agence_id == agence.id) {
                    answer = statusAnswer
                }
            }
            // Slot 0 uses the enter_arrow drawables and the entry text views; slot 1 uses the
            // arrow drawables and the exit views.
            if (i == 0) {
                image = view!!.findViewById(R.id.container_first)
                txtStatus = view!!.findViewById(R.id.txt_mise_a_jour_entry)
                txtTitle = view!!.findViewById(R.id.txt_title)
                txtSubTitle = view!!.findViewById(R.id.txt_sub_title)
                // Colour names are matched exactly and case-sensitively; any other value, like a
                // missing answer, leaves the previous image and text colours.
                if (answer != null && answer.color.equals("Jaune")) {
                    image.setBackgroundResource(R.drawable.enter_arrow_yellow)
                    txtTitle.setTextColor(resources.getColor(R.color.colorYellew))
                    txtSubTitle.setTextColor(resources.getColor(R.color.colorYellew))
                } else if (answer != null && answer.color.equals("Rouge")) {
                    image.setBackgroundResource(R.drawable.enter_arrow_red)
                    txtTitle.setTextColor(resources.getColor(R.color.colorRed))
                    txtSubTitle.setTextColor(resources.getColor(R.color.colorRed))
                } else if (answer != null && answer.color.equals("Vert")) {
                    image.setBackgroundResource(R.drawable.enter_arrow_green)
                    txtTitle.setTextColor(resources.getColor(R.color.colorGreen))
                    txtSubTitle.setTextColor(resources.getColor(R.color.colorGreen))
                } else if (answer != null && answer.color.equals("Noire")) {
                    image.setBackgroundResource(R.drawable.enter_arrow_black)
                    txtTitle.setTextColor(resources.getColor(R.color.colorBlack))
                    txtSubTitle.setTextColor(resources.getColor(R.color.colorBlack))
                }
            } else {
                // Second slot: the same colour mapping, with the plain arrow drawables.
                image = view!!.findViewById(R.id.container_second)
                txtStatus = view!!.findViewById(R.id.txt_mise_a_jour_exit)
                txtTitle = view!!.findViewById(R.id.txt_title_second)
                txtSubTitle = view!!.findViewById(R.id.txt_sub_title_second)
                if (answer != null && answer.color.equals("Jaune")) {
                    image.setBackgroundResource(R.drawable.arrow_yellow)
                    txtTitle.setTextColor(resources.getColor(R.color.colorYellew))
                    txtSubTitle.setTextColor(resources.getColor(R.color.colorYellew))
                } else if (answer != null && answer.color.equals("Rouge")) {
                    image.setBackgroundResource(R.drawable.arrow_red)
                    txtTitle.setTextColor(resources.getColor(R.color.colorRed))
                    txtSubTitle.setTextColor(resources.getColor(R.color.colorRed))
                } else if (answer != null && answer.color.equals("Vert")) {
                    image.setBackgroundResource(R.drawable.arrow_green)
                    txtTitle.setTextColor(resources.getColor(R.color.colorGreen))
                    txtSubTitle.setTextColor(resources.getColor(R.color.colorGreen))
                } else if (answer != null && answer.color.equals("Noire")) {
                    image.setBackgroundResource(R.drawable.arrow_black)
                    txtTitle.setTextColor(resources.getColor(R.color.colorBlack))
                    txtSubTitle.setTextColor(resources.getColor(R.color.colorBlack))
                }
            }
            if (answer != null) {
                // Fallback text joins Util.convertStringToDate with the Date's hour, minute and
                // second fields, which are not zero-padded, so 9:05:03 becomes "9 : 5 : 3".
                val date = answer.date
                val info: String = Util.convertStringToDate(date) + " à " + date.hours + " : " + date.minutes + " : " + date.seconds
                // getTimeAgo returns null for a future or non-positive time, and then the fallback
                // text is shown instead.
                txtStatus.setText(
                        (if (context != null) getTimeAgo(date, context!!) else null) ?: info
                )
                Util.showStatus(answer.color, txtSubTitle)
            }else{
                // With no answer only the status text changes; the image and colours keep whatever
                // was set before.
                txtStatus.setText("Pas de mise à jour\npour le moment ...")
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.menu_refresh) {
            // Turns the spinner on only if it is not already running; returning true marks the
            // item as handled, and false leaves other items to other handlers.
            if (!view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.isRefreshing!!) {
                view?.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)?.setRefreshing(true)
            }
            // refreshData runs 100 ms later on the current looper, unless the fragment is
            // detached by then.
            Handler().postDelayed({
                context?.let { viewModel.refreshData(it) }

            }, 100)

            true
        } else {
            false
        }
    }

    /**
     * Only called because setHasOptionsMenu(true) was set in onActivityCreated.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.refresh_maps_fragment_menu, menu)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the detail screen, so the data reloads
        // each time the screen comes back.
        viewModel.start()
        viewModel.refreshData(context!!)
    }


    /**
     * Turns a date into a French relative phrase, built on the minute distance from
     * Util.getTimeDistanceInMinutes, and returns null for null, future or non-positive times. Each
     * bucket below is a closed minute range, checked in order: for example dim 30 gives "il y a 30
     * mn", and dim 5000 gives round(3.47), so "il y a  3 jours".
     */
    fun getTimeAgo(date: Date?, ctx: Context): String? {
        var suffix: String? = null
        if (date == null) {
            return null
        }
        val time = date.time
        val now = Util.currentDate().time
        // Rejects dates after Util.currentDate() and times at or before the epoch.
        if (time > now || time <= 0) {
            return null
        }

        val dim = Util.getTimeDistanceInMinutes(time)
        var timeAgo: String? = null

        if (dim < 1) {
            timeAgo = "moins d'une  " + ctx.resources.getString(R.string.date_util_unit_minute);
        } else if (1 <= dim && 44 >= dim) {
            timeAgo = "il y a " + dim + " mn"
        } else if (45 <= dim && 89 >= dim) {
            timeAgo = ctx.resources.getString(R.string.date_util_prefix_about) + " " + ctx.resources.getString(R.string.date_util_term_h) + " " + ctx.resources.getString(R.string.date_util_unit_hour);
        } else if (90 <= dim && 119 >= dim) {
            timeAgo = ctx.resources.getString(R.string.date_util_prefix_about) + " " + "2" + " " + ctx.resources.getString(R.string.date_util_unit_hours);
        } else if (120 <= dim && 1439 >= dim) {
            // Hours are rounded half up: dim 150 gives 150 / 60 = 2.5, which rounds to 3.
            timeAgo = ctx.resources.getString(R.string.date_util_prefix_about) + " " + Math.round(((dim / 60f))) + " " + ctx.resources.getString(R.string.date_util_unit_hours);
        } else if (1440 <= dim && 2879 >= dim) {
            timeAgo = "il y a un " + ctx.resources.getString(R.string.date_util_unit_day);
        } else if (2880 <= dim && 43199 >= dim) {
            // Days are dim / 1440 rounded, so the range 2880 to 43199 reads as 2 to 30 days.
            timeAgo = "il y a  " + Math.round(((dim / 1440f))) + " jours"
        } else if (43200 <= dim && 86399 >= dim) {
            timeAgo = ctx.resources.getString(R.string.date_util_prefix_about) + " " + ctx.resources.getString(R.string.date_util_term_a) + " " + ctx.resources.getString(R.string.date_util_unit_month);
        } else if (86400 <= dim && 525599 >= dim) {
            // A month here is 43200 minutes (30 days): dim 100000 gives 2.31, which rounds to 2.
            timeAgo = Math.round(((dim / 43200f))).toString() + " " + ctx.resources.getString(R.string.date_util_unit_months)
        } else if (525600 <= dim && 655199 >= dim) {
            // From 525600 to 914399 minutes (365 to about 635 days), both this branch and the next
            // give the same "about a year" text.
            timeAgo = ctx.resources.getString(R.string.date_util_prefix_about) + " " + ctx.resources.getString(R.string.date_util_term_a) + " " + ctx.resources.getString(R.string.date_util_unit_year);
        } else if (655200 <= dim && 914399 >= dim) {
            timeAgo = ctx.resources.getString(R.string.date_util_prefix_about) + " " + ctx.resources.getString(R.string.date_util_term_a) + " " + ctx.resources.getString(R.string.date_util_unit_year);
        } else if (914400 <= dim && 1051199 >= dim) {
            timeAgo = ctx.resources.getString(R.string.date_util_prefix_about) + " " + "2" + " " + ctx.resources.getString(R.string.date_util_unit_years);
        } else {
            // Beyond 1051199 minutes the years are rounded: dim 1300000 gives 1300000 / 525600 =
            // 2.47, which rounds to 2.
            timeAgo = ctx.resources.getString(R.string.date_util_prefix_about) + " " + Math.round((dim / 525600f)) + " " + ctx.resources.getString(R.string.date_util_unit_years);
        }
        if (timeAgo != null) {
            // Puts a heading line above the relative phrase, and adds a trailing space.
            suffix = "Dernière Info Disponible\n" + timeAgo + " "
        } else {
            suffix = "Dernière Info\nDisponible\n" + "moins d'une  " + ctx.resources.getString(R.string.date_util_unit_minute) + " ";
        }


        return suffix
    }

    companion object {
        fun newInstance() = ShowAgenceFragment()
    }
}
