/*
 * Callback interface that receives a selected gallery Bucket.
 */
package com.velredex.android.Utility.Views.interfaces

import com.velredex.android.DataModels.gallery.Bucket

interface DirectoriesActionListener {

    fun onDirectorySelected(bucket: Bucket)

}
