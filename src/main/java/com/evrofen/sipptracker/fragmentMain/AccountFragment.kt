/*
 * Builds the account screen. It shows the stored session username, opens account settings, and
 * runs a logout that the user must confirm. Choosing "Yes" loads the server's android/logout page
 * in a WebView inside the layout. The saved account preferences are cleared only when that page
 * reports full progress. Then LoginActivity opens and the hosting activity closes, so the local
 * session ends only after the server page has loaded.
 */
package com.evrofen.sipptracker.fragmentMain

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.evrofen.sipptracker.AccountSettingsActivity
import com.evrofen.sipptracker.AccountSharedPreference
import com.evrofen.sipptracker.R
import com.evrofen.sipptracker.activity.LoginActivity
import com.evrofen.sipptracker.core.Sipptracker

class AccountFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_account, container, false)

        val txtUsername = view.findViewById<TextView>(R.id.txtAccUsername)

        // Session Store
        txtUsername.setText(Sipptracker.session_username)

        /**
         * BTN ACCOUNT SETTINGS
         */
        val mBtnAccountSettings = view.findViewById<MaterialButton>(R.id.btnAccountSettings)
        mBtnAccountSettings.setOnClickListener {
            // requireContext runs at click time, when the fragment is attached to its activity.
            startActivity(Intent(requireContext(), AccountSettingsActivity::class.java))
        }

        /**
         * BTN LOGOUT
         */
        val mWebViewLogout = view.findViewById<WebView>(R.id.WebViewLogout)
        val mBtnLogout = view.findViewById<MaterialButton>(R.id.btnLogout)
        mBtnLogout.setOnClickListener {
            // Created when the button is tapped and captured by the progress callback, which
            // clears the preferences later.
            val sipptracker = AccountSharedPreference(requireContext())

            // Alert Dialog
            val builder = AlertDialog.Builder(requireContext())

            //set title for alert dialog
            builder.setTitle("Logout Confirmation")

            //set message for alert dialog
            builder.setMessage("Do you want to logout?")

            //performing positive action
            builder.setPositiveButton("Yes", DialogInterface.OnClickListener {
                    dialogInterface, which ->

                // Load url logout android
                mWebViewLogout.setWebChromeClient(object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView?, newProgress: Int) {
                        super.onProgressChanged(view, newProgress)
                        // Progress runs from 0 to 100, and 100 means the logout page has finished
                        // loading.
                        if (newProgress == 100) {
                            // Only the first full load leads to the login screen
                            mWebViewLogout.setWebChromeClient(null)

                            // Clear data account on Shared Preference
                            sipptracker.clearSharedPreferences()

                            // Go back to login page
                            var intent = Intent(requireContext(), LoginActivity::class.java)
                            // CLEAR_TOP reuses a LoginActivity already in the task and removes the
                            // activities above it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(intent)
                            // The safe call skips finish if the fragment is no longer attached.
                            // Finishing keeps Back from returning to the logged-out screen.
                            activity?.finish()
                        }
                    }
                })
                // domain ends with a slash, so the path is appended directly.
                val url: String = Sipptracker.domain + "android/logout"
                mWebViewLogout.loadUrl(url)

                val webSettings: WebSettings = mWebViewLogout.getSettings()
                // JavaScript is turned on for the logout page, while pages loaded from file URLs
                // may not reach other files or origins.
                webSettings.setJavaScriptEnabled(true)
                webSettings.setAllowFileAccessFromFileURLs(false)
                webSettings.setAllowUniversalAccessFromFileURLs(false)
                // A plain WebViewClient keeps the page's navigations and redirects inside this
                // WebView instead of handing them to a browser app.
                mWebViewLogout.setWebViewClient(WebViewClient())

            })

            //performing cancel action
            builder.setNegativeButton("No", DialogInterface.OnClickListener {
                    // "No" only closes the dialog; nothing else happens.
                    dialogInterface, which ->


            })

            //create the alert dialog with the alert dialog builder instance
            val alertDialog = builder.create()

            //show the alert dialog when the button is clicked
            alertDialog.show()
        }

        return view
    }

}
