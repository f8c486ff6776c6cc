/*
 * Shows a direct-contact form for a book, which onCreate decodes from the fragment arguments as
 * JSON, along with an optional user request. onCreateView inflates the layout, checks that each
 * required child view exists, and bundles them into binding, which lives from onCreateView until
 * onDestroyView. onViewCreated wires the close and send clicks. It hides the picture upload when
 * the book already has 9 images and the video upload when the book has a YouTube id. When a user
 * request is present, it fills the fields from that request and locks them.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings

import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.gson.Gson

import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.Book
import de.lordenor.buchfreund.model.seller.UserRequest

import databinding.FragmentDirectContactBinding

/**
 * The fragment must be created with arguments holding bookJson. onViewCreated reads book, and a
 * lateinit book that was never set throws UninitializedPropertyAccessException.
 */
class DirectContactFragment : Fragment() {

    // View binding
    @JvmField
    var binding: FragmentDirectContactBinding? = null

    // Directcontact Logic
    lateinit var book: Book // The book for which the direct contact is requested

    // Seller logic
    var userRequest: UserRequest? = null

    // Utility
    companion object { val TAG: String = DirectContactFragment::class.java.simpleName }

    // Standard Fragment Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Get the book from the arguments passed to this fragment.
        arguments?.let { args ->
            Gson().apply {
                book = fromJson(args.getString("bookJson"), Book::class.java)
                // Gson returns null for a null JSON string, so without userRequestJson the
                // userRequest stays null and the form remains editable.
                userRequest = fromJson(args.getString("userRequestJson"), UserRequest::class.java)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_direct_contact, container, false)
        // Look up each required child view; missingId holds the one currently checked
        var missingId = R.id.button_close
        val closeButton = ViewBindings.findChildViewById<Button>(view, R.id.button_close)
        if (closeButton != null) {
            // missingId is advanced before each lookup, so a failure at any depth leaves it naming
            // exactly the view that was not found. For example, a layout without editText_message
            // fails at the third check with missingId equal to R.id.editText_message.
            missingId = R.id.button_send
            val sendButton = ViewBindings.findChildViewById<Button>(view, R.id.button_send)
            if (sendButton != null) {
                missingId = R.id.editText_message
                val messageEditText = ViewBindings.findChildViewById<EditText>(view, R.id.editText_message)
                if (messageEditText != null) {
                    missingId = R.id.editText_pictures_message
                    val picturesMessageEditText = ViewBindings.findChildViewById<EditText>(view, R.id.editText_pictures_message)
                    if (picturesMessageEditText != null) {
                        missingId = R.id.layout_pictures
                        val picturesLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.layout_pictures)
                        if (picturesLayout != null) {
                            missingId = R.id.layout_video
                            val videoLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, R.id.layout_video)
                            if (videoLayout != null) {
                                missingId = R.id.switch_pictures
                                val picturesSwitch = ViewBindings.findChildViewById<SwitchMaterial>(view, R.id.switch_pictures)
                                if (picturesSwitch != null) {
                                    missingId = R.id.switch_video
                                    val videoSwitch = ViewBindings.findChildViewById<SwitchMaterial>(view, R.id.switch_video)
                                    if (videoSwitch != null) {
                                        missingId = R.id.textView_message_sent
                                        val messageSentTextView = ViewBindings.findChildViewById<TextView>(view, R.id.textView_message_sent)
                                        if (messageSentTextView != null) {
                                            missingId = R.id.textView_personal_data
                                            // This view is only checked for presence and is not
                                            // passed into the binding.
                                            if (ViewBindings.findChildViewById<TextView>(view, R.id.textView_personal_data) != null) {
                                                // The cast assumes the layout's root is a
                                                // ScrollView; any other root throws
                                                // ClassCastException.
                                                val rootView = view as ScrollView
                                                binding = FragmentDirectContactBinding(
                                                    rootView, closeButton, sendButton, messageEditText,
                                                    picturesMessageEditText, picturesLayout, videoLayout,
                                                    picturesSwitch, videoSwitch, messageSentTextView
                                                )
                                                return rootView
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups returned null; getResourceName turns the integer ID
        // into its resource name for the message.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared because the view hierarchy is destroyed while the fragment itself may live on.
        // Any binding!! use after this point throws.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // binding is non-null here because onCreateView either assigned it or threw.
        binding!!.apply {

            // Set Up Listeners
            closeButton.setOnClickListener(ClickDispatcher(this@DirectContactFragment, 5)) // Close button
            sendButton.setOnClickListener(DispatchClickListener(this@DirectContactFragment, 4)) // Send button

            // Initial UI State
            // If there are already 9 images, hide the image upload layout.
            if (book.cntImage == 9) (picturesLayout as ConstraintLayout).visibility = View.GONE
            // If there is already a video, hide the video upload layout.
            if (book.youtubeId != null) (videoLayout as ConstraintLayout).visibility = View.GONE

            // Seller logic
            if (userRequest != null) {
                // A present userRequest turns the screen into a read-only view of that request:
                // each field is filled from it and then disabled.
                messageSentTextView.visibility = View.VISIBLE
                // userRequest is a mutable property, so Kotlin cannot smart-cast it after the null
                // check, and each access needs !!.
                messageEditText.setText(userRequest!!.userRequestMessage)
                messageEditText.isEnabled = false
                (picturesSwitch as SwitchMaterial).isChecked = userRequest!!.userRequestImage == true
                (picturesSwitch as SwitchMaterial).isEnabled = false
                picturesMessageEditText.setText(userRequest!!.userRequestImageMessage)
                picturesMessageEditText.isEnabled = false
                (videoSwitch as SwitchMaterial).isChecked = userRequest!!.userRequestVideo == true
                (videoSwitch as SwitchMaterial).isEnabled = false
                // Hiding send leaves close as the only action for a request that already exists.
                sendButton.visibility = View.GONE
            }
        }
    }
}
