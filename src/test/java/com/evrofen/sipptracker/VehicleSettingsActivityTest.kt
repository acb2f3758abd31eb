/*
 * Tests VehicleSettingsActivity against the TrackingServer: the IMEI picks alice's second vehicle,
 * whose data fills the form, and an edited model is saved on the server before the activity
 * finishes.
 */
package com.evrofen.sipptracker

import android.view.View
import android.widget.TextView
import com.evrofen.sipptracker.core.Sipptracker
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class VehicleSettingsActivityTest : AppTest() {
    @Test
    fun showsTheVehicleAndSavesAnEdit() {
        session()
        // Set before the activity is built, since its onCreate reads this field.
        Sipptracker.redir_vehicle_settings_imei = "861001000000002"
        val activity = Robolectric.buildActivity(VehicleSettingsActivity::class.java).setup().get()
        val model = activity.findViewById<TextInputEditText>(R.id.txtModel)
        waitUntil { model.text.toString() == "Vario 125" }
        assertEquals("861001000000002", activity.findViewById<TextView>(R.id.txtImei).text.toString())
        assertEquals("D 5678 CD", activity.findViewById<TextInputEditText>(R.id.txtPoliceNumber).text.toString())

        model.setText("PCX 160")
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil { activity.isFinishing }
        assertEquals("Vehicle information successfully updated", snackbarText(activity))
        assertEquals("PCX 160", server.vehicles.getJSONObject(1).getString("model"))
        // Index 1 of the server's vehicles is this IMEI; only the model changed.
        assertEquals("D 5678 CD", server.vehicles.getJSONObject(1).getString("police_number"))
    }
}
