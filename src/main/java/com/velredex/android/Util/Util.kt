package com.velredex.android.Util

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.velredex.android.DataModels.gallery.Bucket

import org.jsoup.nodes.Document

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.MessageDigest

import kotlin.math.min
import kotlin.math.roundToInt

object Util {
    private val imageExtensions = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif")
    private val videoExtensions = setOf("mp4", "m4v", "mov", "3gp", "mkv", "webm", "avi")

    /**
     * Whole pixels on this screen for a length in dp.
     */
    fun convertDpToPixel(dp: Float, context: Context): Int = (dp * context.resources.displayMetrics.density).roundToInt()

    /**
     * Copies the rest of input into output; either stream may be null, which copies nothing.
     * Neither stream is closed.
     */
    @Throws(IOException::class)
    fun copy(input: InputStream?, output: OutputStream?) {
        if (input != null && output != null) input.copyTo(output)
    }

    /**
     * The bitmap shrunk, proportions kept, so that neither side is longer than maxImageSize. One
     * that already fits is returned as it is.
     */
    fun scaleDown(realImage: Bitmap, maxImageSize: Float, filter: Boolean): Bitmap {
        val ratio = min(maxImageSize / realImage.width, maxImageSize / realImage.height)
        if (ratio >= 1f) return realImage
        return Bitmap.createScaledBitmap(realImage, (ratio * realImage.width).roundToInt(), (ratio * realImage.height).roundToInt(), filter)
    }

    /**
     * The bitmap as PNG, in Base64 on one line.
     */
    @JvmStatic
    fun base64Image(bitmap: Bitmap): String {
        val png = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)
    }

    /**
     * 1 for an image, 2 for a video, 0 for anything else, judged from a MIME type or from a URI:
     * its file extension, else the words "image"/"video" in it (as in MediaStore content URIs).
     */
    fun returnMediaType(uriOrMimeType: String): Int {
        val value = uriOrMimeType.lowercase()
        val extension = value.substringAfterLast('.', "")
        return when {
            extension in videoExtensions -> 2
            extension in imageExtensions -> 1
            value.contains("video") -> 2
            value.contains("image") -> 1
            else -> 0
        }
    }

    /**
     * The content of the page's <meta name=...> or <meta property=...> tag, null when it has none.
     */
    fun getMetaTag(document: Document, attr: String): String? {
        for (key in arrayOf("name", "property")) {
            val content = document.select("meta[$key=\"$attr\"]").attr("content")
            if (content.isNotEmpty()) return content
        }
        return null
    }

    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun openKeyboard(view: View) {
        view.requestFocus()
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * The folders holding the device's pictures, newest first, each with its newest picture's path.
     */
    fun getImageBuckets(context: Context): MutableList<Bucket> {
        val buckets = mutableListOf<Bucket>()
        val names = mutableSetOf<String>()
        val projection = arrayOf(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA)
        context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { cursor ->
            while (cursor.moveToNext()) {
                val name = cursor.getString(0) ?: continue
                if (names.add(name)) buckets.add(Bucket(name, cursor.getString(1)))
            }
        }
        return buckets
    }

    /**
     * Paths of the pictures in the named folder, newest first.
     */
    fun getImagesByBucket(context: Context, bucketName: String?): List<String> {
        val images = mutableListOf<String>()
        context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.MediaColumns.DATA),
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", arrayOf(bucketName),
                MediaStore.Images.Media.DATE_ADDED + " DESC")?.use { cursor ->
            while (cursor.moveToNext()) images.add(cursor.getString(0))
        }
        return images
    }

    /**
     * The flag emoji of a two-letter country code ("us" gives the US flag).
     */
    fun countryCodeToEmoji(countryCode: String): String =
            countryCode.uppercase().map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")

    /**
     * Logs the key hash of each signature the app is signed with, the value Facebook Login asks for.
     */
    fun printHashKey(context: Context) {
        try {
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            for (signature in info.signatures.orEmpty()) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.i("printHashKey", Base64.encodeToString(md.digest(), Base64.NO_WRAP))
            }
        } catch (e: Exception) {
            Log.e("printHashKey", "printHashKey()", e)
        }
    }
}
