package com.velredex.android.DataModels.gallery

import java.io.Serializable

/**
 * A folder of images on the device, named as the media store names it.
 */
class Bucket(var name: String, var path: String) : Serializable
