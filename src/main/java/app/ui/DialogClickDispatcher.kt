/*
 * One DialogInterface.OnClickListener serves dialogs on several screens. The integer type picks a
 * branch, and target is cast to the object that branch needs. Type 1 records that the notification
 * prompt should be skipped. Type 0 starts a photo or video capture, or a pick, for a book. Type 2
 * copies a saved address into the order address form, and the remaining types log the user out.
 * DeleteUserCallback also calls the logout branch directly after an account is deleted.
 */
package app.ui

import android.Manifest
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.preference.PreferenceManager

import com.google.android.material.snackbar.Snackbar

import de.lordenor.buchfreund.BookDetailsFragment
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.StartLayoutFragment

/** Dialog click handler; [type] selects which screen's dialog is handled. */
class DialogClickDispatcher(val target: Any, val type: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The cast in each branch throws ClassCastException if target does not match type. Any
        // type other than 0, 1 or 2 is treated as StartLayoutFragment.
        when (type) {
            1 -> { // From MainActivity
                // Here target is the preferences object itself, not the activity.
                val prefs = target as SharedPreferences
                // Any button in this dialog sets the flag, since which is not checked.
                prefs.edit { putBoolean("skip_seller_prompt_to_enable_notifications", true) }
            }
            0 -> { // From BookDetailsFragment
                val fragment = target as BookDetailsFragment
                // Item indices are fixed: 0 takes a photo, 1 picks an image, 2 records a video and
                // 3 picks a video. Reordering the dialog items must keep them. Other values do
                // nothing.
                when (which) {
                    // For a photo, the capture starts at once when the camera permission is
                    // granted. If the system says a rationale should be shown, an indefinite
                    // Snackbar explains it and its OK action asks again. Otherwise the permission
                    // is requested directly.
                    0 -> if (ContextCompat.checkSelfPermission(
                            fragment.requireContext(),
                            Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                    ) fragment.takePhoto() else if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        // binding!! throws if the fragment's view is gone when the item is tapped.
                        Snackbar
                            .make(
                                fragment.binding!!.root,
                                R.string.camera_access_required,
                                Snackbar.LENGTH_INDEFINITE
                            ).setAction(R.string.ok) { _ ->
                                fragment.requestCameraPermissionLauncher.launch(
                                    Manifest.permission.CAMERA
                                )
                            }.show()
                    } else fragment.requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    // Picking runs without any permission check, unlike the two capture items.
                    1 -> fragment.pickImageLauncher.launch("image/*")
                    // For video, the same three-way check of the camera permission runs before
                    // recordVideo.
                    2 -> if (ContextCompat.checkSelfPermission(
                            fragment.requireContext(),
                            Manifest.permission.CAMERA
                        ) == PackageManager.PERMISSION_GRANTED
                    ) fragment.recordVideo() else if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        Snackbar
                            .make(
                                fragment.binding!!.root,
                                R.string.camera_access_required,
                                Snackbar.LENGTH_INDEFINITE
                            ).setAction(R.string.ok) { _ ->
                                fragment.requestStoragePermissionLauncher.launch(
                                    Manifest.permission.CAMERA
                                )
                            }.show()
                    } else fragment.requestStoragePermissionLauncher.launch(Manifest.permission.CAMERA)
                    // Like the image item, the video pick launches without a permission check.
                    3 -> fragment.pickVideoLauncher.launch("video/*")
                }
            }
            // Fills the order address form from the saved address the user tapped.
            2 -> { // From OrderAddressFragment
                val fragment = target as OrderAddressFragment
                // binding!! throws if the form's view is gone when the click arrives.
                val binding = fragment.binding!!
                // which indexes addresses directly, so the dialog items must be in the same order
                // as fragment.addresses. An out-of-range index throws.
                val selectedAddress = fragment.addresses[which]
                // indexOf compares with equals, so the stored salutation must match an entry of
                // the salutations array exactly, in the same language and spelling.
                val salutationPosition = fragment.resources.getStringArray(
                    R.array.salutations
                ).indexOf(selectedAddress.salutation)
                // An unknown salutation leaves the spinner unchanged. A salutation at array index
                // 0 selects spinner position 1.
                if (salutationPosition != -1) binding.salutationSpinner.setSelection(salutationPosition + 1) // +1 skips the spinner's first entry
                // Each text field is overwritten, so anything typed into the form before is
                // replaced.
                binding.editTextFirstName.setText(selectedAddress.firstName)
                binding.editTextLastName.setText(selectedAddress.lastName)
                // The address's additional line goes into the company field.
                binding.editTextCompany.setText(selectedAddress.additional)
                binding.editTextStreetNr.setText(selectedAddress.addressLine)
                binding.editTextZip.setText(selectedAddress.zipCode)
                binding.editTextCity.setText(selectedAddress.city)
                // Find and set the correct country in the spinner
                val shipRegionPosition = fragment.shippingRegions.indexOfFirst {
                    // Region ids are strings. A non-numeric id becomes null and never matches
                    // countryId.
                    it.id.toIntOrNull() == selectedAddress.countryId
                }
                // With no matching region, the country and state spinners keep their previous
                // selection and adapter.
                if (shipRegionPosition != -1) {
                    // The list index is used as the spinner position with no offset, so
                    // shippingRegions must be in the same order as the country spinner's items.
                    binding.countrySpinner.setSelection(shipRegionPosition)

                    // Now, re-populate the state spinner based on the selected country
                    val country =
                        fragment.shippingRegions[shipRegionPosition]
                    // States are matched to the chosen region by its kuerzel code, so the state
                    // list holds only states of that country.
                    val statesForCountry =
                        fragment.states.filter { it.countryCode == country.kuerzel }
                    // The leading empty string is the unselected first entry, so state index i
                    // sits at spinner position i + 1.
                    val stateHint = mutableListOf("")
                    stateHint.addAll(statesForCountry.map { it.subName })
                    // A new adapter replaces the old state list. If no state matches below, the
                    // spinner ends on the empty first entry.
                    binding.stateSpinner.adapter = ArrayAdapter(
                        fragment.requireContext(),
                        R.layout.simple_spinner_dropdown_item_14sp,
                        stateHint
                    )

                    // And set the correct state
                    if (selectedAddress.stateId != null) {
                        // statePosition indexes statesForCountry. For example, the third state of
                        // the country has index 2 and appears at spinner position 3.
                        val statePosition = statesForCountry.indexOf(selectedAddress.stateId)
                        if (statePosition != -1) {
                            binding.stateSpinner.setSelection(statePosition + 1) // +1 for the leading empty entry
                        }
                    }
                }
                // The phone is set outside the region check, so it is filled even when no region
                // matched.
                binding.editTextPhone.setText(selectedAddress.phone)
            }
            else -> { // From StartLayoutFragment
                // Logging out removes the stored session and seller data, then updates the start
                // screen.
                val fragment = target as StartLayoutFragment
                // Logging out removes the session, seller and address keys. It resets
                // lastCountryId to 1 instead of removing it and marks the cart as changed.
                PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit { remove("userAuth").remove("email").remove("username").remove("hasActiveSellerAccount").putInt("lastCountryId", 1).remove("addressesJSON").putBoolean("cartHasChanged", true).remove("lastCouponCode").remove("sellerId").remove("sellerAPIKey") }
                // The in-memory ApiClient.userAuth is cleared as well as the preferences, so the
                // stored and the running session agree.
                ApiClient.userAuth = null
                // The safe call skips the dismissal when no popup is open.
                fragment.popupWindow?.dismiss() // Dismiss the popup
                // The greeting and the cart are refreshed so the start screen no longer shows the
                // user. The cart refresh that follows casts the host to MainActivity, which throws
                // for any other host or a detached fragment.
                fragment.updateGreeting() // Update greeting msg on StartLayout
                (fragment.activity as MainActivity).refreshCart()
                Toast.makeText(fragment.context, R.string.logged_out, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
