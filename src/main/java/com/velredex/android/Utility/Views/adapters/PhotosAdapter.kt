/*
 * RecyclerView adapter for a photo grid whose PhotoModel entries carry a selected flag and a
 * selection number shown as a badge. Binding loads each url with Glide as a 200x200 centre-cropped
 * image, or clears the view when the url is null. A tap first renumbers the shared list in place
 * and then hands the tapped model to the OnPhotoActionListener. The adapter never toggles selected
 * or asks for a refresh, so the listener owns those updates.
 */
package com.velredex.android.Utility.Views.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velredex.android.DataModels.PhotoModel
import com.velredex.android.R

class PhotosAdapter(
    private val items: ArrayList<PhotoModel>,
    private val onPhotoActionListener: OnPhotoActionListener
) : RecyclerView.Adapter<PhotosAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.cell_photo,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (items[position].url != null) {
            Glide.with(holder.ivPhoto.context)
                .load(items[position].url)
                .apply(RequestOptions().centerCrop())
                .thumbnail(0.5f)
                .override(200, 200)
                .into(holder.ivPhoto)
            // Example: if selections are numbered 1, 2 and 3, tapping the selected photo numbered
            // 1 lowers the others to 1 and 2. The tapped photo keeps 1, and tapping an unselected
            // photo changes nothing.
            holder.ivPhoto.setOnClickListener {
                // When a selected photo is clicked, shift down the selection numbers that follow it
                items.forEachIndexed { index, photoModel ->
                    if (items[position].selected) {
                        if (items[index].count > items[position].count) {
                            photoModel.count -= 1
                        }
                    }
                }
                onPhotoActionListener.onItemClick(items[position])
            }
        } else {
            // Clearing the request and listener stops a recycled holder from showing or acting on
            // an earlier photo.
            Glide.with(holder.ivPhoto.context).clear(holder.ivPhoto)
            holder.ivPhoto.setOnClickListener(null)
        }
        if (items[position].selected) {
            holder.count.visibility = View.VISIBLE
            holder.count.text = items[position].count.toString()
        } else {
            holder.count.text = items[position].count.toString()
            holder.count.visibility = View.GONE
        }

    }

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivPhoto: ImageView = view.findViewById<ImageView>(R.id.ivPhoto)!!
        val count: TextView = view.findViewById<TextView>(R.id.count)!!
    }

    interface OnPhotoActionListener {
        fun onItemClick(photoModel: PhotoModel)
    }


}
