/*
 * Lists the photos and videos attached to one order in a two-column grid and lets the seller add
 * or remove them. New photos come from the camera or a picker, go through a crop screen, and
 * saveResizedImage writes them as numbered JPEGs under filesDir/<sellerId>. New videos are files
 * plus JSON entries in the shared-preferences string "videos/<sellerId>". refreshMedia rebuilds
 * mediaFiles from both stores and notifies MediaAdapter, which adds a final "add" tile while more
 * media is allowed. photoPath and videoPath carry the pending file from its creation to the
 * activity result, so createImageFile or createVideoFile must run before a capture is launched;
 * both paths survive recreation through the saved state.
 */
package app.upload

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import app.binding.ItemMediaFileBinding
import app.databinding.UploadLayoutBinding
import app.ui.DialogActionListener
import app.util.MenuUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.button.MaterialButton
import com.yalantis.ucrop.UCrop

import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.sellermenu.SellerMenuActivity

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileFilter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONObject

class UploadDetailsFragment : Fragment() {

    /**
     * Grid adapter over fragment.mediaFiles: positions 0 until size show files, and position size,
     * when present, is the "add" tile.
     */
    class MediaAdapter(
        private val fragment: UploadDetailsFragment
    ) : RecyclerView.Adapter<MediaAdapter.MediaViewHolder>() {

        /**
         * One layout serves both file tiles and the add tile, so a single view type is enough.
         */
        companion object {
            private const val VIEW_TYPE = 0
        }

        /**
         * Both flags are recomputed on every getItemCount call and read later by the add dialog to
         * enable or disable its rows.
         */
        var canAddVideo = false
        var canAddImage = false

        /**
         * Besides the count, this sets canAddImage and canAddVideo as a side effect. Images are
         * capped at nine, counting the stored per-order count plus the JPEGs now listed. With a
         * stored count of 3 and 5 files, 3 + 5 = 8 < 9 allows one more; with 4 and 5 the sum is 9
         * and no add tile appears unless a video can still be added.
         */
        override fun getItemCount(): Int {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.requireContext())
            val sellerId = sharedPreferences.getString("sellerId", null)
            val orderNumberImageCount = sharedPreferences.getInt("$sellerId/${fragment.orderNumber}/count", 0)
            val orderNumberVideo = sharedPreferences.getString("$sellerId/${fragment.orderNumber}/video", null) ?: ""
            val hasVideo = orderNumberVideo.isNotEmpty()
            val imagesCount = fragment.mediaFiles.filter { it.extension == "jpg" }.size
            val videosCount = fragment.mediaFiles.any { it.extension == "mp4" }
            canAddImage = orderNumberImageCount + imagesCount < 9
            // At most one video per order: a stored "<sellerId>/<order>/video" value or any listed
            // mp4 blocks another.
            canAddVideo = !hasVideo && !videosCount
            return if (canAddImage || canAddVideo) fragment.mediaFiles.size + 1 else fragment.mediaFiles.size
        }

