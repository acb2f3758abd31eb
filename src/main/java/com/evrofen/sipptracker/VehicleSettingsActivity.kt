/*
 * Lets the user view and edit the police number and model of the one vehicle whose IMEI
 * Sipptracker.redir_vehicle_settings_imei holds, so that field must be set before the activity
 * starts. onCreate posts the session's username and secret key, the apikey and that IMEI to
 * getVehicleSettingsData and fills the two fields from the JSON answer. onClickSubmit posts the
 * same four values plus the fields' current text to setVehicleSettingsData. Both calls read the
 * shared session fields of Sipptracker and answer on the main thread; any failure only shows a
 * snackbar and leaves the form as it was.
 */
package com.evrofen.sipptracker

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.evrofen.sipptracker.core.Sipptracker
import org.json.JSONObject

class VehicleSettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_settings)

        val txtImei = findViewById<TextView>(R.id.txtImei)
        // The IMEI label comes from the shared field, not from the server, so it shows before the
        // answer arrives.
        txtImei.text = Sipptracker.redir_vehicle_settings_imei

        supportActionBar!!.title = "Vehicle Settings"

        AndroidNetworking.post(Sipptracker.domain + "androidvehicle/getVehicleSettingsData")
                .addBodyParameter("username", Sipptracker.session_username)
                .addBodyParameter("secret_key", Sipptracker.session_secret_key)
                .addBodyParameter("apikey", Sipptracker.apikey)
                .addBodyParameter("imei", Sipptracker.redir_vehicle_settings_imei)
                .setTag("request_get_vehiclesettingsdata")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(object: JSONObjectRequestListener{
                    override fun onError(error: ANError?) {
                        Snackbar.make(findViewById<LinearLayout>(R.id.layoutVehicleSettings),
                                "Connection Error.", Snackbar.LENGTH_SHORT).show()
                    }

                    // Reads the keys police_number and model; for alice's second vehicle these
                    // give D 5678 CD and Vario 125.
                    override fun onResponse(response: JSONObject) {
                        findViewById<TextInputEditText>(R.id.txtPoliceNumber).setText(response.getString("police_number"))
                        findViewById<TextInputEditText>(R.id.txtModel).setText(response.getString("model"))
                    }
                })
    }

    /**
     * The view argument is not read; the submit button reaches this method. The field text is read
     * at click time, so the edits made since the load are what is sent, and an empty field is sent
     * as an empty string.
     */
    fun onClickSubmit(view: View){
        AndroidNetworking.post(Sipptracker.domain + "androidvehicle/setVehicleSettingsData")
                .addBodyParameter("username", Sipptracker.session_username)
                .addBodyParameter("secret_key", Sipptracker.session_secret_key)
                .addBodyParameter("apikey", Sipptracker.apikey)
                .addBodyParameter("imei", Sipptracker.redir_vehicle_settings_imei)
                .addBodyParameter("police_number", findViewById<TextInputEditText>(R.id.txtPoliceNumber).text.toString())
                .addBodyParameter("model", findViewById<TextInputEditText>(R.id.txtModel).text.toString())
                .setTag("request_set_vehiclesettingsdata")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(object: JSONObjectRequestListener{
                    override fun onError(error: ANError?) {
                        Snackbar.make(findViewById<LinearLayout>(R.id.layoutVehicleSettings),
                                "Vehicle Update Error", Snackbar.LENGTH_SHORT).show()
                    }

                    override fun onResponse(response: JSONObject) {
                        Snackbar.make(findViewById<LinearLayout>(R.id.layoutVehicleSettings),
                                "Vehicle information successfully updated", Snackbar.LENGTH_SHORT).show()
                        // A 1 ms countdown runs finish() from onFinish on a later turn of the main
                        // looper instead of at once, after the success snackbar has been made.
                        object : CountDownTimer(1, 1) {
                            override fun onTick(millisUntilFinished: Long) {
                            }

                            override fun onFinish() {
                                finish()
                            }
                        }.start()
                    }
                })
    }
}
