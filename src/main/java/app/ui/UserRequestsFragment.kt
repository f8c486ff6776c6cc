/*
 * Shows the user's direct-contact messages in a pull-to-refresh list. loadUserRequests fetches the
 * messages, replaces the shared userRequests list and redraws the adapter. The adapter binds each
 * entry, and for entries without a book it calls fetchBook, whose BookDetailsCallback stores the
 * book on the item and redraws that row. When showDetails is set, fetchBook also shows a progress
 * dialog and afterwards opens BookDetailsFragment over the list. The binding exists only between
 * onCreateView and onDestroyView, so the async callbacks read it null-safely.
 */
package app.ui

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import de.lordenor.buchfreund.BookDetailsFragment
import de.lordenor.buchfreund.MainActivity
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.databinding.DirectContactsBinding
import de.lordenor.buchfreund.databinding.ItemMessageBinding
import de.lordenor.buchfreund.model.Book
import de.lordenor.buchfreund.model.seller.UserRequest
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserRequestsFragment : Fragment() {

  /**
   * Null outside the view lifecycle; replies that arrive after onDestroyView see null and skip all
   * UI updates.
   */
  var binding: DirectContactsBinding? = null
  /**
   * Backs the adapter and is indexed by adapter position; fetchBook and BookDetailsCallback both
   * rely on positions matching this list.
   */
  @JvmField
  val userRequests = ArrayList<UserRequestItem>()
  /**
   * Parses insertDate strings whose zone is a numeric offset such as +0100, as the pattern letter
   * Z requires.
   */
  val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())

  /**
   * Pairs a request with its book, which stays null until a fetchBook reply fills it in.
   */
  class UserRequestItem(val userRequest: UserRequest) {
    @JvmField
    var book: Book? = null
  }

  /**
   * The element of dialogRef holds the progress dialog only when showDetails was set; otherwise it
   * is null and the dismiss calls do nothing.
   */
  class BookDetailsCallback(
      private val dialogRef: Ref.ObjectRef<AlertDialog>,
      private val item: UserRequestItem,
      private val fragment: UserRequestsFragment,
      private val position: Int,
      private val showDetails: Boolean
  ) : Callback<Book> {
    override fun onResponse(call: Call<Book>, response: Response<Book>) {
      // The dialog is dismissed before any checks, so it also closes on unsuccessful or bodiless
      // replies.
      dialogRef.element?.dismiss()
      if (response.isSuccessful) {
        val book = response.body() ?: return
        item.book = book
        // Once the view is gone the book is only kept.
        val binding = fragment.binding ?: return
        // Only this row is redrawn; now that the book is set, rebinding shows its title instead of
        // starting another fetch.
        binding.recyclerView.adapter?.notifyItemChanged(position)
        if (showDetails) fragment.openBookDetails(item)
      } else {
        Log.d(TAG, "response unsuccessful")
      }
    }

    override fun onFailure(call: Call<Book>, t: Throwable) {
      Log.d(TAG, "onFailure: call.request()=[${call.request()}]", t)
      dialogRef.element?.dismiss()
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val view = inflater.inflate(R.layout.fragment_direct_contacts, container, false)
    binding = DirectContactsBinding.bind(view)
    return view
  }

  override fun onDestroyView() {
    super.onDestroyView()
    binding = null
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    (activity as? MainActivity)?.supportActionBar?.setTitle(R.string.messages)
    binding!!.swiperefresh.setOnRefreshListener { loadUserRequests() }
    binding!!.recyclerView.layoutManager = LinearLayoutManager(context)
    binding!!.recyclerView.addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL))
    binding!!.recyclerView.adapter = MessagesAdapter()
    loadUserRequests()
  }

  fun loadUserRequests() {
    // The spinner is turned on here and turned off in both the success and failure callbacks.
    binding!!.swiperefresh.isRefreshing = true
    ApiClient.service.getDirectContactMessages().enqueue(object : Callback<List<UserRequest>> {

      override fun onResponse(call: Call<List<UserRequest>>, response: Response<List<UserRequest>>) {
        binding?.swiperefresh?.isRefreshing = false
        if (response.isSuccessful) {
          // A null body leaves the list and the empty-state text unchanged.
          response.body()?.let {
            // Cleared here, so the reply replaces the old entries instead of being appended to them.
            userRequests.clear()
            userRequests.addAll(it.map { ur -> UserRequestItem(ur) })
            // INVISIBLE hides the empty-state text but keeps its layout space.
            binding?.textViewNoMessages?.visibility = if (userRequests.isEmpty()) View.VISIBLE else View.INVISIBLE
            binding?.recyclerView?.adapter?.notifyDataSetChanged()
          }
        } else {
          Log.d(TAG, "response unsuccessful")
        }
      }

      override fun onFailure(call: Call<List<UserRequest>>, t: Throwable) {
        Log.d(TAG, "onFailure: call.request()=[${call.request()}]", t)
        binding?.swiperefresh?.isRefreshing = false
      }
    })
  }

  /**
   * The book goes to the details fragment as JSON under bookJSON; if it is still null, Gson writes
   * the literal null.
   */
  fun openBookDetails(userRequestBook: UserRequestItem) {
    val fragment: Fragment = BookDetailsFragment()
    val args = Bundle()
    args.putString("bookJSON", Gson().toJson(userRequestBook.book))
    fragment.setArguments(args)
    // The fragment is added rather than replaced and pushed on the back stack, so Back removes it
    // and reveals this list again.
    parentFragmentManager.beginTransaction()
        .add(R.id.frame_start, fragment)
        .addToBackStack(null)
        .commit()
  }

  fun fetchBook(position: Int, showDetails: Boolean) {
    // The ObjectRef lets the callback dismiss a dialog that exists only in the showDetails case,
    // as with background fetches started from binding.
    val dialogRef = Ref.ObjectRef<AlertDialog>()
    if (showDetails) {
      dialogRef.element = AlertDialog.Builder(context)
          .setView(R.layout.dialog_progress)
          .show()
    }
    // The position must still index userRequests at call time, because the item is looked up
    // before the request is sent.
    val item = userRequests[position]
    // Country id 1 is used when no lastCountryId has been stored.
    val countryId: Int = PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt("lastCountryId", 1)
    ApiClient
        .service
        .getBook(item.userRequest.bookId.toString(), countryId, item.userRequest.dataSource)
        .enqueue(BookDetailsCallback(dialogRef, item, this, position, showDetails))
  }

  inner class MessagesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class MessageViewHolder(val binding: ItemMessageBinding) : RecyclerView.ViewHolder(binding.root) {
      init {
        // The click listener is attached once per holder at creation rather than on every bind.
        binding.root.setOnClickListener(RequestClickListener(this, this@UserRequestsFragment, 0))
      }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      val binding = ItemMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
      return MessageViewHolder(binding)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
      // onCreateViewHolder only ever creates MessageViewHolder, so this cast holds.
      val holder = viewHolder as MessageViewHolder
      val item = userRequests[position]
      val book = item.book
      // A book-less item starts a background fetch on every bind until a reply stores a book.
      if (book != null) {
        holder.binding.textViewArticle.text = book.title
      } else {
        fetchBook(position, false)
      }
      val userRequest = item.userRequest
      val insertDate = dateFormat.parse(userRequest.insertDate)
      if (insertDate != null) {
        holder.binding.textViewDate.text = DateFormat.getDateTimeInstance().format(insertDate)
      }
      var userMessage = userRequest.userRequestMessage
      // The flags are nullable, so comparing with true treats null as false.
      if (userRequest.userRequestImage == true) {
        userMessage += "\n\n\u2611 " + getString(R.string.user_request_image_message)
        if (userRequest.userRequestImageMessage != null) {
          userMessage += "\n" + userRequest.userRequestImageMessage
        }
      }
      // With no image section, the extra newline still leaves a blank line before the first check
      // mark. For question Q with an image note M and a video, the text is Q, a blank line, the
      // image line, M, then the video line.
      if (userRequest.userRequestVideo == true) {
        if (userRequest.userRequestImage != true) userMessage += "\n"
        userMessage += "\n\u2611 " + getString(R.string.user_request_video_message)
      }
      holder.binding.textViewQuestion.text = userMessage
      // Requests the seller has not answered show a fixed placeholder.
      if (userRequest.sellerMessage != null) {
        holder.binding.textViewAnswer.text = userRequest.sellerMessage
      } else {
        holder.binding.textViewAnswer.setText(R.string.no_response_yet)
      }
    }

    override fun getItemCount(): Int {
      return userRequests.size
    }
  }

  companion object {
    val TAG: String = UserRequestsFragment::class.java.simpleName
  }
}
