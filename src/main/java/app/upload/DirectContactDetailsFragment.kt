/*
 * Shows one customer request about a book order and lets the seller answer it with text, local
 * images and one pending video. The request and book arrive as JSON arguments, parsed in onCreate,
 * and onViewCreated fills the texts and the horizontal media strip. Photos from camera or gallery
 * go through UCrop to cropIntentLauncher, and savePhoto writes them as numbered JPEGs under
 * filesDir/<sellerId>. Videos are stored under filesDir/videos/<sellerId> and listed as JSON in
 * the default SharedPreferences key "videos/<sellerId>". refreshMedia rebuilds mediaFiles and
 * videoFile from disk and preferences for MediaAdapter, so it runs after every change. sendAnswer
 * posts the text and Base64 images through Retrofit and, on success, deletes the order's images
 * and preferences.
 */
package app.upload

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.format.Formatter
import android.util.Base64
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.AnswerFormBinding
import app.ui.BookFileFilter
import app.ui.MultiActionClickListener2
import app.binding.ItemMediaFileBinding
import app.util.MenuUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.yalantis.ucrop.UCrop
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.Book
import de.lordenor.buchfreund.model.seller.UserRequest
import de.lordenor.buchfreund.model.seller.UserRequestProductImages
import de.lordenor.buchfreund.model.seller.UserRequestResponse
import de.lordenor.buchfreund.sellermenu.DirectContactsFragment
import de.lordenor.buchfreund.sellermenu.SellerMenuActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bundle keys under which onSaveInstanceState stores the paths of a capture still in progress,
 * read back in onViewStateRestored.
 */
const val TAG_SAVE_INSTANCE_STATE_PHOTO_PATH = "photoPath"
const val TAG_SAVE_INSTANCE_STATE_VIDEO_PATH = "videoPath"
/**
 * Argument keys written by create and read in onCreate; both values are JSON strings for Gson.
 */
const val TAG_USER_REQUEST_JSON = "userRequestJson"
const val TAG_BOOK_JSON = "bookJson"

class DirectContactDetailsFragment : Fragment() {

