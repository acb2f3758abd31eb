/*
 * Shows the server's tracking page for the logged-in user in a WebView, passing the session's
 * username and secret key as query parameters of the maps URL; JavaScript is on and file URLs may
 * not reach other files or origins.
 */
package com.evrofen.sipptracker.fragmentMain

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.evrofen.sipptracker.R
import com.evrofen.sipptracker.core.Sipptracker

class MapsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_maps, container, false)

        val mWebViewMaps = view.findViewById<WebView>(R.id.WebViewMaps)
        val webSettings: WebSettings = mWebViewMaps.getSettings()
        webSettings.setJavaScriptEnabled(true)
        webSettings.setAllowFileAccessFromFileURLs(false)
        webSettings.setAllowUniversalAccessFromFileURLs(false)
        // With a WebViewClient set, links the page opens load in this WebView rather than in
        // another app.
        mWebViewMaps.setWebViewClient(WebViewClient())

        // Tracking page of the session's vehicles
        val url: String = Sipptracker.domain + "android/maps" +
                "?username=" + Uri.encode(Sipptracker.session_username) +
                "&secret_key=" + Uri.encode(Sipptracker.session_secret_key)
        // Uri.encode escapes both values, so alice with key-alice gives
        // android/maps?username=alice&secret_key=key-alice after the domain.
        mWebViewMaps.loadUrl(url)

        return view
    }

}
