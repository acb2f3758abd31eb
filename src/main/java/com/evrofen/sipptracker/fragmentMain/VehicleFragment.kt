/*
 * Shows a searchable list of the user's vehicles. The view inflates a layout with a search bar
 * whose text changes feed the adapter's filter. Once the activity exists, the fragment sets up the
 * list and posts a request for the vehicle list. The response fills the shared dataList and only
 * then creates the adapter. This means filtering does nothing until the first response has
 * arrived.
 */
package com.evrofen.sipptracker.fragmentMain

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.mancj.materialsearchbar.MaterialSearchBar
import com.evrofen.sipptracker.R
import com.evrofen.sipptracker.adapter.AdapterVehicle
import com.evrofen.sipptracker.core.Sipptracker
import com.evrofen.sipptracker.model.Vehicle

import io.reactivex.disposables.CompositeDisposable

import org.json.JSONArray
import org.json.JSONObject

class VehicleFragment : Fragment() {
    lateinit var adapterVehicle: AdapterVehicle
    lateinit var searchView: SearchView
    var compositeDisposable = CompositeDisposable()
    var dataList = mutableListOf<Vehicle>()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        var v = inflater.inflate(R.layout.fragment_vehicle, container, false)
        var mSearchBar = v.findViewById<MaterialSearchBar>(R.id.searchbar)

        //text searchbar real time listener
        mSearchBar.addTextChangeListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // The isInitialized guard skips filtering while no response has arrived yet. Text
                // typed in that window is not re-applied when the adapter is created later.
                if (::adapterVehicle.isInitialized) adapterVehicle.filter.filter(s)
            }

            override fun afterTextChanged(editable: Editable) {
            }
        })
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val lRecycleView = requireView().findViewById<RecyclerView>(R.id.listViewVehicleList)
        // The layout manager is attached before the fetch, so the list can lay out rows as soon as
        // the adapter is set.
        lRecycleView.setLayoutManager(LinearLayoutManager(requireContext()))
        fetchDataVehicleList()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Returning true marks the search item as handled here, so the superclass never sees it.
        if (id == R.id.app_bar_search) {
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun fetchDataVehicleList() {
        // Clearing first stops a repeated fetch from appending to an earlier result, because
        // onResponse only adds to this list.
        if (dataList.isNotEmpty()) {
            dataList.clear()
        }
        // Sends session username, secret key and API key as form fields and expects a JSON array
        // back. A non-array body ends up in onError.
        AndroidNetworking.post(Sipptracker.domain + "androidvehicle/getvehiclelist")
                .addBodyParameter("username", Sipptracker.session_username)
                .addBodyParameter("secret_key", Sipptracker.session_secret_key)
                .addBodyParameter("apikey", Sipptracker.apikey)
                .setTag("request_getvehiclelist")
                .setPriority(Priority.LOW)
                .build().getAsJSONArray(object : JSONArrayRequestListener {
                    override fun onResponse(response: JSONArray) {
                        val len = response.length()
                        for (x in 0 until len) {
                            val jsonObject: JSONObject = response.getJSONObject(x)
                            // Each element must carry imei, police_number, model and icon; a
                            // missing key makes getString throw. The icon name is appended to
                            // dir_image, so "car.png" becomes dir_image followed by "car.png".
                            dataList.add(Vehicle(
                                jsonObject.getString("imei"),
                                jsonObject.getString("police_number"),
                                jsonObject.getString("model"),
                                Sipptracker.dir_image + jsonObject.getString("icon")
                            ))
                        }
                        // A fragment that has left the screen has no list to show it in.
                        if (view == null) return
                        // A new adapter is built on every response, and it wraps this same
                        // dataList.
                        adapterVehicle = AdapterVehicle(requireContext(), dataList)
                        var lRecycleView = requireView().findViewById<RecyclerView>(R.id.listViewVehicleList)
                        lRecycleView.setAdapter(adapterVehicle)
                    }

                    override fun onError(anError: ANError) {
                        // Skipping the toast once the view is gone avoids calling requireContext
                        // on a fragment that may be detached.
                        if (view == null) return
                        Toast.makeText(requireContext(), anError.toString(), Toast.LENGTH_SHORT).show()
                    }
                })
    }
}
