/*
 * Click listener that dismisses the Snackbar it was built with, whichever view is clicked.
 */
package com.calrevel.mobiledialer

import android.support.design.widget.Snackbar
import android.view.View

internal class SnackbarDismissListener(private val snackbar: Snackbar) : View.OnClickListener {
    override fun onClick(v: View?) {
        snackbar.dismiss()
    }
}
