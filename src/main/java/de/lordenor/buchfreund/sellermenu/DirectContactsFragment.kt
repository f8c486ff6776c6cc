/*
 * Shows a seller's user requests in a list that loads page by page from the seller API and can be
 * refreshed by swiping. onViewCreated attaches RequestAdapter and calls loadUserRequests. Each
 * response either replaces the shared userRequests list (page 1) or adds to it, and updates the
 * empty text and the navigation badge. Binding a row whose book is not yet known calls fetchBook,
 * and BookCallback stores the book and redraws that row; a fetch made with openDetail also opens
 * the detail screen. The binding is non-null only between onCreateView and onDestroyView, so
 * asynchronous callbacks reach it through null-safe calls.
 */
package de.lordenor.buchfreund.sellermenu

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import de.lordenor.buchfreund.R
import de.lordenor.buchfreund.model.Book
import de.lordenor.buchfreund.model.seller.UserRequest
import de.lordenor.buchfreund.model.seller.UserRequestList
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import app.ui.ApiClient
import app.ui.RequestClickListener
import databinding.DirectContactsBinding
import databinding.ItemUserRequestBinding
import app.upload.DirectContactDetailsFragment
import app.upload.DirectContactsHostFragment
import app.upload.SellerApiClient

class DirectContactsFragment : Fragment() {
    private var binding: DirectContactsBinding? = null
    @JvmField val userRequests = mutableListOf<UserRequestBook>()
    /**
     * The 1-based page most recently requested; the adapter increments it to page forward, and a
     * refresh resets it to 1.
     */
    var page = 1
    /**
     * Comes from the last response's nbPages; it stays 0 until the first response arrives, so
     * binding rows cannot trigger paging before then.
     */
    private var totalPages = 0
    /**
     * Parses each request's insertDate; the Z pattern reads a numeric offset such as +0100.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())

    override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_seller_direct_contacts, container, false)
        // Each view that is found moves missingId on to the next id, so the exception names the
        // first required view that is missing.
        var missingId = R.id.recyclerView
        val recyclerView: RecyclerView? = view.findViewById(R.id.recyclerView)
        if (recyclerView != null) {
            missingId = R.id.swiperefresh
            val swipeRefresh: SwipeRefreshLayout? = view.findViewById(R.id.swiperefresh)
            if (swipeRefresh != null) {
                missingId = R.id.textView_no_user_requests
                val textViewNoUserRequests: TextView? = view.findViewById(R.id.textView_no_user_requests)
                if (textViewNoUserRequests != null) {
                    binding = DirectContactsBinding(
                        view as ConstraintLayout,
                        recyclerView,
                        swipeRefresh,
                        textViewNoUserRequests,
                    )
                    return binding!!.root
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding lets requests that finish after the view is gone skip the view
        // updates instead of touching a destroyed view.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding!!.swipeRefresh.setOnRefreshListener {
            // A refresh starts again at page 1, which replaces the list.
            page = 1
            loadUserRequests()
        }

        val layoutManager = LinearLayoutManager(context)
        binding!!.recyclerView.layoutManager = layoutManager
        binding!!.recyclerView.addItemDecoration(
            DividerItemDecoration(
                context, layoutManager.orientation
            )
        )
        // The adapter is an inner class, so it reads userRequests, page and totalPages from this
        // fragment directly.
        binding!!.recyclerView.adapter = RequestAdapter()

        loadUserRequests()
    }

    /**
     * Shows the refresh spinner, then asks for the page currently in page; the result arrives
     * later on the callback, which stops the spinner.
     */
    fun loadUserRequests() {
        binding!!.swipeRefresh.isRefreshing = true

        // The !! throws if no seller API key has been stored under sellerAPIKey.
        val sellerApiKey = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getString("sellerAPIKey", null)!!

        val request = SellerApiClient.sellerApi.getUserRequestList(sellerApiKey, page)

        request.enqueue(object : Callback<UserRequestList> {
            override fun onResponse(
                call: Call<UserRequestList>,
                response: Response<UserRequestList>
            ) {
                // Indicate that the refresh is complete. binding is null once the view is gone.
                binding?.swipeRefresh?.isRefreshing = false
                if (response.isSuccessful) {
                    // An empty body ends the handling here, so the list, empty text and badge stay
                    // as they were.
                    val responseBody = response.body() ?: return

                    // A first load or a refresh (page 1) replaces the list; later pages are added
                    // to the end, so after pages 1 and 2 the list holds both pages in order.
                    if (page == 1) {
                        userRequests.clear()
                    }
                    userRequests.addAll(responseBody.userRequests.map { UserRequestBook(it) })

                    totalPages = responseBody.nbPages

                    binding?.textViewNoUserRequests?.visibility =
                        if (userRequests.isEmpty()) View.VISIBLE else View.INVISIBLE

                    // Redrawing every row also runs the last-row check in onBindViewHolder again,
                    // which can request the next page.
                    binding?.recyclerView?.adapter?.notifyDataSetChanged()

                    // Counts loaded requests that have no seller message yet; for example, with 5
                    // loaded and 2 answered the badge shows 3, and a count of 0 removes the badge.
                    val indicator = userRequests.filter { it.userRequest.sellerMessage == null }.size
                    // The badge is updated only when the host activity is a SellerMenuActivity.
                    val activity = activity as? SellerMenuActivity
                    if (activity != null) {
                        if (indicator > 0)
                            activity.binding.navView.getOrCreateBadge(R.id.navigation_direct_contacts).number = indicator
                        else activity.binding.navView.removeBadge(R.id.navigation_direct_contacts)
                    }
                } else {
                    // A failed response leaves the list as it was; the spinner has already been
                    // stopped above.
                    Log.d(TAG, "response unsuccessful")
                }
            }

            override fun onFailure(call: Call<UserRequestList>, t: Throwable) {
                Log.e(TAG, "onFailure: call.request()=[${call.request()}]", t)
                binding?.swipeRefresh?.isRefreshing = false
            }
        })
    }

