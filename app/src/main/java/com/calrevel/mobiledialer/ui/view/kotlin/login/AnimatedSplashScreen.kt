/*
 * Runs the splash screen. It plays a zoom-in animation, then fills a progress bar over two seconds
 * and starts a ripple. After a fixed delay it sends the user to WelcomeClass if not logged in, or
 * to MainActivity if logged in. The animation listener drives the CountDownTimer, while the
 * Handler posts navigation SPLASH_TIME_OUT ms after onCreate, so the two timelines run
 * independently and the bar does not trigger leaving. The activity is kept in the companion's ctx,
 * and PrefManager is built from it.
 */
package com.calrevel.mobiledialer.ui.view.kotlin.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar

import com.dmitrymalkovich.android.ProgressFloatingActionButton
import com.calrevel.mobiledialer.MainActivity
import com.calrevel.mobiledialer.R
import com.calrevel.mobiledialer.helper.PrefManager
import com.calrevel.mobiledialer.ui.view.java.slider.WelcomeClass
import com.skyfishjy.library.RippleBackground

class AnimatedSplashScreen : AppCompatActivity() {

    /**
     * Assigned only once the zoom animation ends.
     */
    lateinit var mCountDownTimer: CountDownTimer
    /**
     * Tick counter shared by onTick and onFinish; the bar's value is derived from it.
     */
    var i: Int = 0
    lateinit var img: ImageView
    lateinit var progress_floating: ProgressFloatingActionButton
    lateinit var floating_button: FloatingActionButton
    lateinit var progress: ProgressBar

    lateinit var pref: PrefManager
    private val handler = Handler()



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.splash)
        ctx = this

        pref= PrefManager(ctx)
        // Stores true on every launch of this screen, before any navigation.
        pref.setAnimatedSplash(true)



        img = findViewById<View>(R.id.loginlogo) as ImageView
        progress_floating = findViewById<View>(R.id.progress_floating) as ProgressFloatingActionButton
        floating_button = findViewById<View>(R.id.floating_button) as FloatingActionButton
        progress = findViewById<View>(R.id.progress) as ProgressBar

        val animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.zoom_in)

        progress_floating.startAnimation(animation)
        //Creating a RippleBackground object

        val rippleBackground = findViewById<View>(R.id.content) as RippleBackground




        progress.progress = i
        animation.start()
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {





                // 2000 ms at a 100 ms interval gives about 20 ticks, though CountDownTimer may
                // skip ticks when the main thread is busy.
                mCountDownTimer = object : CountDownTimer(2000, 100) {
                    override fun onTick(millisUntilFinished: Long) {
                        i++

                        var progressValue = i * 10 / 20
                        progress.progress = progressValue
                        // The value is 7 on both tick 14 and tick 15, so startRippleAnimation can
                        // be called twice.
                        if (progressValue == 7) {
                            rippleBackground.startRippleAnimation()
                        }
                    }

                    override fun onFinish() {
                        i++

                        progress.progress = 100
                        progress.visibility = View.INVISIBLE
                    }
                }.start()


            }

            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {}
        })





        handler.postDelayed({
            // The login flag is read when the delay expires, not when the splash is created.
            if (!pref!!.isLoggedIn) {
                val i = Intent(this@AnimatedSplashScreen, WelcomeClass::class.java)
                this@AnimatedSplashScreen.startActivity(i)
            } else {
                val intent = Intent(this@AnimatedSplashScreen, MainActivity::class.java)
                this@AnimatedSplashScreen.startActivity(intent)
            }
            // Finishing removes the splash, so Back from the next screen does not return here.
            this@AnimatedSplashScreen.finish()
        }, SPLASH_TIME_OUT.toLong())
    }

    // Leaving with Back destroys the splash; the pending navigation goes with it.
    override fun onDestroy() {
        // A null token matches every callback and message this Handler holds.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        /**
         * Only the getter is synchronized, on the companion object; the private setter is used by
         * onCreate.
         */
        @get:Synchronized
        var ctx: Context? = null
            private set
        /**
         * The delay in milliseconds, converted to Long for postDelayed.
         */
        private var SPLASH_TIME_OUT = 6000
    }


}
