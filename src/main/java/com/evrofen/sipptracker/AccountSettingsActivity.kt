/*
 * Loads the signed-in user's account details from the server into an editable form and posts the
 * edited values back. Both requests send the session username, secret key and apikey held in
 * Sipptracker, so those must be set before this screen opens. onCreate fetches the data and fills
 * the fields asynchronously. onClickSubmit reads the same six fields and closes the screen on
 * success. Navigating up asks for confirmation before leaving.
 */
package com.evrofen.sipptracker

import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.evrofen.sipptracker.core.Sipptracker
import org.json.JSONObject

class AccountSettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_settings)

        val txtUsername = findViewById<TextView>(R.id.txtUsername)
        txtUsername.text = Sipptracker.session_username

        supportActionBar!!.title = "Account Settings"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The request is asynchronous and its callbacks run after onCreate has returned, so the
        // text fields stay empty until onResponse fills them.
        AndroidNetworking.post(Sipptracker.domain + "androiduser/getAccountSettingsData")
                .addBodyParameter("username", Sipptracker.session_username)
                .addBodyParameter("secret_key", Sipptracker.session_secret_key)
                .addBodyParameter("apikey", Sipptracker.apikey)
                .setTag("request_get_accountsettingsdata")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(object: JSONObjectRequestListener{
                    // Any failure only shows a snackbar. The progress bar and form visibility stay
                    // unchanged, and nothing retries the request.
                    override fun onError(error: ANError?) {
                        Snackbar.make(findViewById<RelativeLayout>(R.id.relativelayout),
                                "Connection Error.", Snackbar.LENGTH_SHORT).show()
                    }

                    override fun onResponse(response: JSONObject) {
                        // getString throws JSONException when a key is absent, so the response
                        // must carry all six keys before the form is revealed below.
                        findViewById<TextInputEditText>(R.id.txtRealName).setText(response.getString("real_name"))
                        findViewById<TextInputEditText>(R.id.txtAddressCity).setText(response.getString("address_city"))
                        findViewById<TextInputEditText>(R.id.txtAddressFull).setText(response.getString("address_full"))
                        findViewById<TextInputEditText>(R.id.txtEmail).setText(response.getString("email"))
                        findViewById<TextInputEditText>(R.id.txtPhoneNumber1).setText(response.getString("phone_number1"))
                        findViewById<TextInputEditText>(R.id.txtPhoneNumber2).setText(response.getString("phone_number2"))

                        // The form is revealed only after every field has been filled, so the user
                        // never edits a partly loaded form.
                        val constraintForm = findViewById<ConstraintLayout>(R.id.FormAccountSettings)
                        constraintForm.setVisibility(View.VISIBLE)
                        val progressBar = findViewById<ProgressBar>(R.id.progressBarLoading)
                        progressBar.setVisibility(View.INVISIBLE)
                    }
                })
    }

    fun onClickSubmit(view: View){
        // Field text is read at click time and sent as is, with empty strings for blank fields;
        // nothing is validated before posting.
        AndroidNetworking.post(Sipptracker.domain + "androiduser/setAccountSettingsData")
                .addBodyParameter("username", Sipptracker.session_username)
                .addBodyParameter("secret_key", Sipptracker.session_secret_key)
                .addBodyParameter("apikey", Sipptracker.apikey)
                .addBodyParameter("real_name", findViewById<TextInputEditText>(R.id.txtRealName).text.toString())
                .addBodyParameter("email", findViewById<TextInputEditText>(R.id.txtEmail).text.toString())
                .addBodyParameter("address_city", findViewById<TextInputEditText>(R.id.txtAddressCity).text.toString())
                .addBodyParameter("address_full", findViewById<TextInputEditText>(R.id.txtAddressFull).text.toString())
                .addBodyParameter("phone_number1", findViewById<TextInputEditText>(R.id.txtPhoneNumber1).text.toString())
                .addBodyParameter("phone_number2", findViewById<TextInputEditText>(R.id.txtPhoneNumber2).text.toString())
                .setTag("request_set_accountsettingsdata")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(object: JSONObjectRequestListener{
                    // On failure the activity stays open with the user's edits still in the
                    // fields.
                    override fun onError(error: ANError?) {
                        Snackbar.make(findViewById<RelativeLayout>(R.id.relativelayout),
                                "Account Update Error", Snackbar.LENGTH_SHORT).show()
                    }

                    override fun onResponse(response: JSONObject) {
                        Snackbar.make(findViewById<RelativeLayout>(R.id.relativelayout),
                                "Account information successfully updated", Snackbar.LENGTH_SHORT).show()
                        // A one-millisecond timer defers finish() to a later callback instead of
                        // calling it directly inside onResponse, right after the success snackbar
                        // is requested.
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

    /**
     * Shows the discard dialog without waiting for an answer and returns the base class result at
     * once. Only pressing Ok leaves the screen, through onBackPressed, while Cancel just dismisses
     * the dialog.
     */
    override fun onSupportNavigateUp(): Boolean {
        val dialogBuilder = AlertDialog.Builder(this@AccountSettingsActivity)
        dialogBuilder.setTitle("Cancel Confirmation")
        dialogBuilder.setMessage("All unsaved changes will be discarded")
        dialogBuilder.setPositiveButton("Ok", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {
                onBackPressed()
            }
        })
        dialogBuilder.setNegativeButton("Cancel", object : DialogInterface.OnClickListener {
            override fun onClick(dialog: DialogInterface?, which: Int) {}
        })
        val dialog = dialogBuilder.create()
        dialog.show()

        return super.onSupportNavigateUp()
    }
}
