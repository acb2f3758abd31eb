package com.evrofen.sipptracker.core

import androidx.appcompat.app.AppCompatActivity

object Sipptracker: AppCompatActivity(){
    // API parameter
    const val apikey = "YOUR_API_KEY"

    const val domain = "http://203.0.113.10/track_dev/"
    const val dir_image = "http://203.0.113.10/track_dev/protected/img/icon/"

    // Session Store
    lateinit var session_username: String
    lateinit var session_secret_key: String

    // Notifications Message
    var notifications_title: String? = null
    var notifications_message: String? = null

    // Redir Shortcut Vehicle Settings Activity
    var redir_vehicle_settings_imei: String? = null


}
