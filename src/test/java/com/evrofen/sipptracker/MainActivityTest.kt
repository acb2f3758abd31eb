/*
 * Tests MainActivity's three tabs, Track, Vehicle and Account, each a fragment of which exactly
 * one is visible. It also covers the refresh and notification timers, the vehicle search, logout
 * and the speed alert notification. Activities are built through startMain, or added to
 * mainActivities by hand, so AppTest cancels their timers after each test. All requests go to the
 * TrackingServer with alice's session unless a test replaces her key.
 */
package com.evrofen.sipptracker

import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evrofen.sipptracker.activity.LoginActivity
import com.evrofen.sipptracker.activity.MainActivity
import com.evrofen.sipptracker.core.Sipptracker
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mancj.materialsearchbar.MaterialSearchBar
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.TimerTask

class MainActivityTest : AppTest() {
    @Test
    fun welcomesAndSwitchesTabs() {
        session()
        val activity = startMain()
        // The welcome names the session's user.
        waitUntil { snackbarText(activity) == "Welcome Back, alice" }
        val actionBar = activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar)
        // The search item exists only once the options menu has been built, which the test waits
        // for.
        waitUntil { actionBar.menu.findItem(R.id.app_bar_search) != null }
        assertEquals("Track", activity.title)
        assertTrue(activity.mapsFragment.isVisible)

        val navigation = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        for ((item, title) in listOf(R.id.vehicle to "Vehicle", R.id.account to "Account", R.id.maps to "Track")) {
            navigation.selectedItemId = item
            waitUntil { activity.activeFragment.isVisible }
            assertEquals(title, activity.title)
            // After each switch the title follows the tab, and the other two fragments are hidden.
            assertEquals(1, listOf(activity.mapsFragment, activity.vehicleFragment, activity.accountFragment).count { it.isVisible })
        }

