package com.calrevel.mobiledialer.ui.view.kotlin.login

import android.support.v7.app.AppCompatActivity

/**
 * The log-in screen: number and password.
 */
class Login : AppCompatActivity()
