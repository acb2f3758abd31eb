/*
 * Tests LoginActivity as the launcher starts it. The form is shown; a right password stores the
 * login in AccountSharedPreference and the session and opens MainActivity; a wrong or empty one
 * opens nothing; an unreachable server shows a dialog; and a stored login skips the form. opened()
 * reads which activity LoginActivity started, if any.
 */
package com.evrofen.sipptracker

import android.os.Looper
import android.view.View
import com.evrofen.sipptracker.activity.LoginActivity
import com.evrofen.sipptracker.activity.MainActivity
import com.evrofen.sipptracker.core.Sipptracker
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginActivityTest : AppTest() {
    private fun launch(): LoginActivity {
        // The launcher intent for the app's package; the !! fails the test when the manifest
        // declares none.
        val launcher = RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage("com.evrofen.sipptracker")!!
        return Robolectric.buildActivity(LoginActivity::class.java, launcher).setup().get()
    }

    private fun LoginActivity.logIn(username: String, password: String) {
        findViewById<TextInputEditText>(R.id.txtUsername).setText(username)
        findViewById<TextInputEditText>(R.id.txtPassword).setText(password)
        findViewById<View>(R.id.btnLogin).performClick()
    }

    /**
     * Robolectric removes the intent it returns from its queue, and null means nothing was
     * started.
     */
    private fun LoginActivity.opened() = shadowOf(this).nextStartedActivity?.component?.className

    @Test
    fun launcherShowsTheLoginForm() {
        val activity = launch()
        assertTrue(activity.findViewById<View>(R.id.txtUsername).isShown)
        assertTrue(activity.findViewById<View>(R.id.txtPassword).isShown)
        assertTrue(activity.findViewById<View>(R.id.btnLogin).isShown)
    }

    @Test
    fun rightPasswordSavesTheLoginAndOpensMain() {
        val activity = launch()
        activity.logIn("alice", "alice123")
        waitUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, activity.opened())
        val saved = AccountSharedPreference(activity)
        assertTrue(saved.isLogin())
        // The key saved and the key in the session are both the one the server issued at this
        // login.
        assertEquals(server.keys["alice"], saved.getSecretKey())
        assertEquals(server.keys["alice"], Sipptracker.session_secret_key)
    }

    @Test
    fun wrongPasswordIsRefused() {
        val activity = launch()
        activity.logIn("alice", "alice124")
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid Username/Password", ShadowToast.getTextOfLatestToast())
        assertFalse(AccountSharedPreference(activity).isLogin())
        assertNull(activity.opened())
    }

    @Test
    fun emptyFieldGetsItsErrorAndNoLoginHappens() {
        val activity = launch()
        activity.logIn("alice", "")
        // Only the empty password field gets an error; the filled username keeps none.
        assertEquals("Please Enter Password", activity.findViewById<TextInputEditText>(R.id.txtPassword).error)
        assertNull(activity.findViewById<TextInputEditText>(R.id.txtUsername).error)
        // The pause and idle give any request time to answer, so a null toast and no opened
        // activity show that none was made.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowToast.getTextOfLatestToast())
        assertFalse(AccountSharedPreference(activity).isLogin())
        assertNull(activity.opened())
    }

    @Test
    fun unreachableServerShowsConnectionError() {
        val activity = launch()
        // Stopping the server before the click makes the login's connection fail.
        server.stop()
        activity.logIn("alice", "alice123")
        waitUntil { dialogTitle() == "Connection Error" }
        assertNull(activity.opened())
    }

    @Test
    fun savedLoginRestoresTheSessionAndOpensMain() {
        AccountSharedPreference(RuntimeEnvironment.getApplication()).login("budi", "key-budi")
        // Blanking the session fields shows that the values asserted below come from the saved
        // login.
        Sipptracker.session_username = ""
        Sipptracker.session_secret_key = ""
        val activity = launch()
        // The activity finishes during setup itself, with no waiting.
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, activity.opened())
        assertEquals("budi", Sipptracker.session_username)
        assertEquals("key-budi", Sipptracker.session_secret_key)
    }
}