        /**
         * Builds the item binding by hand, looking up each required child in turn; missingId
         * always holds the ID being checked, so the exception names the first child not found.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_media_file, parent, false)
            var missingId = R.id.button_action
            val buttonAction = ViewBindings.findChildViewById<Button>(view, R.id.button_action)
            if (buttonAction != null) {
                missingId = R.id.imageView_media
                val imageViewMedia = ViewBindings.findChildViewById<ImageView>(view, R.id.imageView_media)
                if (imageViewMedia != null) {
                    missingId = R.id.textView_file_name
                    val textViewFileName = ViewBindings.findChildViewById<TextView>(view, R.id.textView_file_name)
                    if (textViewFileName != null) {
                        return MediaViewHolder(
                            ItemMediaFileBinding(view as ConstraintLayout, buttonAction, imageViewMedia, textViewFileName)
                        )
                    }
                }
            }
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(missingId)))
        }

        /**
         * Holders are recycled between file tiles and the add tile, so each branch resets scale
         * type, color filter, button text, icon, margin and foreground rather than relying on the
         * previous state.
         */
        override fun onBindViewHolder(holder: MediaViewHolder, position: Int) {
            if (position != fragment.mediaFiles.size) {
                val file = fragment.mediaFiles[position]
                holder.binding.textViewFileName.text = file.name
                holder.binding.imageViewMedia.scaleType = ImageView.ScaleType.FIT_CENTER
                holder.binding.imageViewMedia.clearColorFilter()
                when (file.extension) {
                    "jpg" -> {
                        // Disk caching is skipped for photos, presumably because a file name can
                        // be reused for a different image after deletion and renumbering.
                        Glide.with(fragment).load(file)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .centerCrop()
                            .into(holder.binding.imageViewMedia)
                    }

                    "mp4" -> {
                        // For mp4 files Glide loads a frame of the video as the thumbnail.
                        Glide.with(fragment).load(file)
                            .into(holder.binding.imageViewMedia)
                    }
                }
                holder.binding.buttonAction.setText(R.string.delete)
                (holder.binding.buttonAction.layoutParams as ConstraintLayout.LayoutParams).bottomMargin = 0
                (holder.binding.buttonAction as MaterialButton).setIconResource(R.drawable.ic_delete_black_24dp)
                // View.setForeground exists only from API 23, so older devices simply get no
                // border.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.itemView.foreground = null
                }
            } else {
                // Add-tile branch: an icon tinted with the seller color, a labelled button with
                // bottom margin of 16dp and a bordered foreground.
                holder.binding.textViewFileName.text = ""
                holder.binding.imageViewMedia.scaleType = ImageView.ScaleType.CENTER
                holder.binding.imageViewMedia.setImageResource(R.drawable.ic_add_a_photo_black_24dp)
                val sellerImageColor = ContextCompat.getColor(fragment.requireContext(), R.color.colorSellerImage)
                holder.binding.imageViewMedia.setColorFilter(sellerImageColor)
                holder.binding.buttonAction.setText(R.string.add_image_seller)
                (holder.binding.buttonAction as MaterialButton).setIcon(null)
                (holder.binding.buttonAction.layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, fragment.resources.displayMetrics).toInt()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.itemView.foreground = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.border_seller_64dp)
                }
            }
        }

        /**
         * Inner class so onClick can read the adapter's canAddImage and canAddVideo flags.
         */
        inner class MediaViewHolder(
            val binding: ItemMediaFileBinding
        ) : RecyclerView.ViewHolder(binding.root), View.OnClickListener {
            init {
                binding.root.setOnClickListener(this)
            }

            override fun onClick(v: View) {
                val position = adapterPosition
                // -1 is RecyclerView.NO_POSITION, reported while the holder is being removed or
                // the data has just changed; such clicks are ignored.
                if (position == -1) return
                // File tile: a JPEG asks for delete confirmation, an mp4 opens the video action
                // list; other extensions do nothing.
                if (position != fragment.mediaFiles.size) {
                    val file = fragment.mediaFiles[position]
                    when (file.extension) {
                        "jpg" -> {
                            AlertDialog.Builder(fragment.context)
                                .setTitle(R.string.delete_image)
                                .setMessage(R.string.are_you_sure)
                                .setPositiveButton(R.string.delete, DeleteFileClickListener(file, fragment))
                                .setNegativeButton(android.R.string.cancel, null)
                                .show()
                        }

                        "mp4" -> {
                            AlertDialog.Builder(fragment.context)
                                .setTitle(R.string.video)
                                .setItems(R.array.video_items, VideoActionClickListener(fragment, file))
                                .setNegativeButton(android.R.string.cancel, null)
                                .show()
                        }
                    }
                } else {
                    // Add tile: rows 0 and 1 are image choices and rows 2 and 3 video choices,
                    // enabled by the flags set in getItemCount.
                    val items = fragment.resources.getStringArray(R.array.camera_or_gallery)
                    val adapter = object : ArrayAdapter<String>(fragment.requireContext(), android.R.layout.select_dialog_item, items) {
                        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                            val view = super.getView(position, convertView, parent) as TextView
                            // Padding, text size and a 48dp minimum height are applied on every
                            // getView, since select_dialog_item rows may be reused.
                            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, fragment.resources.displayMetrics).toInt()
                            view.setPaddingRelative(padding, 0, padding, 0)
                            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                            val minHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, fragment.resources.displayMetrics).toInt()
                            view.minHeight = minHeight
                            view.minimumHeight = minHeight
                            when (position) {
                                0, 1 -> view.isEnabled = canAddImage
                                2, 3 -> view.isEnabled = canAddVideo
                            }
                            return view
                        }

                        // Overriding isEnabled stops clicks on disabled rows; setting
                        // view.isEnabled in getView only greys them.
                        override fun isEnabled(position: Int): Boolean {
                            return when (position) {
                                0, 1 -> canAddImage
                                2, 3 -> canAddVideo
                                else -> super.isEnabled(position)
                            }
                        }
                    }
                    AlertDialog.Builder(fragment.context)
                        .setTitle(R.string.add_image_camera_or_gallery)
                        .setAdapter(adapter, DialogActionListener(fragment, 1))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
                }
            }
        }
    }

    /**
     * Spacing for the two-column grid: even positions are the left column, odd the right, and the
     * inner gap is split so that every gap is `spacing` wide.
     */
    class SpacingDecoration(val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val viewPosition = parent.getChildAdapterPosition(view)
            val positionModulo = viewPosition % 2
            // With spacing 8, the left column gets left 8 and right 4, and the right column gets
            // left 4 and right 8, so the middle gap is 4 + 4 = 8.
            outRect.left = spacing - (spacing * positionModulo) / 2
            outRect.right = (spacing * (positionModulo + 1)) / 2
            // Only the first row (positions 0 and 1) gets a top offset; lower rows rely on the
            // bottom offset of the row above.
            if (viewPosition < 2) {
                outRect.top = spacing
            }
            outRect.bottom = spacing
        }
    }

    /**
     * Read once on first use; the fragment must be created with an "orderNumber" argument or the
     * `!!` throws. refreshMedia expects it to be all digits, as saved image names start with it.
     */
    val orderNumber by lazy { requireArguments().getString("orderNumber")!! }
    /**
     * Set in onCreateView and cleared in onDestroyView; methods that use binding!! must only run
     * while the view exists.
     */
    @JvmField var binding: UploadLayoutBinding? = null
    /**
     * Absolute path of the photo being captured or cropped, set by createImageFile.
     */
    @JvmField var photoPath: String? = null
    /**
     * Absolute path of the video being recorded, set by createVideoFile.
     */
    var videoPath: String? = null
    /**
     * Images first, sorted by name, then this order's videos in their stored order; rebuilt only
     * by refreshMedia.
     */
    var mediaFiles = arrayOf<File>()

    /**
     * Only a granted permission starts recording; a refusal does nothing here.
     */
    @JvmField val videoPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        if (it) {
            launchVideoCapture()
        }
    }
    /** A refused permission is reported in a snackbar by ActivityResultHandler. */
    @JvmField val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), ActivityResultHandler(this, 0))
    /**
     * The camera wrote into photoPath, so the crop reads and overwrites that same file.
     */
    val photoCaptureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
        val path = photoPath
        if (success && path != null) {
            val uri = Uri.fromFile(File(path))
            startCrop(uri, uri)
        } else {
            // A failed or cancelled capture clears the pending path so a later crop result is not
            // tied to it.
            photoPath = null
        }
    }
    /**
     * createImageFile also sets photoPath, which is the file the crop result is later read from.
     */
    @JvmField val imagePickerLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        // Crop the picked image into a new local file
        uri?.let { source ->
            createImageFile().also { startCrop(source, Uri.fromFile(it)) }
        }
    }
    /**
     * photoPath-style handoff for video: a successful recording is registered and then offered for
     * upload; videoPath is cleared in every case.
     */
    val videoCaptureLauncher = registerForActivityResult(ActivityResultContracts.CaptureVideo()) { success ->
        val path = videoPath
        if (success && path != null) {
            addVideoEntry(path)
            showUploadDialog()
        }
        videoPath = null
    }
    /**
     * createVideoFile sets videoPath, which is reset at once because this flow does not wait for a
     * capture result.
     */
    @JvmField val videoPickerLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) {
        // A content:// uri has no file path: the picked video is copied into videos/<sellerId>.
        it?.let { uri -> createVideoFile().also { file -> videoPath = null
            // The chain yields the new file's path, which is registered and offered for upload
            // like a recorded video; a null uri skips everything.
            requireContext().contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } } }.path }?.let { path ->
            addVideoEntry(path)
            showUploadDialog()
        }
    }
    /**
     * The crop result is resized off the UI thread by ActivityResultHandler; a cancelled crop
     * deletes the photo. photoPath is cleared either way.
     */
    val cropLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(this, 1))

    /**
     * Writes one cropped image as the next free numbered JPEG for this order, rotated upright per
     * its EXIF orientation.
     */
    fun saveResizedImage(bitmap: Bitmap, exif: ExifInterface) {
        val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        var rotation = 0f
        // Only the three pure rotations are handled; flipped or transposed orientations keep
        // rotation 0.
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotation = 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> rotation = 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> rotation = 270f
        }
        var rotatedBitmap: Bitmap? = null
        // One stream is reused for every attempt, so it is reset after each oversized result to
        // keep sizes from accumulating.
        ByteArrayOutputStream().use { bos ->
            var bytes: ByteArray? = null
            val sizes = intArrayOf(1920, 1600, 1400, 1280, 1152, 1024, 800, 768, 640)
            // Try ever smaller sizes until the JPEG is at most 512000 bytes; none fitting means nothing is saved
            for (size in sizes) {
                rotatedBitmap = MenuUtils.scaleBitmap(bitmap, size, rotation)
                // Quality 75 is fixed; only the pixel size changes between attempts.
                rotatedBitmap!!.compress(Bitmap.CompressFormat.JPEG, 75, bos)
                bytes = bos.toByteArray()
                Log.d(TAG, "Bitmap size: ${rotatedBitmap!!.width}x${rotatedBitmap!!.height} (${bytes.size} bytes/${Formatter.formatFileSize(context, bytes.size.toLong())})")
                if (bytes.size <= 512_000) break
                bos.reset()
                bytes = null
                // Oversized intermediate bitmaps are freed unless scaleBitmap returned the input
                // itself; the bitmap that fits is kept.
                if (rotatedBitmap != bitmap) rotatedBitmap!!.recycle()
            }
            if (bytes != null) {
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
                val sellerId = sharedPreferences.getString("sellerId", null)
                // The per-seller directory is the one refreshMedia and renameMediaFiles read from.
                val sellerDir = File(requireContext().filesDir, sellerId!!)
                if (!sellerDir.exists()) sellerDir.mkdir()
                var imageNumber = sharedPreferences.getInt("$sellerId/$orderNumber/count", 0)
                // The sequence is lazy, so each name is built right after the increment and uses
                // the already incremented imageNumber. With a stored count of 0 the first
                // candidate is "<order>.jpg", then "<order>_2.jpg"; with a count of 2 the first is
                // "<order>_3.jpg". Existing names are skipped.
                val targetFile = generateSequence { imageNumber++ }
                    .map { File(sellerDir, "${orderNumber}${if (imageNumber == 1) "" else "_$imageNumber"}.jpg") }
                    .firstOrNull { !it.exists() }
                targetFile?.writeBytes(bytes)
                // This may run off the UI thread, while refreshMedia touches the adapter, so it is
                // posted to the UI thread.
                activity?.runOnUiThread { refreshMedia() }
            }
        }
    }

    /**
     * Creates an empty JPEG under filesDir/images and records it in photoPath. createTempFile adds
     * a unique suffix, so two photos in the same second do not clash.
     */
    @Throws(IOException::class)
    fun createImageFile(): File {
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val storageDir = File(context?.filesDir, "images")
        if (!storageDir.exists()) storageDir.mkdir()
        return File.createTempFile("IMG_${timestamp}_", ".jpg", storageDir).also {
            photoPath = it.absolutePath
        }
    }

    /**
     * Creates an empty mp4 under filesDir/videos/<sellerId>, creating parent directories as
     * needed, and records it in videoPath; needs a stored sellerId.
     */
    @Throws(IOException::class)
    fun createVideoFile(): File {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val sellerId = sharedPreferences.getString("sellerId", null)!!
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val storageDir = File(context?.filesDir, "videos/$sellerId").also {
            if (!it.exists()) it.mkdirs()
        }
        return File.createTempFile("MOV_${timestamp}_", ".mp4", storageDir).also {
            videoPath = it.absolutePath
        }
    }

    fun startCrop(sourceUri: Uri, destinationUri: Uri) {
        // The result comes back to cropLauncher; source and destination may be the same uri, in
        // which case the crop replaces the captured file.
        UCrop.of(sourceUri, destinationUri)
            .withOptions(UCrop.Options().apply {
                // No size cap inside the crop screen; shrinking to the upload size happens later
                // in saveResizedImage.
                setMaxBitmapSize(Integer.MAX_VALUE)
                setFreeStyleCropEnabled(true)
            }).getIntent(requireContext()).also {
                cropLauncher.launch(it)
            }
    }

    /**
     * Deletes the file, then removes the first video entry whose order_number matches this order,
     * whatever the file's type, and refreshes the grid and the uploads badge.
     */
    fun deleteMedia(file: File) {
        file.delete()
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val sellerId = sharedPreferences.getString("sellerId", null)!!
        val videos = sharedPreferences.getString("videos/$sellerId", null) ?: "[]"
        val videosArray = JSONArray(videos)
        for (i in 0 until videosArray.length()) {
            if (videosArray.optJSONObject(i).optString("order_number") == orderNumber) {
                // Only one entry is removed, and the loop stops because removal shifts later
                // indices.
                videosArray.remove(i)
                break
            }
        }
        sharedPreferences.edit().putString("videos/$sellerId", videosArray.toString()).apply()
        refreshMedia()
        (activity as? SellerMenuActivity)?.updateUploadsBadge()
    }

    /**
     * An IOException while creating the file means nothing is launched. FileProvider turns the
     * private file into a content uri the camera app can write to.
     */
    fun launchPhotoCapture() {
        (try { createImageFile() } catch (e: IOException) { null })?.also {
            val uri = FileProvider.getUriForFile(requireContext(), "${requireContext().packageName}.fileprovider", it)
            photoCaptureLauncher.launch(uri)
        }
    }

    /**
     * Same pattern for video: the file and videoPath exist before the recorder is launched.
     */
    fun launchVideoCapture() {
        (try { createVideoFile() } catch (e: IOException) { null })?.also {
            val uri = FileProvider.getUriForFile(requireContext(), "${requireContext().packageName}.fileprovider", it)
            videoCaptureLauncher.launch(uri)
        }
    }

    /**
     * Rebuilds mediaFiles from disk and preferences, then redraws the whole grid; needs a stored
     * sellerId and a live binding.
     */
    fun refreshMedia() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val sellerId = sharedPreferences.getString("sellerId", null)
        val sellerDir = File(requireContext().filesDir, sellerId!!)
        // Matches "<digits>.jpg" or "<digits>_<digits>.jpg"; group 1 must equal the order number,
        // so other orders' images and temp files are excluded.
        val regex = Pattern.compile("^(\\d+)(?:_(\\d+))?\\.jpg$")
        val images = (sellerDir.listFiles(FileFilter { f ->
            val matcher = regex.matcher(f.name)
            matcher.matches() && matcher.group(1) == orderNumber
        }) ?: arrayOf()).also { Arrays.sort(it) }
        val videos = mutableListOf<File>()
        val videosAsString = sharedPreferences.getString("videos/$sellerId", null) ?: "[]"
        val videosAsJsonArray = JSONArray(videosAsString)
        for (i in 0 until videosAsJsonArray.length()) {
            val videoObj = videosAsJsonArray.optJSONObject(i)
            // Video paths come from the stored entries; the files themselves are not checked here.
            if (videoObj.optString("order_number") == orderNumber) {
                videos.add(File(videoObj.optString("path")))
            }
        }
        mediaFiles = images.plus(videos)
        // notifyDataSetChanged also makes RecyclerView call getItemCount again, which recomputes
        // the add flags.
        binding!!.recyclerView.adapter?.notifyDataSetChanged()
    }

    /**
     * Appends a video entry for this order, copying metadata saved per order under
     * "<sellerId>/<order>/...", then refreshes the grid and the uploads badge.
     */
    fun addVideoEntry(path: String) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val sellerId = sharedPreferences.getString("sellerId", null)!!
        // The title is cut to at most 100 characters; missing values are stored as JSON nulls.
        val title = sharedPreferences.getString("$sellerId/$orderNumber/title", null)?.take(100)
        val description = sharedPreferences.getString("$sellerId/$orderNumber/video_description", null)
        val tags = sharedPreferences.getStringSet("$sellerId/$orderNumber/video_tags", null)
        val videos = sharedPreferences.getString("videos/$sellerId", null) ?: "[]"
        val videosArray = JSONArray(videos)
        videosArray.put(JSONObject().apply {
            put("path", path)
            put("order_number", orderNumber)
            put("title", title)
            put("description", description)
            put("tags", JSONArray(tags))
        })
        // apply() writes asynchronously, but the in-memory preferences change at once, so
        // refreshMedia already sees the new entry.
        sharedPreferences.edit().putString("videos/$sellerId", videosArray.toString()).apply()
        refreshMedia()
        (activity as? SellerMenuActivity)?.updateUploadsBadge()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The binding is built by hand; a layout without R.id.recyclerView fails immediately with
        // its resource name.
        return inflater.inflate(R.layout.fragment_seller_upload_details, container, false).also {
            val recyclerView = ViewBindings.findChildViewById<RecyclerView>(it, R.id.recyclerView)
                ?: throw NullPointerException("Missing required view with ID: ".plus(it.resources.getResourceName(R.id.recyclerView)))
            binding = UploadLayoutBinding(it as ConstraintLayout, recyclerView)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view hierarchy be collected while the fragment
        // lives on.
        binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A capture or crop can outlive the process or configuration, so the pending paths are
        // kept.
        outState.putString("photoPath", photoPath)
        outState.putString("videoPath", videoPath)
    }

    /**
     * Restores the pending paths. The capture and crop results, delivered after recreation, then
     * act on them as usual.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        savedInstanceState?.getString("photoPath")?.also {
            photoPath = it
        }
        savedInstanceState?.getString("videoPath")?.also {
            videoPath = it
        }
        super.onViewStateRestored(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, resources.displayMetrics).toInt()
        // Two columns, matching SpacingDecoration's even/odd column logic.
        binding!!.recyclerView.layoutManager = GridLayoutManager(context, 2)
        binding!!.recyclerView.addItemDecoration(SpacingDecoration(padding))
        binding!!.recyclerView.adapter = MediaAdapter(this)
        // The first load happens only after the adapter is attached, so its notify reaches it.
        refreshMedia()
    }

    /**
     * Offers to upload the first stored video of this order, which, since entries are appended, is
     * the oldest; without one it returns silently.
     */
    fun showUploadDialog() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val sellerId = sharedPreferences.getString("sellerId", null)!!
        val videos = sharedPreferences.getString("videos/$sellerId", null) ?: "[]"
        val videosArray = JSONArray(videos)
        val video = (0 until videosArray.length()).map { videosArray.optJSONObject(it) }.firstOrNull {
            it.optString("order_number") == orderNumber
        } ?: return
        val path = video.optString("path")
        val title = video.optString("title")
        val description = video.optString("description")
        // A missing tags array becomes empty, so tagList can be empty but never null.
        val tags = video.optJSONArray("tags") ?: JSONArray()
        val tagList = ArrayList<String>().apply {
            for (i in 0 until tags.length()) {
                add(tags.optString(i))
            }
        }
        val file = File(path)
        // file.length() is 0 for a missing file, so the dialog then shows a zero size rather than
        // failing.
        val size = Formatter.formatFileSize(context, file.length())
        AlertDialog.Builder(context)
            .setTitle(R.string.upload_video_now)
            .setMessage(getString(R.string.upload_video_message, size))
            .setPositiveButton(R.string.upload, UploadConfirmListener(this, sellerId, file, title, description, tagList))
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    companion object {
        /**
         * Tag for the size log in saveResizedImage.
         */
        val TAG: String = UploadDetailsFragment::class.java.simpleName

        /**
         * Renumbers this order's saved images so names run without gaps, continuing after the
         * stored count.
         */
        fun renameMediaFiles(context: Context, orderNumber: String) {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val sellerId = sharedPreferences.getString("sellerId", null)!!
            val sellerDir = File(context.filesDir, sellerId)
            val regex = Pattern.compile("^(\\d+)(?:_(\\d+))?\\.jpg$")
            // With no seller directory, listFiles returns null and nothing is renamed.
            val files = sellerDir.listFiles(OrderNumberFileFilter(regex, orderNumber)) ?: return
            Arrays.sort(files)
            var imageNumber = sharedPreferences.getInt("$sellerId/$orderNumber/count", 0)
            for (file in files) {
                // Pre-increment gives the same naming as saveResizedImage: with a stored count of
                // 0, files "<o>.jpg" and "<o>_3.jpg" become "<o>.jpg" and "<o>_2.jpg".
                val newName = "$orderNumber${if (++imageNumber == 1) "" else "_$imageNumber"}.jpg"
                // Files already carrying their target name are left in place.
                if (file.name == newName) continue
                file.renameTo(File(sellerDir, newName))
            }
        }
    }
}
