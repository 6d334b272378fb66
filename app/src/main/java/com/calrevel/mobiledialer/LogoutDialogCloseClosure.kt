/*
 * Closure that, when run, makes the success dialog it was given cancelable by the user again.
 */
package com.calrevel.mobiledialer

import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure

internal class LogoutDialogCloseClosure(private val dialog: AwesomeSuccessDialog) : Closure {
    override fun exec() {
        dialog.setCancelable(true)
    }
}
