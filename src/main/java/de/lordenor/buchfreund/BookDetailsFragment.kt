/*
 * Shows one book and, in the seller menu, manages the seller's own photos and videos of it.
 * onCreate takes the book from the arguments. onViewCreated wires the views, fills them with
 * bindBook, records the book as seen, and starts the loads of details, enquiry and price offer;
 * setBookFromPosition repeats the same steps for another book. Photos go from createImageFile
 * through the camera or picker to UCrop, then through the crop result to saveResizedImage and
 * mediaChanged. Videos go from createVideoFile through recordVideoLauncher to saveVideoEntry and
 * uploadVideo. The result launchers are fields, so they are registered before the fragment starts.
 * photoPath and videoPath carry the files in progress across recreation.
 */
package de.lordenor.buchfreund

import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.format.Formatter
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ListenerAdapter
import app.databinding.BookDetailsBinding
import app.ui.ApiClient
import app.ui.AuthorNameFormatter
import app.ui.BookDetailsClickListener
import app.ui.BookDetailsResultListener
import app.ui.BookFileFilter
import app.ui.SearchResultsFragment
import app.ui.DialogClickDispatcher
import app.ui.ClickHandler
import app.ui.ClickHandler2
import app.ui.DeleteFileListener
import app.ui.DispatchClickListener
import app.ui.BookDetailsSellerCallback
import app.ui.VideoOptionsListener
import app.ui.VideoUploadClickListener
import app.util.MenuUtils
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.yalantis.ucrop.UCrop
import de.lordenor.buchfreund.model.Book
import de.lordenor.buchfreund.model.seller.UserPriceOffer
import de.lordenor.buchfreund.model.seller.UserRequest
import de.lordenor.buchfreund.sellermenu.SellerMenuActivity
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * Details of one book: its images, title, authors, bibliographic data, condition, description,
 * price and shipping, and the seller. The book comes as JSON in "bookJSON", or as "POSITION" in
 * the list of the parent SearchResultsFragment. Buyers add it to the cart, suggest a price or ask
 * the seller; the shown price offer and enquiry are loaded for a logged-in user. Inside
 * SellerMenuActivity the seller instead adds photos and videos of the book, which are kept on the
 * device (images under files/<sellerId>, videos listed in the preference "videos/<sellerId>")
 * until they are uploaded.
 */
class BookDetailsFragment : Fragment() {

    /** Valid only between onCreateView and onDestroyView. */
    @JvmField
    var binding: BookDetailsBinding? = null

    /**
     * Taken from the arguments or set by setBookFromPosition. loadDetails copies the loaded
     * details into this same object, so a book taken from the parent's list gains them there as
     * well.
     */
    @JvmField
    var book: Book? = null

    /** Handed on to a seller page opened from here; -1 when none was given. */
    @JvmField
    var sourceIndex: Int = -1

    /** The user's price offer for this book, if any; set by loadPriceOffer or after sending one. */
    @JvmField
    var userPriceOffer: UserPriceOffer? = null

    /** The user's enquiry about this book, if any; set by loadUserRequest. */
    @JvmField
    var userRequest: UserRequest? = null

    /** The photo being taken or cropped; cleared once it is stored or dropped. */
    @JvmField
    var photoPath: String? = null

    /** The video being recorded or copied. */
    var videoPath: String? = null

    /**
     * Exists only while the view does; refresh calls go through a safe call, so they do nothing
     * without a view.
     */
    private var imagesAdapter: ImagesAdapter? = null

