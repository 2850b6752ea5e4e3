/*
 * RecyclerView adapter that lists gallery Buckets by name and reports a tapped bucket to its
 * OnSelectDirectoryListener. The list and its entries may be null: a null list shows no rows, and
 * a null entry shows an empty name and ignores taps.
 */
package com.velredex.android.Utility.Views.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velredex.android.DataModels.gallery.Bucket
import com.velredex.android.R

class DirectoriesAdapter(
    private val items: List<Bucket?>?,
    private val onDirectorySelect: OnSelectDirectoryListener
) : RecyclerView.Adapter<DirectoriesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.cell_select_directory,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvDirectoryName.text = items?.get(position)?.name
        holder.tvDirectoryName.setOnClickListener {
            // The item is looked up by the position captured at bind time, at the moment of the
            // click.
            items?.get(position)?.let { onDirectorySelect.onItemSelect(it) }
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0
    interface OnSelectDirectoryListener {
        fun onItemSelect(bucket: Bucket)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes holder creation throw if the cell layout has no tvDirectoryName view.
         */
        val tvDirectoryName: TextView = view.findViewById<TextView>(R.id.tvDirectoryName)!!
    }

}
