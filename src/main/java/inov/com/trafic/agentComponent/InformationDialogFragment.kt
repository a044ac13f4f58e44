/*
 * Shows an information item's title and description in an alert dialog and, when position is 1,
 * GPS is on and a distance is known, adds a line giving the distance to its place. The three
 * constructor values are written to the state bundle in onSaveInstanceState and read back in
 * onCreate, so a dialog rebuilt through the no-argument constructor shows the same content.
 * onCreate runs before onCreateDialog, so the restored values are in place when the view is built.
 */
package inov.com.trafic.agentComponent

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import inov.com.trafic.R
import inov.com.trafic.data.entity.InformationMatter
import inov.com.trafic.utils.Util

@SuppressLint("ValidFragment")
class InformationDialogFragment(var informationMatter: InformationMatter,var distanceTravel: Int?,var position:Int) : DialogFragment() {

    /**
     * The system recreates the dialog through this constructor, after a rotation for example;
     * onCreate then takes back the values saved in onSaveInstanceState.
     */
    constructor() : this(InformationMatter(0, "", "", ""), null, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.run {
            informationMatter = getSerializable("informationMatter") as InformationMatter
            distanceTravel = get("distanceTravel") as Int?
            position = getInt("position")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("informationMatter", informationMatter)
        // The distance is stored only when it is not null; on restore a missing key makes get
        // return null, so the null case survives the round trip.
        distanceTravel?.let { outState.putInt("distanceTravel", it) }
        outState.putInt("position", position)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(activity)
        val inflater =activity!!.layoutInflater
        val v = inflater.inflate(R.layout.fragment_information, null)
        val txtTitle=v.findViewById<TextView>(R.id.lbl_title)
        txtTitle.text = informationMatter.title
        val txtDescription=v.findViewById<TextView>(R.id.lbl_description)
        txtDescription.text = informationMatter.description
        // Only position 1 with GPS on and a non-null distance shows the row, e.g. distanceTravel
        // 250 gives "Pour information : vous êtes à 250 m du quai " followed by the place. Every
        // other case sets GONE so the row takes no space.
        if(position==1){
            if(Util.GPSStatus(activity!!) && distanceTravel!=null) {
                v.findViewById<RelativeLayout>(R.id.container_information_distance).visibility = View.VISIBLE
                val txtDescription=v.findViewById<TextView>(R.id.txt_description)
                txtDescription.text = "Pour information : vous êtes à "+distanceTravel +" m du quai "+informationMatter.place
            }else{
                v.findViewById<RelativeLayout>(R.id.container_information_distance).visibility = View.GONE
            }
        }else{
            v.findViewById<RelativeLayout>(R.id.container_information_distance).visibility = View.GONE
        }

        builder.setView(v)
        // Create the AlertDialog object and return it
        return builder.create()
    }
}
