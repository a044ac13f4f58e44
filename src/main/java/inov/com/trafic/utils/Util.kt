/*
 * Shared helpers for the traffic-queue screens, all held in a companion object so callers use them
 * as Util.name() without an instance. They cover the current time, fixed help texts for two sites,
 * minute differences, keyboard hiding, regex checks on mail and time input, date wording, queue
 * colour names mapped to labels and colour resources, and checks on the network and the GPS
 * provider. Each helper stands alone: none keeps state between calls, and only the constants and
 * EMAIL_PATTERN are shared.
 */
package inov.com.trafic.utils

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import inov.com.trafic.R
import inov.com.trafic.data.entity.InformationMatter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

class Util {

  companion object {
    const val MYPREFERENCES = "FILAATTENTEPREFRENCES"
    const val VALEUR_APPUI = "Durée estimée d'attente"
    var EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})\$"
      private set
    const val BASE_URL = "http://www.queue-service.example/preprod/public/index.php/api/"



fun currentDate(): Date {
  val cal = Calendar.getInstance()
  return cal.time
}

/**
 * Builds a new list on each call with help entries 0 to 3, tagged "AJIM" in the last field; only
 * entry 1 differs from the JORF list, giving that side's landmark distances.
 */
fun getInfoAjim():List<InformationMatter>{
  var arrayListInfoMatter=ArrayList<InformationMatter>()
  arrayListInfoMatter.add(InformationMatter(0,"Nombre de voiture","Vous pouvez estimer le nombre de voiture en attente ou la longueur de la file d'attente.\nSi l'un est renseigné, l'autre sera mis à jour automatiquement.\nNe pas oublier de prendre en compte les bus prioritaires (pour simplifier le calcul, vous pouvez considérer un bus ,égale a peu près 3 voitures,égale a peu près 15m)","AJIM"))
  arrayListInfoMatter.add(InformationMatter(1,"Longueur de la file d'attente","Quelques repères du coté AJIM :\nDistance par rapport au guichet battah :\nMalga : 500 m\nLa poste AJIM : 700 m\nRonpoint AJIM : 1200 m\n\nPositionnez vous par rapport un repère pour estimer la longueur de la file d'attente.\n\nExemple :\nSi vous êtes après 100 m du café malga, alors vous êtes à 500+100=600 m du guichet battah.","AJIM"))
  arrayListInfoMatter.add(InformationMatter(2,"Nombre Battah","Assurez vous bien du nombre de bac en service car c'est déterminant pour le calcul du temps d'attente.","AJIM"))
  arrayListInfoMatter.add(InformationMatter(3,"Temps d'attente","Le système vous calcule une estimation du temps d'attente. Si vous n’êtes pas d'accord ou que vous voyez d'autres éléments qui peuvent l'affecter, corriger ce temps d'attente manuellement en respectant le format xx h xx mn.","AJIM"))

  return arrayListInfoMatter
}

fun getInfoJorf():List<InformationMatter>{
  var arrayListInfoMatter=ArrayList<InformationMatter>()
  arrayListInfoMatter.add(InformationMatter(0,"Nombre de voiture","Vous pouvez estimer le nombre de voiture en attente ou la longueur de la file d'attente.\nSi l'un est renseigné, l'autre sera mis à jour automatiquement.\nNe pas oublier de prendre en compte les bus prioritaires (pour simplifier le calcul, vous pouvez considérer un bus ,égale a peu près 3 voitures,égale a peu près 15m)","JORF"))
  arrayListInfoMatter.add(InformationMatter(1,"Longueur de la file d'attente","Quelques repères du coté JORF :\nDistance par rapport au guichet battah :\nMosquée : 400 m\nEcole (au niveau du drapeau ) : 600 m\n\nPositionnez vous par rapport un repère pour estimer la longueur de la file d'attente.\n\nExemple :\nSi vous êtes avant 50 m de la mosquée, alors vous êtes à 400-50=350 m du guichet battah.","JORF"))
  arrayListInfoMatter.add(InformationMatter(2,"Nombre Battah","Assurez vous bien du nombre de bac en service car c'est déterminant pour le calcul du temps d'attente.","JORF"))
  arrayListInfoMatter.add(InformationMatter(3,"Temps d'attente","Le système vous calcule une estimation du temps d'attente. Si vous n’êtes pas d'accord ou que vous voyez d'autres éléments qui peuvent l'affecter, corriger ce temps d'attente manuellement en respectant le format xx h xx mn.","JORF"))

  return arrayListInfoMatter
}

 /**
  * Gives the absolute gap between now and the epoch-millisecond time, so past and future times
  * both come out positive.
  */
 fun getTimeDistanceInMinutes(time: Long): Int {
    val timeDistance = currentDate().time - time
    // Long division truncates before rounding, so rounding never changes the result: 150000 ms
    // gives 150 s, then 2 min.
    return Math.round((Math.abs(timeDistance) / 1000 / 60).toFloat())
}

 fun hideKeyBoard(ctx: FragmentActivity?){
  val imm: InputMethodManager = ctx?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
  // Uses the focused view's window token, or a fresh View when nothing has focus.
  imm.hideSoftInputFromWindow((ctx.getCurrentFocus() ?: View(ctx)).getWindowToken(), 0);

}

