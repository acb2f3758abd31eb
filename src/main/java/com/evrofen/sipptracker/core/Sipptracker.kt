/*
 * Holds values that live for the whole process and are shared between screens: the API key, server
 * paths, and session and redirect values that one screen writes and another reads.
 */
package com.evrofen.sipptracker.core

import androidx.appcompat.app.AppCompatActivity

object Sipptracker: AppCompatActivity(){
    // API parameter
    const val apikey = "YOUR_API_KEY"

    // Server address: the system property sipptracker.domain when set
    val domain: String get() = System.getProperty("sipptracker.domain", "https://203.0.113.10/track_dev/")
    /**
     * Built from domain on every read, so a changed property shows up here too.
     */
    val dir_image: String get() = domain + "protected/img/icon/"

    // Session Store
    lateinit var session_username: String
    /**
     * Both are lateinit, so reading them before a login assigns them throws.
     */
    lateinit var session_secret_key: String

    // Notifications Message
    var notifications_title: String? = null
    var notifications_message: String? = null

    // Redir Shortcut Vehicle Settings Activity
    var redir_vehicle_settings_imei: String? = null


}
