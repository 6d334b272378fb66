/*
 * Tracks whether the app is in the foreground by watching activity lifecycle callbacks, and also
 * holds a lazily built Volley request queue and Google Analytics tracker for the process. A pause
 * sets a flag and schedules doJob after CHECK_DELAY. A resume within that window cancels the
 * check, so moving between activities does not count as leaving the app. Foreground and background
 * changes are pushed to registered Listener objects. onCreate must run first: it stores the static
 * instance read by the get overloads and sets sAnalytics, which getDefaultTracker needs.
 */
package com.calrevel.mobiledialer

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication
import android.text.TextUtils
import android.util.Log
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.calrevel.mobiledialer.api.GlobalClass
import java.util.concurrent.CopyOnWriteArrayList

class CrashApplicationClass : MultiDexApplication(), Application.ActivityLifecycleCallbacks {

    /**
     * Milliseconds between a pause and the background check; a resume inside this window keeps the
     * app counted as foreground.
     */
    val CHECK_DELAY: Long = 500

    lateinit var sAnalytics: GoogleAnalytics
    private var sTracker: Tracker? = null

    lateinit var mInstance: CrashApplicationClass

    internal lateinit var activitynew: Activity

    val TAG: String = this.javaClass.simpleName
    private var requestQueue: RequestQueue? = null
    /**
     * Starts false with paused true, so the first resume is treated as coming from background and
     * fires onBecameForeground.
     */
    private var foreground = false
    private var paused = true

    private var handler = Handler()
    private var check: Runnable? = null

    /**
     * Copy-on-write list, so a listener can add or remove listeners while forEach walks a
     * snapshot.
     */
    private val listeners = CopyOnWriteArrayList<Listener>()


    interface Listener {
        fun onBecameForeground()
        fun onBecameBackground()
    }

    val gc = GlobalClass.getInstance()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun <T> addToRequestQueue(request: Request<T>) {
        // Tagging with TAG lets cancelPendingRequests(TAG) cancel every request added through this
        // overload.
        request.tag = TAG
        getRequestQueue()?.add(request)
    }

    fun <T> addToRequestQueue(request: Request<T>, tag: String) {
        // An empty tag falls back to TAG.
        request.tag = if (TextUtils.isEmpty(tag)) TAG else tag
        getRequestQueue()?.add(request)
    }

    fun cancelPendingRequests(tag: Any) {
        if (getRequestQueue()!= null) {
            getRequestQueue()!!.cancelAll(tag)

        }
    }

    // Reports the app as backgrounded when no activity was resumed since the last pause.
    fun doJob() {
        if (foreground && paused) {
            foreground = false
            Log.e(TAG, "went background")
            // A listener that throws is logged and skipped, and the rest still get notified.
            listeners.forEach { l ->
                try {
                    l.onBecameBackground()
                    println("Next Activity::::: Foreground:: Background.")

                } catch (exc: Exception) {
                    Log.e(TAG, "Listener threw exception!", exc)
                }
            }
        } else {
            Log.e(TAG, "still foreground")
        }
        // Reposts itself, so the check repeats every CHECK_DELAY until a resume or the next pause
        // removes it.
        handler.postDelayed(check, CHECK_DELAY)
    }

    fun get(): CrashApplicationClass {
        if (instance == null)
            throw IllegalStateException("Foreground is not initialised - invoke at least once with parameterised init/get")
        return instance as CrashApplicationClass
    }

    fun get(application: Application): CrashApplicationClass {
        return if (instance == null) {
            init(application)
            instance as CrashApplicationClass
        } else
            instance as CrashApplicationClass
    }

    /**
     * Unlike get(), this overload and the Application one call init instead of throwing when no
     * instance is stored; this one throws only when the context's application context is not an
     * Application.
     */
    fun get(ctx: Context): CrashApplicationClass {
        return if (instance == null) {
            (ctx.applicationContext as? Application)?.let {
                init(it)
            }
                ?: throw IllegalStateException("Foreground is not initialised and cannot obtain the Application object")
            instance as CrashApplicationClass
        } else
            instance as CrashApplicationClass
    }

