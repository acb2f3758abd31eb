/*
 * Robolectric tests of AccountSettingsActivity against the TrackingServer that AppTest starts: the
 * form is filled from and saved to the server, a refused key leaves it hidden, and Up asks before
 * leaving. Each test first calls session() so the server accepts alice's key.
 */
package com.evrofen.sipptracker

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class AccountSettingsActivityTest : AppTest() {
    /**
     * setup() takes the activity through create, start, resume and visible, so its first request
     * has already been sent.
     */
    private fun open() = Robolectric.buildActivity(AccountSettingsActivity::class.java).setup().get()

    @Test
    fun formIsFilledFromTheServerAndSubmitStoresTheEdit() {
        session()
        val activity = open()
        val form = activity.findViewById<View>(R.id.FormAccountSettings)
        // The form turns visible only once the server's answer is shown, so the test waits on it
        // rather than asserting at once.
        waitUntil { form.visibility == View.VISIBLE }
        assertEquals("alice", activity.findViewById<TextView>(R.id.txtUsername).text.toString())
        assertEquals("Alice Hartono", activity.findViewById<TextInputEditText>(R.id.txtRealName).text.toString())
        assertEquals("081200000001", activity.findViewById<TextInputEditText>(R.id.txtPhoneNumber1).text.toString())
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.progressBarLoading).visibility)

        activity.findViewById<TextInputEditText>(R.id.txtAddressCity).setText("Bogor")
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        // The activity finishes after a successful save; the snackbar text is still read from it.
        waitUntil { activity.isFinishing }
        assertEquals("Account information successfully updated", snackbarText(activity))
        val account = server.users.getJSONObject("alice").getJSONObject("account")
        assertEquals("Bogor", account.getString("address_city"))
        // The unchanged real name confirms the save sent the whole form, not just the edited city.
        assertEquals("Alice Hartono", account.getString("real_name"))
    }

    @Test
    fun refusedKeyShowsConnectionErrorAndKeepsTheFormHidden() {
        session()
        // The server now expects another key, so the key the app holds is refused.
        server.keys["alice"] = "key of a newer login"
        val activity = open()
        waitUntil { snackbarText(activity) == "Connection Error." }
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.FormAccountSettings).visibility)
    }

    @Test
    fun upAsksCancelConfirmation() {
        session()
        val activity = open()
        activity.onSupportNavigateUp()
        assertEquals("Cancel Confirmation", dialogTitle())
        clickDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
    }
}