    /**
     * Parses userRequest.insertDate in onViewCreated; the trailing 'Z' takes a numeric zone offset
     * such as +0100 after the seconds.
     */
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())

    /**
     * Assigned only in onCreate from the arguments; without them, any later read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userRequest: UserRequest

    lateinit var book: Book

    /**
     * Absolute path of the newest file from createImageFile. It is cleared when the camera is
     * cancelled and kept across recreation through the saved-state bundle.
     */
    @JvmField var photoPath: String? = null
    /**
     * Set by createVideoFile and cleared by the video camera result, whatever the outcome.
     */
    var videoPath: String? = null
    /**
     * This order's pending video from the preferences list, rebuilt by refreshMedia and cleared by
     * removeVideo. MediaAdapter shows it as the tile after the images.
     */
    var videoFile: File? = null

    /**
     * This order's local images, sorted by path. With order 12345, "12345.jpg" sorts before
     * "12345_2.jpg" because '.' precedes '_', and "12345_10.jpg" would sort before "12345_2.jpg".
     */
    @JvmField var mediaFiles: Array<File> = arrayOf()

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window, so refreshMedia and the click handlers need a live view.
     */
    var _binding: AnswerFormBinding? = null
    val binding get() = _binding!!

    /**
     * Registered at construction because registerForActivityResult must be called before the
     * fragment is created. The same callback class serves cropIntentLauncher, with 1 instead of 0.
     */
    @JvmField val photoPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), PermissionAndCropCallback(this, 0))

    /**
     * Opens the video camera once the permission is granted; a denial only shows the generic error
     * toast.
     */
    @JvmField val videoPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            launchVideoCamera()
        } else {
            Toast.makeText(requireContext(), R.string.error, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The camera writes into the file from createImageFile, and it is then cropped in place. On
     * cancel the path is cleared.
     */
    val cameraPhotoLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        photoPath?.let {
            // When photoPath is null, for example because nothing was created before the result,
            // the result is ignored.
            if (success) {
                val uri = Uri.fromFile(File(it))
                startCrop(uri, uri)
            } else {
                photoPath = null
            }
        }
    }

    /**
     * GetContent yields null on cancel, so nothing happens then. createImageFile also points
     * photoPath at the crop's output file.
     */
    @JvmField val galleryPhotoLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let {
            startCrop(it, Uri.fromFile(createImageFile()))
        }
    }

    /**
     * Only a finished capture is kept. videoPath is cleared whatever the outcome, so a later
     * restore does not wait for the same capture again.
     */
    val cameraVideoLauncher =
        registerForActivityResult(ActivityResultContracts.CaptureVideo()) { success ->
            videoPath?.let {
                // showUploadDialog reads the first list entry for this order, which is the one
                // just saved as long as no earlier entry exists. The adapter disables the video
                // choices while videoFile is set.
                if (success) {
                    saveVideo(it)
                    showUploadDialog()
                }
            }
            videoPath = null
        }

    /**
     * Copies the picked content into filesDir/videos/<sellerId>, records it like a camera capture
     * and then offers the upload.
     */
    @JvmField val galleryVideoLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let {
            val videosDir = File(context?.filesDir, "videos/" + PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("sellerId", null))
            val regex = "[^A-Za-z0-9 _]".toRegex()

            if (!videosDir.exists()) {
                videosDir.mkdirs()
            }

            // Keeps the last path segment, stripped of everything but letters, digits, spaces and
            // underscores; a path ending in "video:42" becomes "video42", stored as "video42.mp4".
            // Picking the same item again overwrites that file.
            val videoFilename = it.path?.split('/')?.last()?.replace(regex, "")
            val destFile = File(videosDir, "$videoFilename.mp4")
            val source = context?.contentResolver?.openInputStream(it)
            val destination = destFile.outputStream()

            // use closes both streams after copyTo, also when the copy throws.
            source?.use { input ->
                destination.use { output ->
                    input.copyTo(output)
                }
            }

            saveVideo(destFile.absolutePath)
            showUploadDialog()
        }
    }

    val cropIntentLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), PermissionAndCropCallback(this, 1))

    /**
     * Rebuilds userRequest and book from the arguments on every creation, so in-memory changes to
     * them are not kept across recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            val gson = Gson()
            userRequest = gson.fromJson(it.getString(TAG_USER_REQUEST_JSON), UserRequest::class.java)
            book = gson.fromJson(it.getString(TAG_BOOK_JSON), Book::class.java)
        }
    }

    /**
     * Binds the views by hand instead of through a generated bind call. Views are checked in a
     * fixed order, and the first missing one aborts with its resource name.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_seller_direct_contact_details, container, false)
        val buttonSend: Button? = view.findViewById(R.id.button_send_answer)
        val buttonShowArticle: Button? = view.findViewById(R.id.button_show_article)
        val editTextResponse: EditText? = view.findViewById(R.id.editText_answer)
        val recyclerViewMedia: RecyclerView? = view.findViewById(R.id.recyclerView_media)
        val textViewArticle: TextView? = view.findViewById(R.id.textView_article)
        val textViewCustomerQuestion: TextView? = view.findViewById(R.id.textView_customer_question)
        val textViewRequestDate: TextView? = view.findViewById(R.id.textView_date_of_request)
        val textViewMediaWanted: TextView? = view.findViewById(R.id.textView_media_wanted)

        // First required view that is missing from the layout, if any
        val missingId = when {
            buttonSend == null -> R.id.button_send_answer
            buttonShowArticle == null -> R.id.button_show_article
            editTextResponse == null -> R.id.editText_answer
            recyclerViewMedia == null -> R.id.recyclerView_media
            textViewArticle == null -> R.id.textView_article
            // The label views are only checked for presence; they are not kept in the binding.
            view.findViewById<TextView?>(R.id.textView_article_text) == null -> R.id.textView_article_text
            textViewCustomerQuestion == null -> R.id.textView_customer_question
            view.findViewById<TextView?>(R.id.textView_customer_question_text) == null ->
                R.id.textView_customer_question_text
            textViewRequestDate == null -> R.id.textView_date_of_request
            view.findViewById<TextView?>(R.id.textView_date_of_request_text) == null ->
                R.id.textView_date_of_request_text
            view.findViewById<TextView?>(R.id.textView_media_text) == null -> R.id.textView_media_text
            textViewMediaWanted == null -> R.id.textView_media_wanted
            view.findViewById<TextView?>(R.id.textView_media_wanted_text) == null -> R.id.textView_media_wanted_text
            view.findViewById<TextView?>(R.id.textView_your_answer_text) == null -> R.id.textView_your_answer_text
            else -> null
        }
        if (missingId != null) {
            // getResourceName gives the "package:id/name" form, which names the missing view in
            // the crash message.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }

        // The layout's root must be a ScrollView, or this cast throws ClassCastException. The !!
        // operators cannot fail after the check above.
        _binding = AnswerFormBinding(
            view as ScrollView, buttonSend!!, buttonShowArticle!!, editTextResponse!!, recyclerViewMedia!!,
            textViewArticle!!, textViewCustomerQuestion!!, textViewRequestDate!!, textViewMediaWanted!!
        )

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references after the view is gone; the fragment instance may outlive its
        // view on the back stack.
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the paths so that a launcher result delivered after recreation still finds its
        // file.
        outState.putString(TAG_SAVE_INSTANCE_STATE_PHOTO_PATH, photoPath)
        outState.putString(TAG_SAVE_INSTANCE_STATE_VIDEO_PATH, videoPath)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.buttonSendAnswer.setOnClickListener {
            // Checks for an empty answer and missing requested images before sending.
            ActionClickListener(this, 0).onClick(it)
        }

        binding.buttonShowArticle.setOnClickListener {
            MultiActionClickListener2(this, 7).onClick(it)
        }

        binding.textViewArticle.text = book.title
        // parse throws ParseException when insertDate does not fit dateFormat. A parsed date is
        // shown in the device's date-time style.
        dateFormat.parse(userRequest.insertDate)?.let {
            binding.textViewDateOfRequest.text = DateFormat.getDateTimeInstance().format(it)
        }
        binding.textViewCustomerQuestion.text = userRequest.userRequestMessage

        val mediaWantedText = StringBuilder()
        // The flags are nullable Booleans, so null counts as not requested. With an image
        // requested and the message "cover", the text is the media header, a newline, then the
        // image line followed by " (cover)".
        if (userRequest.userRequestImage == true || userRequest.userRequestVideo == true) {
            mediaWantedText.append(getString(R.string.user_request_media))
            if (userRequest.userRequestImage == true) {
                mediaWantedText.append("\n")
                mediaWantedText.append(getString(R.string.user_request_image))
                if (!userRequest.userRequestImageMessage.isNullOrEmpty()) {
                    mediaWantedText.append(" (${userRequest.userRequestImageMessage})")
                }
            }
            if (userRequest.userRequestVideo == true) {
                mediaWantedText.append("\n")
                mediaWantedText.append(getString(R.string.user_request_video))
            }
        } else {
            mediaWantedText.append(getString(R.string.user_request_no_media))
        }
        binding.textViewMediaWanted.text = mediaWantedText

        // A non-empty sellerMessage marks the request as answered. isClickable on the RecyclerView
        // does not stop item clicks, which is why MediaViewHolder.onClick checks sellerMessage
        // itself.
        if (!userRequest.sellerMessage.isNullOrEmpty()) {
            binding.editTextAnswer.setText(userRequest.sellerMessage)
            // Disable editing text, media list and sending button
            binding.editTextAnswer.isEnabled = false
            binding.recyclerViewMedia.isClickable = false
            binding.buttonSendAnswer.isEnabled = false
        }

        // Runs before the adapter is attached, so its notifyDataSetChanged is skipped through the
        // null adapter. The new adapter reads the filled fields on its first layout.
        refreshMedia()

        val mediaAdapter = MediaAdapter()
        val recyclerViewMedia = binding.recyclerViewMedia
        recyclerViewMedia.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        recyclerViewMedia.adapter = mediaAdapter
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        // A pending photo waits for the camera's or the crop's result, which act on the restored
        // path. A pending video waits for the camera's result, which records it only when the
        // capture finished.
        savedInstanceState?.getString(TAG_SAVE_INSTANCE_STATE_PHOTO_PATH)?.let {
            // Each path is overwritten only when the bundle holds one, so a value already set in
            // this instance stays otherwise.
            photoPath = it
        }
        savedInstanceState?.getString(TAG_SAVE_INSTANCE_STATE_VIDEO_PATH)?.let {
            videoPath = it
        }
        super.onViewStateRestored(savedInstanceState)
    }

    /**
     * Turns the EXIF orientation into degrees for MenuUtils.scaleBitmap. It then tries the sizes
     * from largest to smallest, compressing each to JPEG at quality 75, and keeps the first result
     * that fits the limit.
     */
    fun savePhoto(bitmap: Bitmap, exifInterface: ExifInterface) {
        val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        val rotation = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }

        val outStream = ByteArrayOutputStream()
        // For example, if 1920 yields 700 kB and 1600 yields 480 kB, the 1600 version is kept. If
        // even 640 exceeds the limit, imageData ends null and no file is written.
        val dimensions = arrayOf(1920, 1600, 1400, 1280, 1152, 1024, 800, 768, 640)
        var imageData: ByteArray? = null
        for (dimension in dimensions) {
            val scaledBitmap = MenuUtils.scaleBitmap(bitmap, dimension, rotation)
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, outStream)
            imageData = outStream.toByteArray()
            Log.d(
                TAG, "Bitmap size: ${scaledBitmap.width}x${scaledBitmap.height} (${imageData.size} " +
                        "bytes/${Formatter.formatFileSize(context, imageData.size.toLong())})"
            )
            // Image size should not be larger than 500 kiB
            if (imageData.size <= 500 * 1024) {
                break
            }
            // The reset keeps the next attempt's bytes from being appended to this one's.
            imageData = null
            outStream.reset()
            // A scaled copy is recycled, but the caller's bitmap is left usable when scaleBitmap
            // returned it unchanged.
            if (scaledBitmap != bitmap) {
                scaledBitmap.recycle()
            }
        }
        outStream.close()

        imageData?.let { data ->
            val sellerId = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("sellerId", null)!!
            val imgDir = File(requireContext().filesDir, sellerId)

            if (!imgDir.exists()) {
                imgDir.mkdir()
            }

            // Numbering starts after the images the shop already has. With cntImage 2 and order
            // 12345, the first try is counter 3, "12345_3.jpg", moving to "12345_4.jpg" if that
            // exists. With cntImage 0 the first name is "12345.jpg".
            var counter = book.cntImage ?: 0
            var imageFile: File? = null

            while (imageFile == null) {
                counter++
                val imageFilename = book.orderNumber + if (counter == 1) "" else "_$counter"
                val imgFile = File(imgDir, "$imageFilename.jpg")

                // Only use image file if it does not exist
                if (!imgFile.exists()) {
                    imageFile = imgFile
                }
            }

            // Stores the order's data before the image appears, so the uploads tab finds it with
            // the file.
            rememberOrder()
            imageFile.writeBytes(data)

            // refreshMedia touches the RecyclerView adapter, so it is posted to the UI thread.
            // When the fragment is detached, activity is null and no refresh happens.
            activity?.runOnUiThread {
                refreshMedia()
            }
        }
    }

    /**
     * createTempFile adds random digits after the prefix, so two files made in the same second
     * still get distinct names. The side effect on photoPath is what cameraPhotoLauncher and the
     * crop rely on.
     */
    @Throws(IOException::class)
    fun createImageFile(): File {
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imagesDir = File(context?.filesDir, "images")
        if (!imagesDir.exists()) {
            imagesDir.mkdir()
        }
        return File.createTempFile("IMG_${timeStamp}_", ".jpg", imagesDir)
            .apply {
                photoPath = absolutePath
            }

    }

    /**
     * Same as createImageFile, but under the seller's video folder, which the gallery copies also
     * use. It sets videoPath, which the camera result reads. !! throws without a stored sellerId.
     */
    @Throws(IOException::class)
    fun createVideoFile(): File {
        val sellerId = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("sellerId", null)!!
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val videosDir = File(context?.filesDir, "videos/$sellerId")
        if (!videosDir.exists()) {
            videosDir.mkdirs()
        }
        return File.createTempFile("MOV_${timeStamp}_", ".mp4", videosDir)
            .apply {
                videoPath = absolutePath
            }
    }

    /**
     * Int.MAX_VALUE lifts UCrop's own limit on the decoded size, and freestyle lets the seller
     * change the crop's aspect. The result arrives at cropIntentLauncher.
     */
    fun startCrop(sourceUri: Uri, destinationUri: Uri) {
        val options = UCrop.Options().apply {
            setMaxBitmapSize(Int.MAX_VALUE)
            setFreeStyleCropEnabled(true)
        }
        val intent = UCrop.of(sourceUri, destinationUri).withOptions(options).getIntent(requireContext())
        cropIntentLauncher.launch(intent)
    }

    /**
     * Deletes the file and drops the first preferences entry of this order. It then refreshes the
     * strip and the activity's upload badge.
     */
    fun removeVideo(file: File) {
        file.delete()

        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val sellerId = prefs.getString("sellerId", null)!!
        val videosJson = prefs.getString("videos/$sellerId", null) ?: "[]"
        val videosArr = JSONArray(videosJson)

        for (i in 0 until videosArr.length()) {
            val video = videosArr.optJSONObject(i)
            if (video.optString("order_number") == book.orderNumber) {
                // The break is needed, since remove shifts the later entries down and the loop
                // bound was read before. Any further entry for the same order stays.
                videosArr.remove(i)
                break
            }
        }

        prefs.edit().putString("videos/$sellerId", videosArr.toString()).apply()
        videoFile = null
        refreshMedia()
        (activity as? SellerMenuActivity)?.updateUploadsBadge()
    }

    fun launchPhotoCamera() {
        // An IOException is swallowed, and the camera is then not opened at all.
        val photoFile: File? = try {
            createImageFile()
        } catch (e: IOException) {
            null
        }
        photoFile?.let {
            // FileProvider.getUriForFile throws IllegalArgumentException unless a provider with
            // this authority covers the file's folder.
            val authority = "${requireContext().packageName}.fileprovider"
            val photoURI: Uri = FileProvider.getUriForFile(requireContext(), authority, it)
            cameraPhotoLauncher.launch(photoURI)
        }
    }

    fun launchVideoCamera() {
        // Mirrors launchPhotoCamera, giving the camera a content URI for the file from
        // createVideoFile.
        val videoFile: File? = try {
            createVideoFile()
        } catch (e: IOException) {
            null
        }
        videoFile?.let {
            val authority = "${requireContext().packageName}.fileprovider"
            val videoURI: Uri = FileProvider.getUriForFile(requireContext(), authority, it)
            cameraVideoLauncher.launch(videoURI)
        }
    }

    fun refreshMedia() {
        // Both fields are cleared first, so a missing folder (listFiles returns null) or an empty
        // list leaves no stale media.
        mediaFiles = arrayOf()
        videoFile = null

        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val sellerId = prefs.getString("sellerId", null)!!
        val sellerDir = File(requireContext().filesDir, sellerId)
        // Matches "12345.jpg" and "12345_2.jpg" of this book's order number only.
        val pattern = Pattern.compile("^(\\d+)(?:_(\\d+))?\\.jpg$")
        mediaFiles = sellerDir.listFiles(BookFileFilter(pattern, this, 1))
            ?: arrayOf()
        Arrays.sort(mediaFiles)

        val videosJson = prefs.getString("videos/$sellerId", null) ?: "[]"
        val videosArr = JSONArray(videosJson)

        // Unlike removeVideo there is no break, so the last entry for this order wins when several
        // exist.
        for (i in 0 until videosArr.length()) {
            val video = videosArr.optJSONObject(i)
            if (video.optString("order_number") == book.orderNumber) {
                val path = video.optString("path")
                videoFile = File(path)
            }
        }

        // A full rebind makes getItemCount recompute canAddImage and canAddVideo.
        binding.recyclerViewMedia.adapter?.notifyDataSetChanged()
    }

    fun sendAnswer() {
        // Shows a progress dialog, collects the images into nine slots and posts the answer
        // asynchronously. The dialog's context is reused for the result dialogs.
        val progressDialog = View.inflate(context, R.layout.dialog_progress, null)
        progressDialog.findViewById<TextView>(R.id.textView).setText(R.string.sending_answer)
        val dialog = AlertDialog.Builder(context)
            .setView(progressDialog)
            .show()
        val dataArr = Array<String?>(9) { null }
        val pattern = Pattern.compile("^(\\d+)(?:_(\\d+))?\\.jpg$")

        // "12345.jpg" fills slot 0 and "12345_3.jpg" fills slot 2, index n minus 1. A "_1" suffix
        // would also land in slot 0. Base64.DEFAULT breaks the text into lines of 76 characters.
        mediaFiles.forEach {
            val matcher = pattern.matcher(it.name)

            // The pattern is anchored at both ends, so find only succeeds on a whole-name match.
            if (matcher.find()) {
                val bytes = it.readBytes()
                val base64 = Base64.encodeToString(bytes, Base64.DEFAULT)

                if (matcher.group(2) == null) {
                    dataArr[0] = base64

                } else {
                    val imgNum = matcher.group(2)

                    if (imgNum != null) {
                        val index = imgNum.toIntOrNull()

                        if (index != null) {
                            dataArr[index - 1] = base64
                        }
                    }
                }
            }
        }

        // Slot order follows the nine constructor parameters; empty slots stay null.
        val imageReq = UserRequestProductImages (
            dataArr[0], dataArr[1], dataArr[2], dataArr[3], dataArr[4], dataArr[5], dataArr[6],
            dataArr[7], dataArr[8]
        )
        // The answer is the edit text's content at the moment of sending.
        val responseReq =
            UserRequestResponse(userRequest.id, userRequest.sellerId, userRequest.bookId,
                userRequest.dataSource, binding.editTextAnswer.text.toString(), imageReq)
        // !! throws when no API key is stored, before any request is made.
        val apiKey = PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("sellerAPIKey", null)!!

        // Retrofit on Android delivers these callbacks on the main thread, which the dialog calls
        // need.
        SellerApiClient.sellerApi.respondToUserRequest(apiKey, responseReq).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                dialog.dismiss()
                // The seller may have left this screen meanwhile; the dialog's context outlives it.
                val context = dialog.context

                if (response.isSuccessful) {
                    // Deletes the images listed when sending started; the video files and their
                    // list entries are left alone.
                    mediaFiles.forEach {
                        it.delete()
                    }

                    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                    val sellerId = prefs.getString("sellerId", null)!!
                    val editor = prefs.edit()
                    val videosJson = prefs.getString("videos/$sellerId", null) ?: "[]"
                    val videosArr = JSONArray(videosJson)
                    // Orders that still have a pending video; their title keys are spared below.
                    val orderNumbers = arrayListOf<String>()

                    for (i in 0 until videosArr.length()) {
                        val video = videosArr.optJSONObject(i)
                        orderNumbers.add(video.optString("order_number"))
                    }

                    // Removes every preference of this order ("<sellerId>/<order>/..."); other
                    // orders keep theirs for their waiting images. The only exception is its title
                    // while it still has a pending video, since saveVideo reads it.
                    for (key in prefs.all.keys) {
                        // With sellerId "s1" and order 12345, "s1/12345/count" is removed.
                        // "s1/12345/title" stays while a video of 12345 is listed, and
                        // "s1/9999/title" never matches the prefix.
                        val remove = key.startsWith("$sellerId/${book.orderNumber}/") && orderNumbers.none { key == "$sellerId/$it/title" }
                        if (remove) editor.remove(key)
                    }

                    editor.apply()

                    // parentFragmentManager throws once the fragment is detached, so these steps
                    // run only while it is still added.
                    if (isAdded) {
                        parentFragmentManager.popBackStack()
                        // The list under this screen (if it was opened from it) is reloaded from page 1.
                        val parentDirectContactsFragment = parentFragmentManager.fragments.filterIsInstance<DirectContactsFragment>().firstOrNull()
                        parentDirectContactsFragment?.page = 1
                        parentDirectContactsFragment?.loadUserRequests()
                    }

                    AlertDialog.Builder(context)
                        .setTitle(R.string.upload_successful)
                        .setPositiveButton(android.R.string.ok, null)
                        .show()

                } else {
                    Log.d(TAG, "response unsuccessful")
                    // A JSON error body's "response" field becomes the dialog text; any other body
                    // (an error page) leaves the dialog with its title alone.
                    val responseMessage = response.errorBody()?.let {
                        // string reads the body once, and malformed JSON throws inside
                        // runCatching, giving a null message. A JSON body without "response" gives
                        // an empty one.
                        runCatching { JSONObject(it.string()).optString("response") }.getOrNull()
                    }
                    AlertDialog.Builder(context)
                        .setTitle(R.string.error)
                        .setMessage(responseMessage)
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                // Called on network errors or when the call cannot be made; the dialog then shows
                // only the error title.
                Log.d(TAG, "onFailure: call.request()=[${call.request()}]", t)
                dialog.dismiss()
                AlertDialog.Builder(dialog.context)
                    .setTitle(R.string.error)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        })
    }

    fun saveVideo(path: String) {
        // rememberOrder comes first because apply updates the in-memory preferences at once, so
        // the title read below is already book.title.
        rememberOrder()
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val sellerId = prefs.getString("sellerId", null)!!
        // Caps the title at 100 characters. The description and tags keys are read as stored, and
        // are null when absent.
        val title = prefs.getString("$sellerId/${book.orderNumber}/title", null)?.take(100)
        val description = prefs.getString("$sellerId/${book.orderNumber}/video_description", null)
        val tagSet = prefs.getStringSet("$sellerId/${book.orderNumber}/video_tags", null)
        val videosJson = prefs.getString("videos/$sellerId", null) ?: "[]"
        val videosArr = JSONArray(videosJson)
        val video = JSONObject()
        video.put("path", path)
        video.put("order_number", book.orderNumber)
        // On Android, putting a null value removes the key, so showUploadDialog's optString then
        // yields an empty string.
        video.put("title", title) // This can be null
        video.put("description", description) // This can be null
        video.put("tags", JSONArray(tagSet))
        // Appended to the seller's list, which also holds the entries of other orders.
        videosArr.put(video)
        prefs.edit().putString("videos/$sellerId", videosArr.toString()).apply()
        refreshMedia()
        (activity as? SellerMenuActivity)?.updateUploadsBadge()
    }

    /**
     * Keeps what the uploads tab (UploadDetailsFragment, UploadsFragment) and the video entries read
     * of this order while its media wait: the images the shop already has ("count", after which
     * local images are numbered), its shop video and its title.
     */
    fun rememberOrder() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val order = prefs.getString("sellerId", null) + "/" + book.orderNumber
        // A null cntImage is stored as 0. Per the SharedPreferences editor contract, a null
        // youtubeId or title removes that key instead of storing a value.
        prefs.edit().putInt("$order/count", book.cntImage ?: 0).putString("$order/video", book.youtubeId)
            .putString("$order/title", book.title).apply()
    }

    fun showUploadDialog() {
        // Offers an upload of this order's first listed video with its stored title, description
        // and tags. It returns silently when none is listed.
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val sellerId = prefs.getString("sellerId", null)!!
        val videosJson = prefs.getString("videos/$sellerId", null) ?: "[]"
        val videosArr = JSONArray(videosJson)
        var uploadVideo: JSONObject? = null

        for (i in 0 until videosArr.length()) {
            val video = videosArr.optJSONObject(i)
            if (video.optString("order_number") == book.orderNumber) {
                uploadVideo = video
                break
            }
        }

        if (uploadVideo == null) {
            return
        }

        val videoPath = uploadVideo.optString("path")
        val title = uploadVideo.optString("title")
        val description = uploadVideo.optString("description")
        val tagsJson = uploadVideo.optJSONArray("tags") ?: JSONArray()
        val tags = arrayListOf<String>()

        for (i in 0 until tagsJson.length()) {
            val tag = tagsJson.optString(i)
            tags.add(tag)
        }

        // length is 0 for a missing file, so the message then shows a zero size.
        val videoFile = File(videoPath)

        // Prompt the user to upload the video or not
        AlertDialog.Builder(context)
            .setTitle(R.string.upload_video_now)
            .setMessage(getString(R.string.upload_video_message, Formatter.formatFileSize(context,
                videoFile.length())))
            .setPositiveButton(R.string.upload, StartUploadClickListener(this, sellerId, videoFile,
                title, description, tags))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * Items are the local images, then the pending video, then one add tile while anything can
     * still be added. getItemCount also sets the canAdd flags that the chooser dialog reads.
     */
    inner class MediaAdapter : RecyclerView.Adapter<MediaAdapter.MediaViewHolder>() {

        var canAddImage = false
        var canAddVideo = false

        override fun getItemCount(): Int {
            // For example, with cntImage 6, two local images and youtubeId set, canAddImage is
            // true (8 < 9), canAddVideo is false and the count is 2 + 0 + 1 = 3.
            val imageCount = book.cntImage ?: 0
            val videoCount = (if (book.youtubeId != null) 1 else 0) + (if (videoFile != null) 1 else 0)

            // Nine images in all, shop and local, matching the nine slots in sendAnswer.
            canAddImage = imageCount + mediaFiles.size < 9
            canAddVideo = videoCount == 0

            return mediaFiles.size + (if (videoFile != null) 1 else 0) + (if (canAddImage || canAddVideo) 1 else 0)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaAdapter.MediaViewHolder {
            val binding = ItemMediaFileBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            // The tile fills a grid cell elsewhere; in this horizontal strip it gets a width of its own.
            binding.root.layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128f, resources.displayMetrics).toInt()
            return MediaViewHolder(binding)
        }

        override fun onBindViewHolder(holder: MediaAdapter.MediaViewHolder, position: Int) {
            // && binds tighter than ||, so this is true for the file tiles. With two images and a
            // video, positions 0 and 1 are images, 2 is the video and 3 is the add tile.
            if (position < mediaFiles.size && videoFile == null || position <= mediaFiles.size && videoFile != null) {
                // !! below cannot fail, since the video is chosen only when it is non-null and
                // every other file position indexes mediaFiles.
                val file = if (position == mediaFiles.size && videoFile != null) videoFile else mediaFiles[position]

                holder.binding.imageViewMedia.scaleType = ImageView.ScaleType.FIT_CENTER
                holder.binding.imageViewMedia.clearColorFilter()

                when (file!!.extension) {
                    "jpg" -> {
                        Glide.with(this@DirectContactDetailsFragment).load(file)
                            .diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(holder.binding.imageViewMedia)
                    }
                    "mp4" -> {
                        // Glide draws a frame of the local video as its thumbnail.
                        Glide.with(this@DirectContactDetailsFragment).load(file).into(holder.binding.imageViewMedia)
                    }
                }

                // Holders are recycled between file tiles and the add tile, so each branch resets
                // the label, icon, margin and foreground that the other changes.
                holder.binding.buttonAction.setText(R.string.delete)
                val params = holder.binding.buttonAction.layoutParams as ConstraintLayout.LayoutParams
                params.bottomMargin = 0
                (holder.binding.buttonAction as MaterialButton).setIconResource(R.drawable.ic_delete_black_24dp)

                // View.foreground exists from API 23 onward, so older devices keep the default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.itemView.foreground = null
                }
            } else {
                holder.binding.imageViewMedia.scaleType = ImageView.ScaleType.CENTER
                holder.binding.imageViewMedia.setImageResource(R.drawable.ic_add_a_photo_black_24dp)
                holder.binding.imageViewMedia.setColorFilter(ContextCompat.getColor(requireContext(), R.color.colorSellerImage))
                holder.binding.buttonAction.setText(R.string.add_image_seller)
                (holder.binding.buttonAction as MaterialButton).icon = null
                val params = holder.binding.buttonAction.layoutParams as ConstraintLayout.LayoutParams
                params.bottomMargin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 16f,
                    resources.displayMetrics
                ).toInt()

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.itemView.foreground = requireContext().getDrawable(R.drawable.border_seller_64dp)
                }
            }
        }

        /**
         * The listener is registered once per holder, and the position is read at click time
         * because the holder may be rebound to other items.
         */
        inner class MediaViewHolder(val binding: ItemMediaFileBinding): RecyclerView.ViewHolder(binding.root), View.OnClickListener {
            init {
                binding.root.setOnClickListener(this)
            }

            override fun onClick(v: View?) {
                // The holder may be detached or pending a layout pass. An answered request is
                // read-only.
                val position = adapterPosition

                if (position == RecyclerView.NO_POSITION || !userRequest.sellerMessage.isNullOrEmpty()) {
                    return
                }

                // Uses the same position mapping as onBindViewHolder, so a tap acts on the file
                // that is shown.
                if (position < mediaFiles.size && videoFile == null || position <= mediaFiles.size && videoFile != null) {
                    val file = if (position == mediaFiles.size && videoFile != null) videoFile else mediaFiles[position]

                    when (file!!.extension) {
                        "jpg" -> {
                            // Prompt the user to delete the image or not
                            AlertDialog.Builder(context)
                                .setTitle(R.string.delete_image)
                                .setMessage(R.string.are_you_sure)
                                .setPositiveButton(R.string.delete, DeleteBookFileClickListener(file,
                                    this@DirectContactDetailsFragment))
                                .setNegativeButton(android.R.string.cancel, null)
                                .show()
                        }
                        "mp4" -> {
                            // Prompt the user to delete, upload or view the video
                            AlertDialog.Builder(context)
                                .setTitle(R.string.video)
                                .setItems(R.array.video_items, FileActionListener(this@DirectContactDetailsFragment, file))
                                .setNegativeButton(android.R.string.cancel, null)
                                .show()
                        }
                    }
                } else {
                    // Rows 0 and 1 depend on canAddImage and rows 2 and 3 on canAddVideo. getView
                    // greys them out and isEnabled blocks the taps, both using the flags from the
                    // last getItemCount.
                    val items = resources.getStringArray(R.array.camera_or_gallery)
                    val adapter = object: ArrayAdapter<String>(requireContext(), android.R.layout.select_dialog_item, items) {
                        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                            val view = super.getView(position, convertView, parent) as TextView

                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 24f,
                                resources.displayMetrics
                            ).toInt().let {
                                view.setPaddingRelative(it, 0, it, 0)
                            }

                            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                            // TextView.minHeight and View.minimumHeight are separate limits, so
                            // both are set to keep each row at least 48dp tall.
                            view.minHeight = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 48f,
                                resources.displayMetrics
                            ).toInt()
                            view.minimumHeight = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 48f,
                                resources.displayMetrics
                            ).toInt()

                            // Rows past 3 keep the enabled state that the base adapter gave them.
                            if (position == 0 || position == 1) {
                                view.isEnabled = canAddImage
                            } else if (position == 2 || position == 3) {
                                view.isEnabled = canAddVideo
                            }

                            return view
                        }

                        override fun isEnabled(position: Int): Boolean {
                            return if (position == 0 || position == 1) {
                                canAddImage
                            } else if (position == 2 || position == 3) {
                                canAddVideo
                            } else {
                                super.isEnabled(position)
                            }
                        }
                    }

                    // Open dialog for selecting gallery or camera
                    AlertDialog.Builder(context)
                        .setTitle(R.string.add_image_camera_or_gallery)
                        .setAdapter(adapter, MediaChooserClickListener(this@DirectContactDetailsFragment))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
                }
            }
        }
    }

    /**
     * The companion is named Factory. Its factory field lets Java code reach it as a static field.
     */
    companion object Factory {
        /** The companion itself, as Java callers read it. */
        @JvmField val factory: Factory = this

        /**
         * Log tag for savePhoto and the request callbacks.
         */
        val TAG: String = DirectContactDetailsFragment::class.java.simpleName

        /**
         * The way to build this fragment with the arguments that onCreate parses; both strings
         * must be JSON that Gson can map to UserRequest and Book.
         */
        fun create(userRequestJson: String, bookJson: String) =
            DirectContactDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString(TAG_USER_REQUEST_JSON, userRequestJson)
                    putString(TAG_BOOK_JSON, bookJson)
                }
            }
    }
}