    /**
     * Receives one book lookup: it closes the progress dialog in every outcome, stores the book in
     * its UserRequestBook and redraws the row at the position recorded when the request was made.
     */
    private class BookCallback(
        private val alertDialog: AlertDialog?,
        private val userRequestBook: UserRequestBook,
        private val fragment: DirectContactsFragment,
        private val position: Int,
        private val openDetail: Boolean,
    ) :
        Callback<Book> {
        override fun onResponse(call: Call<Book>, response: Response<Book>) {
            alertDialog?.dismiss()

            if (response.isSuccessful) {
                // With an empty body the book stays null, so the row keeps a blank title.
                userRequestBook.book = response.body() ?: return

                fragment.binding?.recyclerView?.adapter?.notifyItemChanged(position)

                // Not once the list has left its screen.
                if (openDetail && fragment.isAdded)
                    fragment.openContactDetail(userRequestBook)
            } else {
                Log.d(TAG, "response unsuccessful")
            }
        }

        override fun onFailure(call: Call<Book>, t: Throwable) {
            Log.e(TAG, "onFailure: call.request()=[${call.request()}]", t)

            alertDialog?.dismiss()
        }
    }

    inner class RequestAdapter :
        RecyclerView.Adapter<RequestAdapter.RequestViewHolder>() {

        inner class RequestViewHolder(val binding: ItemUserRequestBinding) :
            RecyclerView.ViewHolder(binding.root) {
            init {
                // Every row gets the same click listener; onBindViewHolder turns clicking on or
                // off per row.
                itemView.setOnClickListener(RequestClickListener(this, this@DirectContactsFragment, 1))
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup, viewType: Int
        ): RequestViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_user_request, parent, false)
            // Same missing-view check as in onCreateView; textView_question_title is required to
            // exist but is not passed to the binding.
            var missingId = R.id.textView_answer
            val textViewAnswer: TextView? = view.findViewById(R.id.textView_answer)
            if (textViewAnswer != null) {
                missingId = R.id.textView_answer_title
                val textViewAnswerTitle: TextView? = view.findViewById(R.id.textView_answer_title)
                if (textViewAnswerTitle != null) {
                    missingId = R.id.textView_article
                    val textViewArticle: TextView? = view.findViewById(R.id.textView_article)
                    if (textViewArticle != null) {
                        missingId = R.id.textView_date
                        val textViewDate: TextView? = view.findViewById(R.id.textView_date)
                        if (textViewDate != null) {
                            missingId = R.id.textView_indicator
                            val textViewIndicator: TextView? = view.findViewById(R.id.textView_indicator)
                            if (textViewIndicator != null) {
                                missingId = R.id.textView_question
                                val textViewQuestion: TextView? = view.findViewById(R.id.textView_question)
                                if (textViewQuestion != null) {
                                    missingId = R.id.textView_question_title
                                    if (view.findViewById<TextView>(R.id.textView_question_title) != null) {
                                        val binding = ItemUserRequestBinding(
                                            view as ConstraintLayout,
                                            textViewAnswer = textViewAnswer,
                                            textViewAnswerTitle = textViewAnswerTitle,
                                            textViewArticle = textViewArticle,
                                            textViewDate = textViewDate,
                                            textViewIndicator = textViewIndicator,
                                            textViewQuestion = textViewQuestion,
                                        )
                                        return RequestViewHolder(binding)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            val resourceName = view.resources.getResourceName(missingId)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        override fun onBindViewHolder(holder: RequestViewHolder, position: Int) {
            val userRequestBook = userRequests[position]
            val userRequest = userRequestBook.userRequest
            val book = userRequestBook.book

            // Without a book the title is left blank and the book is fetched without a dialog; the
            // callback's notifyItemChanged binds the row again, this time with the title.
            if (book != null) {
                holder.binding.textViewArticle.text = book.title
            }
            else {
                holder.binding.textViewArticle.text = ""

                fetchBook(position, false)
            }

            // parse throws ParseException when insertDate does not match dateFormat; a valid
            // result is shown in the device's default date and time style.
            val date = dateFormat.parse(userRequest.insertDate)
            if (date != null)
                holder.binding.textViewDate.text = DateFormat.getDateTimeInstance()
                    .format(date)

            holder.binding.textViewQuestion.text = userRequest.userRequestMessage

            // An answered request shows its answer and a check mark and cannot be clicked; an
            // unanswered one hides the answer, shows an arrow and stays clickable.
            holder.binding.textViewAnswerTitle.visibility =
                if (userRequest.sellerMessage == null) View.GONE else View.VISIBLE
            holder.binding.textViewAnswer.visibility =
                if (userRequest.sellerMessage != null) View.VISIBLE else View.GONE
            holder.binding.textViewAnswer.text = userRequest.sellerMessage
            holder.binding.textViewIndicator.text =
                if (userRequest.sellerMessage == null) "›" else "✓"
            holder.itemView.isClickable = userRequest.sellerMessage == null

            // Binding the last row loads the next page while pages remain; with totalPages 3 and
            // page 1, it sets page to 2 and loads page 2.
            if (position == itemCount - 1 && page < totalPages) {
                page++
                loadUserRequests()
            }
        }

        override fun getItemCount() = userRequests.size
    }

    /**
     * When openDetail is set, a progress dialog stays open until BookCallback dismisses it and
     * then opens the detail screen; the adapter passes false for background title loads.
     */
    fun fetchBook(position: Int, openDetail: Boolean = true) {
        var alertDialog: AlertDialog? = null

        if (openDetail) {
            alertDialog =
                AlertDialog.Builder(context).setView(R.layout.dialog_progress).show()
        }

        val userRequestBook = userRequests[position]

        // The country stored under lastCountryId is used for the lookup, falling back to 1 when
        // none has been stored.
        val lastCountryId = PreferenceManager.getDefaultSharedPreferences(requireContext())
            .getInt("lastCountryId", 1)

        val request: Call<Book> = ApiClient.service
            .getBook(
                userRequestBook.userRequest.bookId.toString(),
                lastCountryId,
                userRequestBook.userRequest.dataSource
            )

        request.enqueue(BookCallback(alertDialog, userRequestBook, this, position, openDetail))
    }

    /**
     * Passes the request and its book to DirectContactDetailsFragment.create as Gson JSON; the
     * book is null if it has not been fetched yet.
     */
    fun openContactDetail(userRequestBook: UserRequestBook) {
        val gson = Gson()
        val userRequestJson = gson.toJson(userRequestBook.userRequest)
        val bookJson = gson.toJson(userRequestBook.book)
        val parentFragment = parentFragment
        // The toolbar title changes only when the host is a DirectContactsHostFragment.
        if (parentFragment is DirectContactsHostFragment) {
            val toolbar = parentFragment.view?.findViewById<Toolbar>(R.id.toolbar_main)
            toolbar?.setTitle(R.string.direct_contact)
        }

        val detailFragment = DirectContactDetailsFragment.create(userRequestJson, bookJson)
        // add stacks the detail over frame_direct_contact without removing what is already there,
        // and the back-stack entry lets Back close it again.
        parentFragmentManager.beginTransaction()
            .add(R.id.frame_direct_contact, detailFragment)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Pairs a request with its book, which stays null until a fetch succeeds.
     */
    class UserRequestBook(val userRequest: UserRequest) {
        @JvmField var book: Book? = null
    }

    companion object {
        private const val TAG = "DirectContactsFragment"
    }
}
