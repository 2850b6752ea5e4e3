/*
 * Handles an emitted Keys item by uploading one file to S3. It picks a bucket from the upload type
 * and builds a client from the item's credentials in the AP_SOUTHEAST_2 region. An
 * S3TransferListener then reports the result through the callback.
 */
package com.velredex.android.Activities

import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.velredex.android.DataModels.Keys
import com.velredex.android.Util.Interfaces

import io.reactivex.functions.Consumer

import java.io.File

import kotlin.jvm.internal.Ref

class S3UploadConsumer(private val activity: BaseActivity, private val type: BaseActivity.UploadType, val fileName: String, private val file: File, val callback: Interfaces.UploadInterface) : Consumer<Keys> {

    override fun accept(item: Keys?) {
        // The bucket name sits in a Ref, so this method and the listener share one holder.
        var bucket = Ref.ObjectRef<String>()
        bucket.element = ""
        when (type) {
            BaseActivity.UploadType.BANNER -> bucket.element = "lyf-new-banners"
            BaseActivity.UploadType.AVATAR -> bucket.element = "lyf-new-avatars"
            BaseActivity.UploadType.ATTACHMENT -> bucket.element = "lyf-new-attachments"
            else -> {}
        }
        // The item must be non-null, because the force unwrap throws on null.
        val s3Client = AmazonS3Client(BasicAWSCredentials(item!!.aws_key, item.aws_secret))
        s3Client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_2))
        val transferUtility = TransferUtility.builder().context(activity.applicationContext).s3Client(s3Client).build()
        transferUtility.upload(bucket.element, fileName, file).setTransferListener(S3TransferListener(this, bucket))
    }
}
