/*
 * Hosts the three main screens and polls the server while it is open. onCreate starts two
 * 10-second timers. One checks that the session's secret key is still accepted. The other fetches
 * the latest alert, turns it into a notification message and hands it to NotifyWorker through
 * WorkManager. The maps, vehicle and account fragments are added once and then only shown or
 * hidden, with activeFragment tracking the visible one so the bottom navigation can swap them; a
 * failed key check stops the refresh timer and closes the app.
 */
package com.evrofen.sipptracker.activity

import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.snackbar.Snackbar
import com.evrofen.sipptracker.R
import com.evrofen.sipptracker.core.Sipptracker
import com.evrofen.sipptracker.fragmentMain.AccountFragment
import com.evrofen.sipptracker.fragmentMain.MapsFragment
import com.evrofen.sipptracker.fragmentMain.VehicleFragment
import com.evrofen.sipptracker.notification.NotificationTemplate
import com.evrofen.sipptracker.notification.NotifyWorker
import org.json.JSONObject
import java.util.Timer
import java.util.TimerTask

class MainActivity : AppCompatActivity() {
    /**
     * Set by the first back press and cleared by a delayed runnable 2 seconds later.
     */
    private var doubleBackToExitPressedOnce: Boolean = false
    private var mNotified = false
    private var fm: FragmentManager = supportFragmentManager
    var mapsFragment: MapsFragment = MapsFragment()
    var vehicleFragment: VehicleFragment = VehicleFragment()
    var accountFragment: AccountFragment = AccountFragment()
    /**
     * Must always name the fragment currently shown, because every switch hides it before showing
     * the next.
     */
    var activeFragment: Fragment = mapsFragment
    /**
     * Each java.util.Timer runs its tasks on its own background thread, so serverHandshake and
     * getNotificationData are called off the main thread.
     */
    val timerRefresh = Timer()
    val timerNotification = Timer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        var snackbar: Snackbar =
            Snackbar.make(findViewById<FrameLayout>(R.id.frame_layout),
                "Welcome Back, "+ Sipptracker.session_username,
                Snackbar.LENGTH_SHORT)
        snackbar.show()