        // The first back press leaves the activity open; only a second one finishes it.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun refusedKeyStopsTheCheckAndShowsConnectionTimeout() {
        session()
        server.keys["alice"] = "key of a newer login"
        val activity = startMain()
        // With the key refused, the activity's check ends in a dialog titled Connection Timeout.
        waitUntil { dialogTitle() == "Connection Timeout" }
        // The vehicle list's call is refused too, and says so.
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("HTTP 403") == true }
        // A search typed after the failed fetch finds no list to narrow.
        (activity.vehicleFragment.requireView().findViewById<MaterialSearchBar>(R.id.searchbar).getChildAt(0) as EditText).setText("d")
        // The dialog cannot be dismissed by back or by touching outside it.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
        // A java.util.Timer throws IllegalStateException on schedule once cancelled, which shows
        // that timerRefresh was stopped after the failure.
        assertThrows(IllegalStateException::class.java) {
            activity.timerRefresh.schedule(object : TimerTask() { override fun run() {} }, 0)
        }
    }

    @Test
    fun recreatingKeepsOneSetOfTabsAndStopsTheOldActivitysTimers() {
        session()
        // Only create and start run, so the old activity has begun its work but is never resumed
        // before recreate.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create().start()
        val old = controller.get().also { mainActivities += it }
        // The old vehicle tab's list arrives after that tab has gone.
        val activity = controller.recreate().resume().visible().get().also { mainActivities += it }
        // Recreating cancels the old activity's refresh timer, so scheduling on it throws.
        assertThrows(IllegalStateException::class.java) {
            old.timerRefresh.schedule(object : TimerTask() { override fun run() {} }, 0)
        }
        // Three fragments after recreate means the restored tabs were reused, not joined by a
        // second set.
        assertEquals(3, activity.supportFragmentManager.fragments.size)
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.vehicle
        val list = activity.vehicleFragment.requireView().findViewById<RecyclerView>(R.id.listViewVehicleList)
        // alice owns two vehicles, so the list shows two rows.
        waitUntil { list.childCount == 2 }
        // Of all fragments, only the vehicle tab is visible.
        assertEquals(listOf(activity.vehicleFragment), activity.supportFragmentManager.fragments.filter { it.isVisible })
    }

    @Test
    fun trackTabLoadsTheSessionsTrackingPage() {
        session()
        // The maps fragment's root view is itself the WebView.
        val webView = startMain().mapsFragment.requireView() as WebView
        val url = shadowOf(webView).lastLoadedUrl
        assertEquals(server.url + "android/maps?username=alice&secret_key=key-alice", url)
        // Fetching the same URL directly checks the server's page: it shows D 1234 AB but not L
        // 4321 EF.
        val page = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.string()
        assertTrue(page, page.contains("D 1234 AB") && !page.contains("L 4321 EF"))
    }

    @Test
    fun vehicleListShowsOwnVehiclesNarrowsBySearchAndOpensSettings() {
        session()
        val activity = startMain()
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.vehicle
        val view = activity.vehicleFragment.requireView()
        val list = view.findViewById<RecyclerView>(R.id.listViewVehicleList)
        // The wait also requires the second row's icon to have a drawable, not just the row to
        // exist.
        waitUntil { list.childCount == 2 && list.getChildAt(1).findViewById<ImageView>(R.id.imgVehicleListIcon).drawable != null }
        val row = list.getChildAt(1)
        assertEquals("D 5678 CD", row.findViewById<TextView>(R.id.txtVehiclePoliceNumber).text.toString())
        // txtLabelUsername shows the vehicle's IMEI.
        assertEquals("861001000000002", row.findViewById<TextView>(R.id.txtLabelUsername).text.toString())
        assertEquals("Vario 125", row.findViewById<TextView>(R.id.txtModel).text.toString())

        (view.findViewById<MaterialSearchBar>(R.id.searchbar).getChildAt(0) as EditText).setText("d 12")
        // Typing d 12 narrows the two rows to one, both in the adapter and on screen; clicking it
        // stores that row's IMEI for VehicleSettingsActivity.
        waitUntil { list.adapter!!.itemCount == 1 && list.childCount == 1 }
        list.getChildAt(0).performClick()
        assertEquals("861001000000001", Sipptracker.redir_vehicle_settings_imei)
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(VehicleSettingsActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun accountTabShowsTheUserAndOpensAccountSettings() {
        session()
        val activity = startMain()
        val view = activity.accountFragment.requireView()
        // The account tab shows the session's username.
        assertEquals("alice", view.findViewById<TextView>(R.id.txtAccUsername).text.toString())
        view.findViewById<View>(R.id.btnAccountSettings).performClick()
        assertEquals(AccountSettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutAsksThenClearsTheLoginOnceThePageHasLoaded() {
        session()
        val saved = AccountSharedPreference(RuntimeEnvironment.getApplication())
        // A stored login lets the test see logout clear it.
        saved.login("alice", "key-alice")
        val activity = startMain()
        val view = activity.accountFragment.requireView()
        view.findViewById<View>(R.id.btnLogout).performClick()
        assertEquals("Logout Confirmation", dialogTitle())
        // Cancelling keeps the stored login.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(saved.isLogin())

        view.findViewById<View>(R.id.btnLogout).performClick()
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        val webView = view.findViewById<WebView>(R.id.WebViewLogout)
        // Confirming loads the server's logout page in the tab's WebView but keeps the stored
        // login until the page reports full progress.
        assertEquals(server.url + "android/logout", shadowOf(webView).lastLoadedUrl)
        assertTrue(saved.isLogin())
        // Calling the chrome client with progress 100 plays the page finishing its load, which
        // clears the login, finishes the activity and opens LoginActivity.
        shadowOf(webView).webChromeClient?.onProgressChanged(webView, 100)
        assertFalse(saved.isLogin())
        assertTrue(activity.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // A reload reports full progress again: the login screen opens once.
        shadowOf(webView).webChromeClient?.onProgressChanged(webView, 100)
        // The earlier read removed the first start from the queue, so null here means the second
        // 100 opened nothing.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun pendingAlertIsPostedOnChannelCtx() {
        session()
        startMain()
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // The notification timer posts the alert without any user action, so the test waits for
        // it.
        waitUntil { shadowOf(manager).allNotifications.isNotEmpty() }
        val notification = shadowOf(manager).allNotifications.single()
        // The notification is posted on channel ctx, which exists in NotificationManager.
        assertEquals("ctx", notification.channelId)
        assertNotNull(manager.getNotificationChannel("ctx"))
        assertEquals("Sipptracker", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Your vehicle: D 1234 AB has reached the speed limit: 95 km/h",
            notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The server's alerts list holds two entries after this single notification.
        assertEquals(2, server.alerts.length())
    }
}