    @JvmField
    val requestCameraPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            BookDetailsResultListener(this, 0).onActivityResult(it)
        }

    /** Asked before a video is recorded; a grant starts the recording. */
    @JvmField
    val requestStoragePermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                recordVideo()
            } else {
                // The snackbar needs the view. Without one, a refused permission shows nothing.
                binding?.let { Snackbar.make(it.root, R.string.camera_permission_denied, Snackbar.LENGTH_SHORT).show() }
            }
        }

    /** A picked image is cropped into a new local file. */
    @JvmField
    val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { source -> startCrop(source, Uri.fromFile(createImageFile())) }
    }

    /** A picked video is copied into the seller's video folder and offered for upload. */
    @JvmField
    val pickVideoLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) {
        ListenerAdapter(this, 3).onActivityResult(it)
    }

    /** A taken photo is cropped in place; a cancelled one is deleted. */
    private val takePhotoLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        val path = photoPath ?: return@registerForActivityResult
        // Cropping writes over the taken photo, because the source and the destination are the
        // same file.
        if (success) {
            val uri = Uri.fromFile(File(path))
            startCrop(uri, uri)
        } else {
            // The empty file made by createImageFile is removed so that no unused file remains.
            File(path).delete()
            photoPath = null
        }
    }

    private val recordVideoLauncher = registerForActivityResult(ActivityResultContracts.CaptureVideo()) { success ->
        val path = videoPath
        if (success && path != null) {
            // The entry must be stored before uploadVideo runs, because uploadVideo looks it up in
            // the preferences by the book's order number. If several videos of this book are
            // waiting, it offers the first one listed.
            saveVideoEntry(path)
            uploadVideo()
        } else if (path != null) {
            File(path).delete()
        }
        // Cleared after both success and failure, so a later result cannot act on this file.
        videoPath = null
    }

    /** The crop result is stored by BookCoverProcessor off the UI thread. */
    private val cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        BookDetailsResultListener(this, 1).onActivityResult(it)
    }

    /**
     * Decides whether buying is hidden, whether the adapter lists local media and the add tile,
     * and which badge mediaChanged updates.
     */
    private val isSellerMenu: Boolean
        get() = activity is SellerMenuActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            sourceIndex = args.getInt("sourceIndex", -1)
            val position = args.getInt("POSITION", -1)
            // With a POSITION the parent must be a SearchResultsFragment, and the book is the very
            // object held in its list.
            book = if (position != -1) {
                (parentFragment as SearchResultsFragment).books[position]
            } else {
                Gson().fromJson(args.getString("bookJSON"), Book::class.java)
            }
        }
        // Restores the paths of a photo or video still being taken, so its result can be handled
        // after recreation.
        savedInstanceState?.let {
            photoPath = it.getString("photoPath")
            videoPath = it.getString("videoPath")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BookDetailsBinding.inflate(inflater, container, false)
        // Safe to assert here, because binding was assigned on the line before.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        // The adapter is tied to the view, so it is dropped with the view.
        imagesAdapter = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Pending paths survive recreation while the camera or crop screen is open.
        outState.putString("photoPath", photoPath)
        outState.putString("videoPath", videoPath)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.apply {
            // Images scroll sideways in a single row.
            recyclerViewImages.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            imagesAdapter = ImagesAdapter()
            recyclerViewImages.adapter = imagesAdapter

            descriptionToggle.setOnClickListener(DispatchClickListener(this@BookDetailsFragment, 2))
            buttonAddToCart.setOnClickListener(ClickHandler2(this@BookDetailsFragment, 2))
            buttonPriceSuggestion.setOnClickListener(ClickHandler(this@BookDetailsFragment, 1))
            buttonContactSeller.setOnClickListener(BookDetailsClickListener(this@BookDetailsFragment, 0))
            textViewSeller.setOnClickListener { openSeller() }

            // The seller looks at his own book: no buying, no enquiry.
            if (isSellerMenu) {
                buttonAddToCart.visibility = View.GONE
                buttonPriceSuggestion.visibility = View.GONE
                buttonContactSeller.visibility = View.GONE
            }
        }
        // bindBook first shows what the list already knows about the book; the loads that follow
        // fill in the rest when their replies arrive.
        bindBook()
        rememberSeen()
        loadDetails()
        loadUserRequest()
        loadPriceOffer()
    }

    /** Puts the book first into the recently seen books (file "lastSeen") that the start page lists. */
    private fun rememberSeen() {
        val book = book ?: return
        // The book is moved to the front rather than added twice. For example, [A, B, C] becomes
        // [B, A, C] when B is opened. The remove call relies on how Book defines equality.
        val seen = StartLayoutFragment.historyStore.loadLastSeen(requireContext())
        seen.remove(book)
        seen.add(0, book)
        // Writes the whole list again in private mode, replacing the file's previous content.
        requireContext().openFileOutput("lastSeen", android.content.Context.MODE_PRIVATE).use {
            it.write(Gson().toJson(seen).toByteArray())
        }
    }

    /** Shows the book of the given position of the parent's list, for a details pane kept in place. */
    fun setBookFromPosition(position: Int, sourceIndex: Int) {
        book = (parentFragment as SearchResultsFragment).books[position]
        this.sourceIndex = sourceIndex
        // The previous book's enquiry and offer are cleared before the new loads run, so they are
        // not kept for this book.
        userRequest = null
        userPriceOffer = null
        bindBook()
        rememberSeen()
        loadDetails()
        loadUserRequest()
        loadPriceOffer()
    }

    /** Fills the views from [book]; without a book or a view nothing happens. */
    fun bindBook() {
        val book = book ?: return
        val binding = binding ?: return
        // Refreshes the image list before the texts, so its URLs match the current book.
        imagesAdapter?.refresh()

        binding.textViewTitle.text = book.title
        binding.textViewAuthor.text = when (book.dataSource) {
            // For data source 2 the structured author list is formatted; a missing list leaves the
            // author field empty.
            2 -> book.arrAuthors?.joinToString(", ", transform = AuthorNameFormatter)
            else -> book.author
        }
        // Missing values and blank values are both left out, so no empty lines appear. For
        // example, a publisher with an ISBN and nothing else gives two lines: the publisher and
        // "ISBN <isbn>".
        binding.textViewDetails.text = listOfNotNull(
            book.publisher,
            optional { book.date_of_publication },
            optional { book.edition },
            book.format,
            book.page_info,
            book.media_type,
            book.isbn?.let { "ISBN $it" }
        ).filter { it.isNotBlank() }.joinToString("\n")
        binding.textViewCondition.text = optional { book.getConditionText(requireContext()) }
        binding.descriptionText.text = optional { book.comment }
        // Every bind collapses the description to three lines and sets the toggle back to "show
        // more".
        binding.descriptionText.maxLines = 3
        binding.descriptionToggle.setText(R.string.show_more_description)

        // The list price is struck through when the book is discounted.
        val priceFormat = NumberFormat.getCurrencyInstance()
        optional { book.currency }?.let { priceFormat.currency = Currency.getInstance(it) }
        val price = priceFormat.format(book.price)
        // Without a discount the text is the plain formatted price; with one it is the grey
        // struck-through list price, a space, and the discount price in the discount colour.
        binding.textViewPrice.text = book.discountPrice?.let { discountPrice ->
            SpannableStringBuilder().apply {
                append(SpannableString(price).apply {
                    setSpan(StrikethroughSpan(), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorTextSecondary)),
                        0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                })
                append(" ")
                append(
                    priceFormat.format(discountPrice),
                    ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorDiscount)),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        } ?: price
        // Shipping is known only once the details were loaded.
        binding.textViewShipping.text = when (val shipping = book.shipping) {
            // A null shipping cost means it has not been loaded yet; 0.0 is shown as free
            // shipping.
            null -> ""
            0.0 -> getString(R.string.free_shipping)
            else -> getString(R.string.plus_shipping, priceFormat.format(shipping))
        }
        binding.textViewSeller.text = book.seller_name
        binding.textViewHoliday.text = book.holiday_message
        // The view is hidden when the message is missing or empty, so no blank line takes space.
        binding.textViewHoliday.visibility = if (book.holiday_message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Reads a lateinit property of the book that the server may have left out. */
    private fun optional(read: () -> String): String? =
        try {
            read()
        } catch (e: UninitializedPropertyAccessException) {
            null
        }

    /** The server's id of the book: the order number for data source 2, the id otherwise. */
    private fun Book.apiId(): String = if (dataSource == 2) orderNumber else id.toString()

    /**
     * A book from a list lacks shipping, image count and holiday; they are loaded for the last
     * used country and copied in.
     */
    private fun loadDetails() {
        val book = book ?: return
        // A non-null shipping cost means the details are already present, so no request is sent.
        if (book.shipping != null) return
        // The country saved under "lastCountryId" is used, with 1 when none was saved.
        val countryId = PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt("lastCountryId", 1)
        ApiClient.service.getBook(book.apiId(), countryId, book.dataSource).enqueue(object : Callback<Book> {
            override fun onResponse(call: Call<Book>, response: Response<Book>) {
                val details = response.body() ?: return
                // The details are copied even after the fragment has moved on. The views are
                // redrawn only while the fragment is added and still shows this same book object.
                book.copyDetailsFrom(details)
                if (isAdded && this@BookDetailsFragment.book === book) bindBook()
            }

            override fun onFailure(call: Call<Book>, t: Throwable) {
                Log.e(LOG_TAG, "onFailure: call.request()=[${call.request()}]", t)
            }
        })
    }

    /**
     * Loads the logged-in user's enquiry about this book; an empty answer means there is none.
     * Called again after an enquiry was sent.
     */
    fun loadUserRequest() {
        val book = book ?: return
        // Without a login nothing is requested, and userRequest keeps its value.
        if (!isLoggedIn()) return
        ApiClient.service.getDirectContact(book.dataSource, book.apiId()).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (!response.isSuccessful) return
                // The body is read as text and closed by use.
                val json = response.body()?.use { it.string() } ?: return
                userRequest = parseOrNull(json, UserRequest::class.java)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e(LOG_TAG, "onFailure: call.request()=[${call.request()}]", t)
            }
        })
    }

    /** Loads the logged-in user's price offer for this book; an empty answer means there is none. */
    private fun loadPriceOffer() {
        val book = book ?: return
        if (!isLoggedIn()) return
        ApiClient.service.getPriceOffer(book.apiId(), book.dataSource).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (!response.isSuccessful) return
                val json = response.body()?.use { it.string() } ?: return
                userPriceOffer = parseOrNull(json, UserPriceOffer::class.java)
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e(LOG_TAG, "onFailure: call.request()=[${call.request()}]", t)
            }
        })
    }

    /**
     * Counts as logged in when the preferences hold a "userAuth" value; without a context it
     * counts as logged out.
     */
    private fun isLoggedIn() =
        context?.let { PreferenceManager.getDefaultSharedPreferences(it).getString("userAuth", null) } != null

    /** An empty body, "null", "[]" or "{}" means no entry. */
    private fun <T> parseOrNull(json: String, type: Class<T>): T? {
        val trimmed = json.trim()
        // For example, the body " [] " is trimmed to "[]" and gives null. Any other text is parsed
        // as an object of the given type.
        if (trimmed.isEmpty() || trimmed == "null" || trimmed == "[]" || trimmed == "{}") return null
        return Gson().fromJson(trimmed, type)
    }

    /** Loads the seller of the book and opens the seller page (BookDetailsSellerCallback). */
    private fun openSeller() {
        // A book without a seller id opens nothing and shows no dialog.
        val sellerId = book?.sellerId ?: return
        val dialog = AlertDialog.Builder(requireContext())
            .setView(R.layout.dialog_progress)
            .setCancelable(false)
            .show()
        // The dialog cannot be dismissed by the user and goes to BookDetailsSellerCallback
        // together with this fragment.
        ApiClient.service.getSeller(sellerId).enqueue(BookDetailsSellerCallback(this, dialog))
    }

    /**
     * The seller id kept in the default preferences; it names the seller's image folder and video
     * list.
     */
    private fun sellerId(): String? =
        PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("sellerId", null)

    @Throws(IOException::class)
    fun createImageFile(): File {
        // A timestamp such as "20240131_142500" begins the file name, and createTempFile adds a
        // unique part after it.
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val storageDir = File(requireContext().filesDir, "images")
        if (!storageDir.exists()) storageDir.mkdir()
        // The file path is stored in photoPath as a side effect; takePhotoLauncher reads it back
        // when the camera returns.
        return File.createTempFile("IMG_${timestamp}_", ".jpg", storageDir).also {
            photoPath = it.absolutePath
        }
    }

    @Throws(IOException::class)
    fun createVideoFile(): File {
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val storageDir = File(requireContext().filesDir, "videos/${sellerId()}").also {
            if (!it.exists()) it.mkdirs()
        }
        // The file path is stored in videoPath as a side effect; recordVideoLauncher reads it back
        // when recording ends.
        return File.createTempFile("MOV_${timestamp}_", ".mp4", storageDir).also {
            videoPath = it.absolutePath
        }
    }

    private fun startCrop(sourceUri: Uri, destinationUri: Uri) {
        UCrop.of(sourceUri, destinationUri)
            .withOptions(UCrop.Options().apply {
                // No size cap on the loaded bitmap, and a crop frame the user can resize freely.
                setMaxBitmapSize(Integer.MAX_VALUE)
                setFreeStyleCropEnabled(true)
            })
            .getIntent(requireContext())
            .also { cropLauncher.launch(it) }
    }

    /** Takes a photo of the book; the camera permission must already be granted. */
    fun takePhoto() {
        // If the file cannot be created, nothing is launched and the user sees nothing.
        val file = try {
            createImageFile()
        } catch (e: IOException) {
            return
        }
        // The authority must match a FileProvider declared by the app under
        // "<package>.fileprovider".
        takePhotoLauncher.launch(FileProvider.getUriForFile(requireContext(), "${requireContext().packageName}.fileprovider", file))
    }

    /** Records a video of the book; the camera permission must already be granted. */
    fun recordVideo() {
        val file = try {
            createVideoFile()
        } catch (e: IOException) {
            return
        }
        recordVideoLauncher.launch(FileProvider.getUriForFile(requireContext(), "${requireContext().packageName}.fileprovider", file))
    }

    /**
     * The seller's waiting videos as a JSON array; with no entry stored the array is empty.
     */
    private fun videoEntries(): JSONArray =
        JSONArray(PreferenceManager.getDefaultSharedPreferences(requireContext()).getString("videos/${sellerId()}", null) ?: "[]")

    /** Lists the video at [path] for this book in "videos/<sellerId>", waiting for its upload. */
    fun saveVideoEntry(path: String) {
        val book = book ?: return
        val videos = videoEntries()
        // Each entry keeps the path and the order number that tie it to this book, plus upload
        // data: the title cut to 100 characters, the description, and the tags, which are an empty
        // list when unset.
        videos.put(JSONObject().apply {
            put("path", path)
            put("order_number", book.orderNumber)
            put("title", book.title?.take(100))
            put("description", optional { book.comment })
            put("tags", JSONArray(try { book.arr_tag } catch (e: UninitializedPropertyAccessException) { emptyList<String>() }))
        })
        // apply writes in the background; the new list is already visible to the next read through
        // the same preferences.
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
            .putString("videos/${sellerId()}", videos.toString()).apply()
        mediaChanged()
    }

    /** Deletes the video file and its entry. */
    fun removeVideoEntry(file: File) {
        file.delete()
        val videos = videoEntries()
        // Only the first entry whose stored path equals the file's path is removed.
        for (i in 0 until videos.length()) {
            if (videos.optJSONObject(i).optString("path") == file.path) {
                videos.remove(i)
                break
            }
        }
        PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
            .putString("videos/${sellerId()}", videos.toString()).apply()
        mediaChanged()
    }

    /** Offers the first waiting video of this book for upload (VideoUploadClickListener). */
    fun uploadVideo() {
        val book = book ?: return
        // Without a seller id, or without a waiting entry for this order number, no dialog is
        // shown.
        val sellerId = sellerId() ?: return
        val videos = videoEntries()
        val video = (0 until videos.length()).map { videos.optJSONObject(it) }.firstOrNull {
            it.optString("order_number") == book.orderNumber
        } ?: return
        val file = File(video.optString("path"))
        val tags = video.optJSONArray("tags") ?: JSONArray()
        // The JSON tags are copied into a list to be handed to the upload listener.
        val tagList = ArrayList<String>().apply {
            for (i in 0 until tags.length()) add(tags.optString(i))
        }
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.upload_video_now)
            .setMessage(getString(R.string.upload_video_message, Formatter.formatFileSize(context, file.length())))
            .setPositiveButton(
                R.string.upload,
                VideoUploadClickListener(this, sellerId, file, video.optString("title"), video.optString("description"), tagList)
            )
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** Refreshes the media list and the badges counting waiting uploads. */
    private fun mediaChanged() {
        // Every add or delete of a file passes through here, so the list and both badges stay in
        // step.
        imagesAdapter?.refresh()
        (activity as? MainActivity)?.updateHomeBadge()
        (activity as? SellerMenuActivity)?.updateUploadsBadge()
    }

    /**
     * The book's images from the server, then (in the seller menu) its photos and videos kept on
     * the device and a tile to add more.
     */
    inner class ImagesAdapter : RecyclerView.Adapter<ImagesAdapter.ImageViewHolder>() {
        /**
         * Positions cover the server images first, then the local photos, then the videos, and
         * last the add tile in the seller menu.
         */
        private var imageUrls: List<String> = emptyList()
        private var localFiles: List<File> = emptyList()
        private var videoFiles: List<File> = emptyList()

        /** Reads the images and files again and redraws the list. */
        fun refresh() {
            val book = book
            // A book without images gets none; data source 2 gets only its first image URL.
            // Otherwise numbers 1 to cntImage are used, for example URLs 1, 2 and 3 for cntImage
            // 3, and just 1 when the count is unknown.
            imageUrls = when {
                book == null || !book.image -> emptyList()
                book.dataSource == 2 -> listOfNotNull(book.buildImageUrl(1))
                else -> (1..(book.cntImage ?: 1)).mapNotNull { book.buildImageUrl(it) }
            }
            if (isSellerMenu && book != null) {
                val sellerDir = File(requireContext().filesDir, sellerId() ?: "")
                // Local photos are files in files/<sellerId> accepted by BookFileFilter with
                // IMAGE_NAME; they are sorted by file name.
                localFiles = (sellerDir.listFiles(BookFileFilter(IMAGE_NAME, this@BookDetailsFragment, 0)) ?: arrayOf())
                    .also { Arrays.sort(it) }.toList()
                val videos = videoEntries()
                // Only the waiting videos of this book's order number are shown.
                videoFiles = (0 until videos.length()).map { videos.optJSONObject(it) }
                    .filter { it.optString("order_number") == book.orderNumber }
                    .map { File(it.optString("path")) }
            } else {
                localFiles = emptyList()
                videoFiles = emptyList()
            }
            // Any of the three lists may have changed, so the whole list is redrawn.
            notifyDataSetChanged()
        }

        /**
         * For example, 2 server images, 1 photo, 1 video and the add tile give 5 items.
         */
        override fun getItemCount(): Int =
            imageUrls.size + localFiles.size + videoFiles.size + (if (isSellerMenu) 1 else 0)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            // Every tile is 200 dp high, and its width follows the image but is at least half the
            // height.
            val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200f, parent.resources.displayMetrics).toInt()
            val imageView = ImageView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, height)
                adjustViewBounds = true
                minimumWidth = height / 2
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
            return ImageViewHolder(imageView)
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            val imageView = holder.imageView
            // Holders are reused, so the previous row's click action is removed before this row's
            // is set.
            imageView.setOnClickListener(null)
            // For example, with 2 URLs and 1 local photo, position 3 gives localIndex 1 and
            // videoIndex 0, so it shows the first video.
            val localIndex = position - imageUrls.size
            val videoIndex = localIndex - localFiles.size
            when {
                position < imageUrls.size -> Glide.with(this@BookDetailsFragment).load(imageUrls[position]).into(imageView)
                localIndex < localFiles.size -> {
                    val file = localFiles[localIndex]
                    Glide.with(this@BookDetailsFragment).load(file).into(imageView)
                    imageView.setOnClickListener {
                        AlertDialog.Builder(requireContext())
                            .setTitle(R.string.delete_image)
                            .setPositiveButton(R.string.delete, DeleteFileListener(file, this@BookDetailsFragment, book!!, this@ImagesAdapter))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show()
                    }
                }
                videoIndex < videoFiles.size -> {
                    val file = videoFiles[videoIndex]
                    // Glide loads the video file and shows a still picture from it.
                    Glide.with(this@BookDetailsFragment).load(file).into(imageView)
                    imageView.setOnClickListener {
                        AlertDialog.Builder(requireContext())
                            .setTitle(R.string.video)
                            .setItems(R.array.video_items, VideoOptionsListener(this@BookDetailsFragment, file))
                            .show()
                    }
                }
                else -> {
                    // The add tile opens the choice of photo, picked image, video or picked video.
                    Glide.with(this@BookDetailsFragment).clear(imageView)
                    imageView.setImageResource(R.drawable.ic_add_a_photo_black_24dp)
                    // The icon is centred at its own size; the early return keeps this scale type.
                    imageView.scaleType = ImageView.ScaleType.CENTER
                    imageView.setOnClickListener {
                        AlertDialog.Builder(requireContext())
                            .setTitle(R.string.add_image_camera_or_gallery)
                            .setItems(R.array.camera_or_gallery, DialogClickDispatcher(this@BookDetailsFragment, 0))
                            .show()
                    }
                    return
                }
            }
            // The scale type is set back because a reused holder may have been the add tile.
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        }

        inner class ImageViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)
    }

    companion object {
        const val DEFAULT_VALUE = 0
        const val LOG_TAG = "BookDetailsFragment"

        /** Names of the seller's photos of a book: "<order>.jpg", "<order>_2.jpg", ... */
        private val IMAGE_NAME: Pattern = Pattern.compile("^(\\d+)(?:_(\\d+))?\\.jpg$")

        /**
         * Stores a cropped photo of the fragment's book under files/<sellerId> as JPEG of at most
         * 512000 bytes, turned upright by its EXIF orientation. Its number follows the book's
         * images on the server. Runs off the UI thread (BookCoverProcessor).
         */
        @JvmStatic
        fun saveResizedImage(fragment: BookDetailsFragment, bitmap: Bitmap, exif: ExifInterface) {
            val book = fragment.book ?: return
            val context = fragment.context ?: return
            // The EXIF orientation is turned into degrees; any other value means no rotation.
            val rotation = when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
            var bytes: ByteArray? = null
            // Each size is tried in turn: compress, check the byte count, reset, try the next. For
            // example, if 1920 gives 700000 bytes and 1600 gives 480000, the 1600 version is kept.
            ByteArrayOutputStream().use { bos ->
                // Ever smaller sizes until the JPEG fits; none fitting means nothing is saved.
                for (size in intArrayOf(1920, 1600, 1400, 1280, 1152, 1024, 800, 768, 640)) {
                    val scaled = MenuUtils.scaleBitmap(bitmap, size, rotation)
                    scaled.compress(Bitmap.CompressFormat.JPEG, 75, bos)
                    // Only the scaled copy is recycled, never the bitmap that was passed in.
                    if (scaled != bitmap) scaled.recycle()
                    if (bos.size() <= 512_000) {
                        bytes = bos.toByteArray()
                        break
                    }
                    bos.reset()
                }
            }
            // If none of the sizes fits, or no seller id is stored, nothing is written.
            val jpeg = bytes ?: return
            val sellerId = PreferenceManager.getDefaultSharedPreferences(context).getString("sellerId", null) ?: return
            val sellerDir = File(context.filesDir, sellerId)
            if (!sellerDir.exists()) sellerDir.mkdirs()
            // The first free name after the server's images: with 2 images on the server the first
            // photo becomes "<order>_3.jpg", without any "<order>.jpg".
            var imageNumber = book.cntImage ?: 0
            // The number starts after the server's images and climbs past names already taken.
            // With 2 server images and "<order>_3.jpg" already present, the new photo becomes
            // "<order>_4.jpg".
            val target = generateSequence { ++imageNumber }
                .map { File(sellerDir, "${book.orderNumber}${if (it == 1) "" else "_$it"}.jpg") }
                .first { !it.exists() }
            // the uploads tab numbers (and renumbers) this order's photos after the shop's images
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("$sellerId/${book.orderNumber}/count", book.cntImage ?: 0)
                .putString("$sellerId/${book.orderNumber}/title", book.title).apply()
            target.writeBytes(jpeg)
            // The views may only be touched on the UI thread, and only while the fragment is still
            // added.
            fragment.activity?.runOnUiThread { if (fragment.isAdded) fragment.mediaChanged() }
        }
    }
}
