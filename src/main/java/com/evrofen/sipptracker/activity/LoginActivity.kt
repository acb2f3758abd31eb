/*
 * Signs a user in against the server and hands over to MainActivity. onCreate sets up the shared
 * AndroidNetworking client. When AccountSharedPreference reports a saved login, onCreate skips the
 * form entirely. Otherwise btnLoginClicked posts the typed credentials with the API key. On a true
 * result it stores the username and secret key the server returns, starts MainActivity and
 * finishes itself, so back never returns here.
 */
package com.evrofen.sipptracker.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.material.textfield.TextInputEditText
import com.evrofen.sipptracker.AccountSharedPreference
import com.evrofen.sipptracker.IVolley
import com.evrofen.sipptracker.R
import com.evrofen.sipptracker.core.Sipptracker
import com.wajahatkarim3.easyvalidation.core.collection_ktx.nonEmptyList
import okhttp3.OkHttpClient
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class LoginActivity : AppCompatActivity(), IVolley {
    /**
     * IVolley callback that shows whatever text it is given as a short toast.
     */
    override fun onResponse(response: String) {
        Toast.makeText(this, response, Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Every AndroidNetworking request made after initialize uses this client, so a connect,
        // read or write that stalls for 10 seconds ends in onError.
        val okHttpClient = OkHttpClient().newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()

        AndroidNetworking.initialize(applicationContext, okHttpClient)

        // Restore a saved login
        val sipptracker = AccountSharedPreference(this@LoginActivity)
        // The stored name and key go back through login before MainActivity opens, and finish
        // removes this screen from the back stack.
        if (sipptracker.isLogin()) {
            sipptracker.login(sipptracker.getLoginUsername(), sipptracker.getSecretKey())
            startActivity(Intent(this@LoginActivity, MainActivity::class.java))
            finish()
        }
    }

    fun btnLoginClicked(view: View) {
        val username: String = findViewById<TextInputEditText>(R.id.txtUsername).text.toString()
        val password: String = findViewById<TextInputEditText>(R.id.txtPassword).text.toString()

        // validation empty field
        val isValidUsername = nonEmptyList(findViewById<TextInputEditText>(R.id.txtUsername)) { field, error ->
            field.error = "Please Enter Username"
        }
        // Both checks run now and mark empty fields with an error, but the request below is built
        // either way; their results are only consulted inside onResponse.
        val isValidPassword = nonEmptyList(findViewById<TextInputEditText>(R.id.txtPassword)) { field, error ->
            field.error = "Please Enter Password"
        }

        val baseUrl = Sipptracker.domain
        val apiRoute = "android/apilogin"
        AndroidNetworking.post(baseUrl+apiRoute)
            .addBodyParameter("username", username)
            .addBodyParameter("password", password)
            .addBodyParameter("apikey", Sipptracker.apikey)
            .setTag("request_login")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    // With either field empty the server's answer is ignored, and the user sees
                    // only the field errors already set.
                    if (isValidUsername && isValidPassword) {
                        // getBoolean throws JSONException if the response has no result key.
                        val result = response.getBoolean("result")
                        if (result) {
                            val sipptracker = AccountSharedPreference(this@LoginActivity)
                            // The name and key that get persisted come from the response, not from
                            // the typed fields.
                            val usernamePersistent = response.getString("username")
                            val keyPersistent = response.getString("secret_key")
                            sipptracker.login(usernamePersistent, keyPersistent)

                            val intent = Intent(this@LoginActivity, MainActivity::class.java)
                            startActivity(intent)

                            finish()
                        } else {
                            Toast.makeText(applicationContext, "Invalid Username/Password",
                                Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                // Any network failure or timeout lands here; Close only dismisses the dialog and
                // leaves the form ready for another try.
                override fun onError(anError: ANError) {
                    // Error Handling
                    val builder = AlertDialog.Builder(this@LoginActivity)
                    builder.setTitle("Connection Error")
                    builder.setMessage("An error occured during login. Please try again later or check your " +
                            "internet settings.")

                    builder.setPositiveButton("Close") { dialog, which ->
                        //Do Nothing
                    }
                    val dialog = builder.create()
                    dialog.show()
                }
            })
    }
}
