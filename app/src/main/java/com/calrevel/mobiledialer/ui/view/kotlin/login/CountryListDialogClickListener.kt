package com.calrevel.mobiledialer.ui.view.kotlin.login

import android.content.DialogInterface

class CountryListDialogClickListener internal constructor() : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
    }

}
