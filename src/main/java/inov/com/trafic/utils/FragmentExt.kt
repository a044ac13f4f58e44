package inov.com.trafic.utils

import android.support.v4.app.Fragment
import android.view.View

/**
 * The support library's Fragment has no requireView(): the view made by onCreateView, which must
 * exist when this is called.
 */
fun Fragment.requireView(): View = view!!
