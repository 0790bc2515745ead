/*
 * Supplies a single banner row, inflated from the update-data layout, and hands the click callback
 * to its holder. The banner shows no data, so binding does nothing and all of its behavior lives
 * in the holder.
 */
package imagina.imaginaconnect.ui.location

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import imagina.imaginaconnect.R

class LocationUpdateDataAdapter(private val onUpdateClick: () -> Unit) :
    RecyclerView.Adapter<LocationUpdateDataViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationUpdateDataViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_location_update_data, parent, false)

        return LocationUpdateDataViewHolder(view, onUpdateClick)
    }

    override fun getItemCount(): Int = 1

    override fun onBindViewHolder(holder: LocationUpdateDataViewHolder, position: Int) {
        // Nothing to bind
    }
}
