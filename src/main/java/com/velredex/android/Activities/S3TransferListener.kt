/*
 * Relays the outcome of one S3 upload started by S3UploadConsumer to that consumer's callback. A
 * completed transfer reports a URL and the file name, and an error reports failure.
 */
package com.velredex.android.Activities

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState

import kotlin.jvm.internal.Ref

class S3TransferListener(private val consumer: S3UploadConsumer, private val bucket: Ref.ObjectRef<String>) : TransferListener {

    override fun onStateChanged(id: Int, state: TransferState) {
        // Only COMPLETED triggers a report; other states are ignored. The URL joins the shared
        // bucket value, read at completion, with the consumer's file name.
        if (state == TransferState.COMPLETED) consumer.callback.uploadSuccess(String.format("https://s3-ap-southeast-2.amazonaws.com/%s/%s", bucket.element, consumer.fileName), consumer.fileName)
    }

    override fun onError(id: Int, ex: Exception?) {
        consumer.callback.uploadFailed()
    }

    override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {}
}
