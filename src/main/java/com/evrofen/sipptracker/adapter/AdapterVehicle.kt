/*
 * Shows vehicles in a RecyclerView and lets the user narrow the list by police number. The
 * constructor list is kept as itemList, and filterListResult holds what is actually shown. The
 * filter from getFilter builds a new list, and publishResults swaps it in and redraws. Counting
 * and binding read only filterListResult, so adapter positions always refer to the filtered list.
 * Tapping a row puts that row's IMEI in the shared Sipptracker object and then starts
 * VehicleSettingsActivity.
 */
package com.evrofen.sipptracker.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.widget.ANImageView
import com.evrofen.sipptracker.R
import com.evrofen.sipptracker.VehicleSettingsActivity
import com.evrofen.sipptracker.core.Sipptracker
import com.evrofen.sipptracker.model.Vehicle

class AdapterVehicle(context: Context, itemList: List<Vehicle>) : RecyclerView.Adapter<AdapterVehicle.MyViewHolder>(), Filterable {
    internal var context: Context
    internal var itemList: List<Vehicle>
    /**
     * Starts as the full list in init and is replaced only in publishResults. Every count and bind
     * reads this list, never itemList.
     */
    internal var filterListResult: List<Vehicle>

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults? {
                val charSearch = constraint.toString()
                // Runs off the main thread: the shown list changes only in publishResults
                val filterResults = FilterResults()
                // An empty query returns itemList itself, so clearing the search brings back every
                // vehicle.
                if (charSearch.isEmpty()) {
                    filterResults.values = itemList
                } else {
                    val resultList = ArrayList<Vehicle>()
                    for (row in itemList) {
                        // The match ignores case and finds the query anywhere in the number, so
                        // "ab 12" matches "AB 1234 CD".
                        if (row.policeNumber.toLowerCase().contains(charSearch.toLowerCase())) {
                            resultList.add(row)
                        }
                    }
                    filterResults.values = resultList
                }

                return filterResults
            }

            override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults?) {
                // performFiltering stores either itemList or a new ArrayList of vehicles, so the
                // cast to List<Vehicle> matches what was stored.
                filterListResult = filterResults!!.values as List<Vehicle>
                // The whole list is redrawn because the filtered set can shrink or grow in any
                // way.
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Looks up the four row views once for each inflated row, so binding a recycled row needs no
     * findViewById calls.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var animageview: ANImageView
        internal var txtvehiclepolicenumber: TextView
        internal var txtvehicleimei: TextView
        internal var txtvehiclemodel: TextView

        init {
            animageview = itemView.findViewById<ANImageView>(R.id.imgVehicleListIcon)
            txtvehiclepolicenumber = itemView.findViewById<TextView>(R.id.txtVehiclePoliceNumber)
            // The IMEI text view is looked up under the id txtLabelUsername in item_layout.
            txtvehicleimei = itemView.findViewById<TextView>(R.id.txtLabelUsername)
            txtvehiclemodel = itemView.findViewById<TextView>(R.id.txtModel)
        }
    }

    init {
        this.context = context
        this.itemList = itemList
        this.filterListResult = itemList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // gives the row the right layout params.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_layout, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return filterListResult.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.txtvehiclepolicenumber.text = filterListResult[position].policeNumber
        holder.txtvehicleimei.text = filterListResult[position].imei
        holder.txtvehiclemodel.text = filterListResult[position].model
        holder.animageview.setImageUrl(filterListResult[position].imgUrl)
        // The IMEI is copied at bind time, so the click keeps this row's value even after
        // filterListResult is replaced. The listener is set again on every bind because holders
        // are reused for other rows.
        val imei = filterListResult[position].imei
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Sipptracker.redir_vehicle_settings_imei = imei
                val ievent = Intent(context, VehicleSettingsActivity::class.java)
                // The activity is started from the application context, which is not an Activity,
                // so it needs FLAG_ACTIVITY_NEW_TASK.
                ievent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.applicationContext.startActivity(ievent)
            }
        })
    }
}