        AndroidNetworking.initialize(applicationContext)
        // Both timers start at once (delay 0) and then fire every 10 000 ms, at 0 s, 10 s, 20 s
        // and so on; with fixed-rate scheduling, a late run is followed by quicker runs to catch
        // up.
        val refreshRate = 10000L
        timerRefresh.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                serverHandshake()
            }
        }, 0, refreshRate)
        timerNotification.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                getNotificationData()
            }
        }, 0, refreshRate)

        //Navigation
        val navView: BottomNavigationView = findViewById(R.id.bottom_navigation)

        // On a fresh start all three fragments are added hidden under fixed tags, and those tags
        // are how the recreated branch finds them again.
        if (savedInstanceState == null) {
            fm.beginTransaction().add(R.id.frame_layout, mapsFragment, "mapsFragment").hide(mapsFragment).commit()
            fm.beginTransaction().add(R.id.frame_layout, vehicleFragment, "vehicleFragment").hide(vehicleFragment).commit()
            fm.beginTransaction().add(R.id.frame_layout, accountFragment, "accountFragment").hide(accountFragment).commit()
        } else {
            // Recreated: the manager has restored the fragments under their tags
            mapsFragment = fm.findFragmentByTag("mapsFragment") as MapsFragment
            vehicleFragment = fm.findFragmentByTag("vehicleFragment") as VehicleFragment
            accountFragment = fm.findFragmentByTag("accountFragment") as AccountFragment
            // first throws NoSuchElementException if none of the three is visible.
            activeFragment = listOf(mapsFragment, vehicleFragment, accountFragment).first { !it.isHidden }
        }

        title = getString(R.string.title_fragment_track)
        // Runs on every onCreate, so the maps screen always comes up first. After recreation with
        // the vehicle tab open, vehicleFragment is hidden here while mapsFragment is shown. On a
        // fresh start, hide and show both target mapsFragment, and it ends up visible.
        fm.beginTransaction().hide(activeFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).show(mapsFragment).commit()
        activeFragment =  mapsFragment

        // Tapping the tab already shown does nothing; otherwise the title changes, and the current
        // fragment is hidden in the same transaction that shows the new one.
        navView.setOnNavigationItemSelectedListener(object:BottomNavigationView.OnNavigationItemSelectedListener  {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.maps -> {
                        if (activeFragment != mapsFragment) {
                            title = getString(R.string.title_fragment_track)
                            fm.beginTransaction().hide(activeFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).show(mapsFragment).commit()
                            activeFragment = mapsFragment
                        }
                    }
                    R.id.vehicle -> {
                        if (activeFragment != vehicleFragment) {
                            title = getString(R.string.title_fragment_vehicle)
                            fm.beginTransaction().hide(activeFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).show(vehicleFragment).commit()
                            activeFragment = vehicleFragment
                        }
                    }
                    R.id.account -> {
                        if (activeFragment != accountFragment) {
                            title = getString(R.string.title_fragment_account)
                            fm.beginTransaction().hide(activeFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).show(accountFragment).commit()
                            activeFragment = accountFragment
                        }
                    }
                }
                // Returning true for every id lets the bottom bar mark the tapped item as
                // selected.
                return true
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_maps, menu)

        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Called by timerNotification on each tick; every successful response enqueues one
     * NotifyWorker run.
     */
    fun getNotificationData() {
        if (!mNotified) {
            val baseUrl = Sipptracker.domain
            val apiRoute = "androidnotifications/getnotificationsdataxexun03"

            AndroidNetworking.post(baseUrl+apiRoute)
                .setTag("request_check_secretKey")
                .setPriority(Priority.LOW)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        val template = NotificationTemplate()
                        val policeNumber = response.getString("police_number")
                        val value = response.getString("value")
                        Sipptracker.notifications_title = getString(R.string.app_name)
                        // Types acc and speed pick their own templates, and any other value falls
                        // back to alertMoving. getString throws JSONException when police_number,
                        // value or type is missing, and then nothing is enqueued.
                        Sipptracker.notifications_message = when (response.getString("type")) {
                            "acc" -> template.alertAcc(policeNumber, value)
                            "speed" -> template.alertSpeed(policeNumber, value)
                            else -> template.alertMoving(policeNumber, value)
                        }
                        // The work request is built from the class alone and carries no data,
                        // which is why the title and message are placed on Sipptracker before it
                        // is queued.
                        WorkManager.getInstance(applicationContext).enqueue(OneTimeWorkRequest.from(NotifyWorker::class.java))
                    }

                    override fun onError(error: ANError) {
                        //Do Nothing
                    }
                })
        }
    }

    /**
     * Posts the session username and secret key on each tick; only a failed request has any
     * effect.
     */
    fun serverHandshake() {
        val baseUrl = Sipptracker.domain
        val apiRoute = "android/checksecretkey"

        AndroidNetworking.post(baseUrl+apiRoute)
            .addBodyParameter("username", Sipptracker.session_username)
            .addBodyParameter("secret_key", Sipptracker.session_secret_key)
            .addBodyParameter("apikey", Sipptracker.apikey)
            .setTag("request_check_secretKey")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    //Do Nothing
                }

                // Cancelling timerRefresh stops further handshakes, but timerNotification keeps
                // polling until onDestroy.
                override fun onError(anError: ANError) {
                    // An answer that outlived the activity has no window to show its dialog in
                    if (isDestroyed) return

                    //Cancel timerRefresh if Fail
                    timerRefresh.cancel()

                    // Error Handling
                    val builder = AlertDialog.Builder(this@MainActivity)
                    builder.setTitle("Connection Timeout")
                    builder.setMessage("Unable to connect to server. Please check your internet connection.")

                    // Close sends the task to the background and then ends the process with exit
                    // status -1.
                    builder.setPositiveButton("Close") { dialog, which ->
                        this@MainActivity.moveTaskToBack(true)
                        System.exit(-1)
                    }

                    // The dialog is not cancelable, so back or a tap outside cannot dismiss it,
                    // and Close is the only way out.
                    builder.setCancelable(false)
                    val dialog = builder.create()
                    dialog.show()
                }
            })
    }

    /**
     * Cancels both timers so no further tick starts after the activity goes. A cancelled Timer
     * cannot be scheduled again, and a recreated activity gets new Timer fields.
     */
    override fun onDestroy() {
        timerRefresh.cancel()
        timerNotification.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // A second press within 2 seconds of the first reaches super.onBackPressed and leaves the
        // activity; otherwise the press only arms the flag and shows a toast.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }
        this.doubleBackToExitPressedOnce = true
        Toast.makeText(this, "Tekan back lagi untuk keluar dari aplikasi", Toast.LENGTH_SHORT).show()
        // Handler() binds to the main thread's looper here, so the flag resets on the UI thread
        // after 2000 ms. For example, presses at 0 s and 1.5 s exit, while a second press at 2.5 s
        // only re-arms the flag.
        Handler().postDelayed(object: Runnable {
            override fun run() {
                doubleBackToExitPressedOnce=false
            }
        }, 2000)
    }
}
