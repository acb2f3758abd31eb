/*
 * Callback contract that delivers a raw string response to an implementer.
 */
package com.evrofen.sipptracker

interface IVolley {
    fun onResponse(response: String)
}
