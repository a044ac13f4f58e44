/*
 * Extension functions on View that show a Snackbar and tie LiveData events to it. setupSnackbar
 * observes the LiveData for the owner's lifecycle and passes each unhandled string resource id to
 * showSnackbar, which resolves nothing itself and shows the given text.
 */
package inov.com.trafic.utils

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.support.design.widget.Snackbar
import android.view.View
import inov.com.trafic.data.entity.Event

/**
 * Transforms static java function Snackbar.make() to an extension function on View.
 */
fun View.showSnackbar(snackbarText: String, timeLength: Int) {

  Snackbar.make(this, snackbarText, timeLength)

      .run {

        addCallback(object : Snackbar.Callback() {



          override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {



          }



          override fun onShown(sb: Snackbar?) {



          }



        })



        show()

      }

}

fun View.setupSnackbar(lifecycleOwner: LifecycleOwner, snackbarEvent: LiveData<Event<Int>>,
                       timeLength: Int) {

  // The observer is bound to lifecycleOwner, so updates arrive only while that owner is active.
  snackbarEvent.observe(lifecycleOwner, Observer { event ->

    event?.getContentIfNotHandled()?.let {

      // The event content is a string resource id, resolved through this view's context before
      // display.
      showSnackbar(context.getString(it), timeLength)

    }

  })

}