fun validateMail(email: String): Boolean {

  val pattern: Pattern = Pattern.compile(EMAIL_PATTERN)
  // strips spaces and control characters at both ends
  val matcher = pattern.matcher(email.trim { it <= ' ' })
  return matcher.matches()
}

  /**
   * Same trimmed whole-string check as validateMail but with a caller-given regex, compiled anew
   * on each call; the parameter is shadowed by the compiled Pattern.
   */
  fun formatTime(content: String,pattern:String): Boolean {
    val pattern: Pattern = Pattern.compile(pattern)
    val matcher = pattern.matcher(content.trim { it <= ' ' })
    return matcher.matches()
  }

/**
 * Builds French wording from a Date: day 5 gives "le 5 " then the month name from SimpleDateFormat
 * in the default locale, then the year.
 */
fun convertStringToDate(dateUpdate: Date): String {
  val cal = Calendar.getInstance()
  cal.time = dateUpdate

  val monthDate = SimpleDateFormat("MMMM")
  val month_name = monthDate.format(cal.time)
  val year = cal.get(Calendar.YEAR)

  return "le ${cal.get(Calendar.DAY_OF_MONTH)} $month_name $year"
}



/**
 * Sets the French label for the colour names Vert, Jaune, Rouge and Noire; any other value leaves
 * the TextView text unchanged.
 */
fun showStatus(color: String, textStatus: TextView) {
  when (color) {
    "Vert" -> textStatus.setText("Rapide")
    "Jaune" -> textStatus.setText("Un peu d'attente")
    "Rouge" -> textStatus.setText("Beaucoup d'attente")
    "Noire" -> textStatus.setText("Fermé")
  }
}

/**
 * Same mapping as the TextView overload but returned as text; an unknown colour leaves status
 * null, and toString() on null gives "null".
 */
fun showStatus(color: String): String {
  var status: String? = null
  when (color) {
    "Vert" -> status = "Rapide"

    "Jaune" -> status = "Un peu d'attente"
    "Rouge" -> status = "Beaucoup d'attente"
    "Noire" -> status = "Fermé"

  }
  return status.toString()

}

fun isConnectToNetwork(context: Context): Boolean {
  val networkInfo = getNetworkInfo(context)
  // No active network makes getNetworkInfo return null, which reads as not connected.
  return (networkInfo != null && networkInfo.isConnected)
}

fun getNetworkInfo(context: Context): NetworkInfo? {
  val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
  return cm.getActiveNetworkInfo()
}

fun setColorArrowBack(context: Context): Drawable {
  val arrowColor = context.resources.getDrawable(R.drawable.abc_ic_ab_back_material)

  // SRC_ATOP paints white only where the arrow is drawn, so its shape and transparency stay.
  arrowColor.setColorFilter(context.resources.getColor(R.color.colorWhite), PorterDuff.Mode.SRC_ATOP)
  return arrowColor
}

/**
 * Maps the same colour names to colour resource ids; -1 marks an unknown name, so callers must
 * check it before resolving.
 */
fun showCodeColor(color: String): Int {
  return when (color) {

    "Vert" -> R.color.colorGreen
    "Jaune" -> R.color.colorYellew
    "Rouge" -> R.color.colorRed
    "Noire" -> R.color.colorBlack
    else -> -1

  }
}

fun splitGpsCordiante(gps: String): List<String> {
  // Splits on every comma with no trimming: "36.8, 10.1" gives "36.8" and " 10.1".
  return gps.split(",")

}

/**
 * Checks only the GPS provider, so network-based location being on still returns false.
 */
fun GPSStatus(context: Context): Boolean {
  val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
  return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
}


}

}
