/*
 * Lets a web page attach an image to a form post, either picked from a content provider or taken
 * with the camera, then hands the post URL and its parts to submitCallback. pickImage and
 * captureImage store the pending URL, history flag and parts, then start an activity.
 * onActivityResult later reads that stored state to build a FilePart from the returned content.
 * The activity must forward its result and permission callbacks here, and call saveState and
 * restoreState so a pending request survives the activity being recreated.
 */
package app.page

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.webview3.JsonUtils
import okhttp3.MediaType.Companion.toMediaType
import app.menu.FilePart
import app.menu.Part
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date

class ImagePicker(
    private val activity: Activity,
    private val permissionDeniedCallback: (Int) -> Unit,
    private val submitCallback: (String, List<Part>) -> Unit
) {
    /**
     * Output URI handed to the camera app; onActivityResult needs it to read the captured photo.
     */
    private var externalUri: Uri? = null
    /**
     * Pending request set by pickImage or captureImage and used when the result arrives; a null
     * postUrl means no request is pending.
     */
    private var postUrl: String? = null
    private var postHistory = false
    private var postData: List<Part> = emptyList()

    /**
     * Opens the chosen content as a stream, works out its MIME type and file extension, appends a
     * FilePart to a copy of postData and passes the list to callback; returns true only when the
     * part was handed on.
     */
    private fun attachImage(
        externalUri: Uri?,
        intent: Intent?,
        postUrl: String,
        postData: List<Part>,
        callback: (String, List<Part>) -> Unit
    ): Boolean {
        val context: Context = activity
        var `is`: InputStream? = null
        var contentType: String? = null
        // A non-null externalUri takes precedence over the URI carried by the result intent.
        var uri: Uri? = externalUri
        if (uri == null) {
            uri = intent?.data
        }

        try {
            // A null uri makes the !! throw; the generic catch below then tries the intent's data
            // string as a file path.
            `is` = context.contentResolver.openInputStream(uri!!)
            contentType = context.contentResolver.getType(uri!!)
        } catch (e: SecurityException) {
            // A SecurityException without storage permission either reports the denial, when a
            // rationale should be shown, or asks for the permission; a later grant re-runs
            // pickImage from onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                ) {
                    permissionDeniedCallback(READ_PERMISSION_REQUEST_CODE)
                } else {
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        READ_PERMISSION_REQUEST_CODE
                    )
                }
                return false
            } else {
                contentType = "image/*"
            }
        } catch (e: Exception) {
            // Fall back to reading the intent's data string as a file path
            try {
                val data = intent?.dataString
                val file = File(data!!)
                `is` = FileInputStream(file)
            } catch (ignored: Exception) {
                // Nothing to do
            }
            contentType = "image/*"
        }

        // Without an open stream there is nothing to upload, so the callback is not called.
        if (`is` == null) return false

        // A wildcard type is narrowed from the URI's extension, e.g. a path ending in .png gives
        // image/png, while an unknown or missing extension gives null.
        if ("image/*" == contentType) {
            contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            )
        }

        val imageType = if (contentType != null) {
            contentType.toMediaType()
        } else {
            IMAGE_TYPE
        }

        var ext = imageType.subtype
        if ("*" == ext) {
            ext = "jpg"
        }

        val list = postData.toMutableList()
        // The part name is s, the current epoch milliseconds and the extension, e.g. image/png
        // yields s<millis>.png; contentType, possibly null, is passed on as it is.
        list.add(FilePart("s" + System.currentTimeMillis() + "." + ext, contentType, `is`))
        callback.invoke(postUrl, list)
        return true
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only the pick branch stores its outcome in res, so the pending fields below are cleared
        // only after a picked image was submitted.
        var res = false
        when (requestCode) {
            IMAGE_CAPTURE_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Camera results are read from the stored output URI; without it or a pending
                    // URL the result is dropped.
                    val intentExternalUri = this.externalUri ?: return
                    val postUrl = this.postUrl ?: return
                    attachImage(intentExternalUri, intent, postUrl, postData, submitCallback)
                }
            }

            IMAGE_PICK_REQUEST_CODE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val intentExternalUri = intent?.data
                    val postUrl = this.postUrl ?: return
                    res = attachImage(intentExternalUri, intent, postUrl, postData, submitCallback)
                }
            }
        }

        // Clearing the pending request keeps a later permission grant from re-running the picker.
        if (res) {
            this.postUrl = null
            this.postHistory = false
            this.postData = emptyList()
        }
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == READ_PERMISSION_REQUEST_CODE) {
            // Only the first grant result is checked, since this class requests a single
            // permission with this code.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val postUrl = this.postUrl
                if (postUrl != null) {
                    pickImage(postUrl, postData, postHistory)
                }
            } else {
                permissionDeniedCallback(READ_PERMISSION_REQUEST_CODE)
            }
        }
    }

    /**
     * Stores the request before launching so onActivityResult and saveState can see it; the picker
     * asks for openable images only.
     */
    fun pickImage(postUrl: String, postData: List<Part>, postHistory: Boolean) {
        this.postUrl = postUrl
        this.postHistory = postHistory
        this.postData = postData
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("image/*")
        activity.startActivityForResult(intent, IMAGE_PICK_REQUEST_CODE)
    }

    fun restoreState(savedInstanceState: Bundle) {
        // Each key is read only if present, since saveState writes them conditionally; missing
        // post data parses as an empty JSON object, and a null parse result becomes an empty list.
        externalUri = if (savedInstanceState.containsKey(KEY_EXTERNAL_URI)) {
            Uri.parse(savedInstanceState.getString(KEY_EXTERNAL_URI))
        } else {
            null
        }
        postUrl = savedInstanceState.getString(KEY_IMAGE_POST_URL, null)
        postHistory = savedInstanceState.getBoolean(KEY_IMAGE_POST_HISTORY, false)
        postData = savedInstanceState.getString(KEY_IMAGE_POST_DATA, "{}")
            .let { JsonUtils.parsePostData(it) } ?: emptyList()
    }

    /**
     * Writes only the values that are set; the history flag is written only alongside a URL, and
     * restoreState reads it as false otherwise.
     */
    fun saveState(outState: Bundle) {
        externalUri?.let {
            outState.putString(KEY_EXTERNAL_URI, it.toString())
        }
        postUrl?.let {
            outState.putString(KEY_IMAGE_POST_URL, it)
            outState.putBoolean(KEY_IMAGE_POST_HISTORY, postHistory)
        }
        if (postData.isNotEmpty()) {
            val json = JsonUtils.toPostJson(postData)
            outState.putString(KEY_IMAGE_POST_DATA, json)
        }
    }

    /**
     * Uploads a known URI without touching pending state; unlike attachImage it has no file-path
     * fallback, any other read failure returns silently, and the part list holds only the new
     * FilePart.
     */
    fun uploadFromUri(uri: Uri, postUrl: String) {
        val context: Context = activity
        var `is`: InputStream? = null
        var contentType: String? = null

        try {
            `is` = context.contentResolver.openInputStream(uri)
            contentType = context.contentResolver.getType(uri)
        } catch (e: SecurityException) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                ) {
                    permissionDeniedCallback(READ_PERMISSION_REQUEST_CODE)
                } else {
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        READ_PERMISSION_REQUEST_CODE
                    )
                }
                return
            } else {
                contentType = "image/*"
            }
        } catch (e: Exception) {
            return
        }

        if (`is` == null) return

        if ("image/*" == contentType) {
            contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            )
        }

        val imageType = if (contentType != null) {
            contentType.toMediaType()
        } else {
            IMAGE_TYPE
        }

        var ext = imageType.subtype
        if ("*" == ext) {
            ext = "jpg"
        }

        val list = ArrayList<Part>().apply {
            add(FilePart("s" + System.currentTimeMillis() + "." + ext, contentType, `is`))
        }
        submitCallback.invoke(postUrl, list)
    }

    /**
     * Stores the request, creates an empty JPEG file in app storage and asks a camera app to write
     * into it through a FileProvider URI; if the file cannot be made, no camera app is started.
     */
    fun captureImage(postUrl: String, postData: List<Part>, postHistory: Boolean) {
        val activity = this.activity
        this.postUrl = postUrl
        this.postHistory = postHistory
        this.postData = postData

        var photoFile: File? = null
        try {
            photoFile = createImageFile(activity)
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        if (photoFile == null) {
            return
        }

        // The authority is the package name plus .fileprovider, which has to match a FileProvider
        // declared by the app.
        externalUri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", photoFile)

        val pictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, externalUri)
        activity.startActivityForResult(pictureIntent, IMAGE_CAPTURE_REQUEST_CODE)
    }

    private companion object {
        /**
         * Request codes that onActivityResult and onRequestPermissionsResult route on.
         */
        const val IMAGE_CAPTURE_REQUEST_CODE = 666
        const val IMAGE_PICK_REQUEST_CODE = 668
        const val READ_PERMISSION_REQUEST_CODE = 671

        const val KEY_EXTERNAL_URI = "me.jdoe.galaxy.external_uri"
        const val KEY_IMAGE_POST_URL = "me.jdoe.galaxy.image_post_url"
        const val KEY_IMAGE_POST_HISTORY = "me.jdoe.galaxy.image_post_history"
        const val KEY_IMAGE_POST_DATA = "me.jdoe.galaxy.image_post_data"

        /**
         * Fallback type whose subtype * makes the extension default to jpg.
         */
        val IMAGE_TYPE: okhttp3.MediaType = "image/*".toMediaType()

        @Throws(IOException::class)
        fun createImageFile(activity: Activity): File? {
            // The name is JPEG_, a yyyyMMdd_HHmmss timestamp and an underscore; createTempFile
            // adds digits to keep it unique, then .jpg.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val imageFileName = "JPEG_" + timeStamp + "_"
            // Returns null when app external storage is unavailable, which captureImage treats as
            // failure.
            val storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return null
            return File.createTempFile(imageFileName, ".jpg", storageDir)
        }
    }
}
