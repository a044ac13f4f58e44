/*
 * Shows a dialog saying the location permission is off, with one button that opens this app's page
 * in the system settings and another that reports the cancel to the host through listener.
 */
package inov.com.trafic.agentComponent

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.DialogFragment

class ConfirmEnablePermissionDialogFragment : DialogFragment(){

    /**
     * Set by the host before showing; if it stays null, cancelling only closes the dialog.
     */
    var listener: ConfirmParametreDialogListener? = null

    interface ConfirmParametreDialogListener {
        fun onDialogPositiveClick()
        fun onDialogNegativeClick()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage("L'autorisation « Localisation » est désactivée pour Trafic Battah. Activez-la dans les paramètres de l'application pour accéder à la fonctionnalité.")
                .setPositiveButton("Paramètres", object: DialogInterface.OnClickListener{
                    override fun onClick(di: DialogInterface?, i: Int) {
                        // Builds a package URI from the activity's package name so the settings
                        // screen opens on this app's details; this path does not call the
                        // listener.
                        val intent = Intent()
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", activity!!.packageName, null)
                        intent.data = uri
                        activity!!.startActivity(intent)
                    }
                })
                .setNegativeButton("Annuler", object: DialogInterface.OnClickListener{
                    override fun onClick(di: DialogInterface?, i: Int) {
                        listener?.onDialogNegativeClick()
                    }
                })
        return builder.create()
    }
}
