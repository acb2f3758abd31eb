/*
 * Gives each Robolectric test a running TrackingServer, whose url the system property
 * sipptracker.domain carries, and a freshly started WorkManager. After the test it stops both,
 * first cancelling the timers of every MainActivity listed in mainActivities. session() makes the
 * server and the app's session fields agree on a key, and waitUntil, dialogTitle,
 * clickDialogButton and snackbarText read results that arrive asynchronously.
 */
package com.evrofen.sipptracker

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.evrofen.sipptracker.activity.MainActivity
import com.evrofen.sipptracker.core.Sipptracker
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import trackingserver.TrackingServer
import java.time.Duration

/** Runs each test against a fresh tracking server stand-in, to which the app's server setting points. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: TrackingServer
    /**
     * Any MainActivity a test builds without startMain must be added here, or its two timers keep
     * running after the server stops.
     */
    val mainActivities = mutableListOf<MainActivity>()

    @Before
    fun startServer() {
        server = TrackingServer().start()
        System.setProperty("sipptracker.domain", server.url)
        // As Android does at the application's start: the manifest's initializer starts WorkManager.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.evrofen.sipptracker.androidx-startup")
    }

    @After
    fun stopServer() {
        mainActivities.forEach { it.timerRefresh.cancel(); it.timerNotification.cancel() }
        server.stop()
        // WorkManager and its initializer keep this application in statics: let the next test's start anew.
        for ((type, field) in listOf(WorkManagerImpl::class.java to "sDelegatedInstance",
                WorkManagerImpl::class.java to "sDefaultInstance", AppInitializer::class.java to "sInstance")) {
            // Each field is static, so set(null, null) writes null with no instance.
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
    }

    /** A session that the server accepts, as a login leaves it. */
    fun session(username: String = "alice") {
        // For alice both sides hold key-alice, so requests made with the session are accepted.
        server.keys[username] = "key-$username"
        Sipptracker.session_username = username
        Sipptracker.session_secret_key = "key-$username"
    }

    fun startMain(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { mainActivities += it }

    /** Runs the main looper until [done] holds: the server's answers arrive on OkHttp's threads. */
    fun waitUntil(done: () -> Boolean) {
        // Each of the 1000 rounds moves the main looper's clock 10 ms, running what OkHttp
        // callbacks posted, then sleeps 10 ms of real time. Waiting therefore ends in failure
        // after roughly 10 s of sleeping plus the idling.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /**
     * Null when no dialog has been shown or it has no title view.
     */
    fun dialogTitle(): String? =
        ShadowDialog.getLatestDialog()?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()

    fun clickDialogButton(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        // Idling runs what the click's handler posted before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Null when the activity shows no snackbar.
     */
    fun snackbarText(activity: Activity): String? =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
}
