/*
 * Persists the login state in a private SharedPreferences file and, on login, copies the username
 * and secret key into Sipptracker's session fields. When nothing was stored, the getters return an
 * empty string and isLogin returns false. clearSharedPreferences removes every key but leaves the
 * Sipptracker fields as they are.
 */
package com.evrofen.sipptracker

import android.content.Context
import android.content.SharedPreferences
import com.evrofen.sipptracker.core.Sipptracker

class AccountSharedPreference(val context: Context) {

    private val PREFS_NAME = "account_sipptracker"
    val sharedPref: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    public fun clearSharedPreferences(){
        val editor = sharedPref.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * apply writes to disk asynchronously, but reads through sharedPref see the new values
     * immediately.
     */
    public fun login(username : String, secretKey : String){
        val editor = sharedPref.edit()
        Sipptracker.session_username = username;
        Sipptracker.session_secret_key = secretKey;

        editor.putString("username", username)
        editor.putString("secret_key", secretKey)
        editor.putBoolean("isLogin", true)
        editor.apply()
    }

    public fun isLogin() : Boolean{
        return sharedPref.getBoolean("isLogin", false)
    }

    public fun getLoginUsername() : String{
        return sharedPref.getString("username", "")!!
    }

    public fun getSecretKey() : String{
        return sharedPref.getString("secret_key", "")!!
    }
}