    @Synchronized
    fun getDefaultTracker(): Tracker? {
        // Built once from R.xml.global_tracker and reused; sAnalytics is lateinit, so calling this
        // before onCreate throws.
        if (sTracker == null) {
            sTracker = sAnalytics.newTracker(R.xml.global_tracker)
        }
        return sTracker
    }

    @Synchronized
    fun getInstance(): CrashApplicationClass {
        return mInstance
    }

    fun getRequestQueue(): RequestQueue? {
        // Created on first use with the application context and kept for the process.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(applicationContext)
        }
        return requestQueue
    }

    val isBackground: Boolean
        get() = !foreground

    val isForeground: Boolean
        get() = foreground

    /**
     * Only acts when no instance is stored: it creates one and registers it for the given
     * application's activity callbacks; otherwise it returns the stored one.
     */
    fun init(application: Application): CrashApplicationClass {
        if (instance == null) {
            instance = CrashApplicationClass()
            application.registerActivityLifecycleCallbacks(instance)
        }
        return instance as CrashApplicationClass
    }

    override fun onActivityCreated(activity: Activity?, bundle: Bundle?) {
        Log.e(TAG, "went foreground activity 1---" + activity)
        activitynew = activity!!
    }

    override fun onActivityDestroyed(activity: Activity?) {
        Log.e(TAG, "went Destroyed activity 4---" + activity)
    }

    override fun onActivityPaused(activity: Activity?) {
        paused = true

        // Any pending check is dropped and replaced by a fresh runnable, run after CHECK_DELAY.
        if (check != null)
            handler.removeCallbacks(check)

        check = Runnable { doJob() }
        handler.postDelayed(check, CHECK_DELAY)
    }

    override fun onActivityResumed(activity: Activity?) {
        paused = false
        // Example: activity A pauses and B resumes 200 ms later; foreground is still true, so
        // wasBackground is false and no listener fires, while removeCallbacks drops the pending
        // doJob.
        val wasBackground = !foreground
        foreground = true

        if (check != null)
            handler.removeCallbacks(check)

        if (wasBackground) {
            Log.e(TAG, "went foreground")
            listeners.forEach { l ->
                try {
                    l.onBecameForeground()
                    println("Next Activity::::: Foreground:: Background.")

                } catch (exc: Exception) {
                    Log.e(TAG, "Listener threw exception!", exc)
                }
            }
        } else {
            Log.e(TAG, "still foreground")
            println("Next Activity::::: Foreground:: Foreground.")

        }

    }

    override fun onActivitySaveInstanceState(activity: Activity?, bundle: Bundle?) {
        Log.e(TAG, "went foreground activity 3---" + activity)
        activitynew = activity!!
    }

    override fun onActivityStarted(activity: Activity?) {
        Log.e(TAG, "went foreground activity 2---" + activity)
        activitynew = activity!!
    }

    override fun onActivityStopped(activity: Activity?) {
    }

    override fun onCreate() {
        MultiDex.install(this)
        super.onCreate()
        // Storing the instance here lets get() succeed and keeps init from creating another;
        // registering this object lets its lifecycle methods drive the foreground tracking.
        instance = this
        mInstance = this
        registerActivityLifecycleCallbacks(this)
        sAnalytics = GoogleAnalytics.getInstance(this)

    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    companion object {
        /**
         * The getter is synchronized and the setter private, so only this class assigns the shared
         * instance; it stays null until onCreate or init sets it.
         */
        @get:Synchronized
        var instance: CrashApplicationClass? = null
            private set

        /**
         * Java sees this as currentInstance; it returns null rather than throwing before an
         * instance exists.
         */
        @JvmName("currentInstance")
        fun getInstance(): CrashApplicationClass? = instance

        val TAG = CrashApplicationClass::class.java.simpleName
    }

}
