/*
 * Handles the result of a request for the address list. A successful response with a body is
 * cached as JSON, together with a fetch timestamp, in the default shared preferences. It is then
 * copied into the fragment's address list and shown by telling the recycler view's adapter to
 * redraw. Unsuccessful responses and failures are only logged.
 */
package app.ui

import android.util.Log
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import de.lordenor.buchfreund.model.Address
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddressesCallback(private val fragment: AddressBookFragment) : Callback<List<Address>> {
    override fun onResponse(call: Call<List<Address>>, response: Response<List<Address>>) {
        if (response.isSuccessful) {
            Log.d(AddressBookFragment.TAG, "response successful")
            val addresses = response.body()
            // A successful response without a body leaves the cache, the timestamp and the shown
            // list untouched.
            addresses ?: return
            PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit().putString("addressesJSON", Gson().toJson(addresses))
                .putLong("lastAddressesUpdate", System.currentTimeMillis()).apply()
            fragment.addresses = ArrayList(addresses)
            val adapter: RecyclerView.Adapter<*>? = fragment.binding!!.recyclerView.getAdapter()
            adapter?.notifyDataSetChanged()
        } else {
            Log.d(AddressBookFragment.TAG, "response unsuccessful")
        }
    }

    override fun onFailure(call: Call<List<Address>>, t: Throwable) {
        Log.e(AddressBookFragment.TAG, "onFailure: call.request()=[" + call.request() + "]", t)
    }
}
