/*
 * Declares the Retrofit endpoints of the shop's HTTP API: accounts, book and seller search,
 * wishlists, addresses, carts, payment, seller listings, direct contacts and price offers. Each
 * method only builds a Call, and nothing is sent until the caller enqueues or executes it, as
 * AddressSaveCallback does with getAddresses. Because every path starts with a slash, Retrofit
 * resolves it against the host root of the base URL and drops any path that the base URL has.
 */
package app.ui

import de.lordenor.buchfreund.model.Address
import de.lordenor.buchfreund.model.AddressResponse
import de.lordenor.buchfreund.model.Book
import de.lordenor.buchfreund.model.BookRequest
import de.lordenor.buchfreund.model.Cart
import de.lordenor.buchfreund.model.CartInfoResponse
import de.lordenor.buchfreund.model.CartItemRequest
import de.lordenor.buchfreund.model.CartRequest
import de.lordenor.buchfreund.model.Catalog
import de.lordenor.buchfreund.model.Country
import de.lordenor.buchfreund.model.CouponCode
import de.lordenor.buchfreund.model.PasswordChange
import de.lordenor.buchfreund.model.PasswordChangeRequest
import de.lordenor.buchfreund.model.PasswordReset
import de.lordenor.buchfreund.model.PasswordResetRequest
import de.lordenor.buchfreund.model.PaymentResponse
import de.lordenor.buchfreund.model.PayumPaymentInfo
import de.lordenor.buchfreund.model.PurchaseCartRequest
import de.lordenor.buchfreund.model.Search
import de.lordenor.buchfreund.model.SearchResponse
import de.lordenor.buchfreund.model.Seller
import de.lordenor.buchfreund.model.SellerFilter
import de.lordenor.buchfreund.model.SellerSearchResponse
import de.lordenor.buchfreund.model.State
import de.lordenor.buchfreund.model.UserLogin
import de.lordenor.buchfreund.model.UserLoginRequest
import de.lordenor.buchfreund.model.UserRegistration
import de.lordenor.buchfreund.model.UserRegistrationRequest
import de.lordenor.buchfreund.model.Wishlist
import de.lordenor.buchfreund.model.WishlistRequest
import de.lordenor.buchfreund.model.WishlistResponse
import de.lordenor.buchfreund.model.seller.UserPriceOffer
import de.lordenor.buchfreund.model.seller.UserPriceOfferRequest
import de.lordenor.buchfreund.model.seller.UserRequest
import de.lordenor.buchfreund.model.seller.UserRequestRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.POST
import retrofit2.http.Path
import okhttp3.ResponseBody

interface ApiService {

    /**
     * RegisterCallback handles this Call and stores the returned userAuth for later requests.
     */
    @POST("/api/user/register")
    fun registerUser(@Body userRegistrationRequest: UserRegistrationRequest): Call<UserRegistration>

    @POST("/api/user/login")
    fun login(@Body userLoginRequest: UserLoginRequest): Call<UserLogin>

    @POST("/api/user/password/forgot")
    fun requestPasswordReset(@Body passwordResetRequest: PasswordResetRequest): Call<PasswordReset>

    @POST("/api/search/seller")
    fun searchSellers(@Body sellerFilter: SellerFilter): Call<SellerSearchResponse>

    @POST("/api/search/book")
    fun searchBooks(@Body search: Search): Call<SearchResponse>

    @POST("/api/search/book_new")
    fun searchBooksNew(@Body search: Search): Call<SearchResponse>

    /**
     * SellerLoadCallback is written for the Call<Seller> that this returns.
     */
    @GET("/api/model/seller/{sellerId}")
    fun getSeller(@Path("sellerId") sellerId: Int): Call<Seller>

    /**
     * All three segments are required. The String bookId is path-encoded, so a slash in it becomes
     * an escaped character instead of starting a new segment.
     */
    @GET("/api/model/book/{bookId}/{countryId}/{dataSource}")
    fun getBook(
        @Path("bookId") bookId: String,
        @Path("countryId") countryId: Int,
        @Path("dataSource") dataSource: Int
    ): Call<Book>

    @GET("/api/user/list/wishlist")
    fun getWishlists(): Call<List<Wishlist>>

    @POST("/api/user/wishlist/add")
    fun addToWishlist(@Body wishlistRequest: WishlistRequest): Call<WishlistResponse>

    @POST("/api/user/wishlist/remove")
    fun removeFromWishlist(@Body wishlistRequest: WishlistRequest): Call<WishlistResponse>

    @GET("/api/user/list/address")
    fun getAddresses(): Call<List<Address>>

    @POST("/api/user/address/add")
    fun addAddress(@Body address: Address): Call<AddressResponse>

    @POST("/api/user/address/remove")
    fun removeAddress(@Body address: Address): Call<AddressResponse>

    /**
     * A HEAD answer has no body, so the result shows only in the HTTP status. With Call<Void>,
     * body() gives no value even on success.
     */
    @HEAD("/api/email/exists/{email}")
    fun checkEmailExists(@Path("email") email: String): Call<Void>

    @GET("/api/list/shipping-region-detailed")
    fun getShippingRegions(): Call<List<Country>>

    @GET("/api/list/state")
    fun getStates(): Call<List<State>>

    /**
     * This reads carts but uses POST, so the filter travels in a request body.
     */
    @POST("/api/cart/show")
    fun getCarts(@Body cartRequest: CartRequest): Call<List<Cart>>

    @POST("/api/cart/item/remove")
    fun removeCartItem(@Body cartItemRequest: CartItemRequest): Call<CartInfoResponse>

    /**
     * Both quantity steps take a BookRequest, while item removal takes a CartItemRequest.
     */
    @POST("/api/cart/item/quantity/down")
    fun decreaseCartItemQuantity(@Body bookRequest: BookRequest): Call<CartInfoResponse>

    @POST("/api/cart/item/quantity/up")
    fun increaseCartItemQuantity(@Body bookRequest: BookRequest): Call<CartInfoResponse>

    /**
     * Prepares a PayPal payment and returns a PaymentResponse. checkPayPalPayment then looks the
     * payment up by the token segment.
     */
    @POST("/api/payment/prepare/payPal")
    fun preparePayPalPayment(@Body purchaseCartRequest: PurchaseCartRequest): Call<PaymentResponse>

    @GET("/api/payment/check/payPal/{token}")
    fun checkPayPalPayment(@Path("token") token: String): Call<PayumPaymentInfo>

    @POST("/api/cart/purchase")
    fun purchaseCart(@Body purchaseCartRequest: PurchaseCartRequest): Call<CartInfoResponse>

    @GET("/api/list/sellerFavorites/{sellerId}")
    fun getSellerFavorites(@Path("sellerId") sellerId: Int): Call<List<Book>>

    /**
     * The seller list comes back as an untyped Gson JsonArray, so callers read its fields
     * themselves. getSellerFavoriteProducts works the same way.
     */
    @GET("/api/list/seller")
    fun getSellerList(): Call<com.google.gson.JsonArray>

    @GET("/api/productDisplay/sellerFavorites")
    fun getSellerFavoriteProducts(): Call<com.google.gson.JsonArray>

    @GET("/api/list/sellerCatalog/{sellerId}")
    fun getSellerCatalog(@Path("sellerId") sellerId: Int): Call<List<Catalog>>

    /**
     * The raw OkHttp ResponseBody is left for the caller to parse. It can be read only once and
     * should be closed afterwards. getPriceOffer and createDirectContact return the same type.
     */
    @GET("/api/direktContact/{dataSource}/{bookId}")
    fun getDirectContact(
        @Path("dataSource") dataSource: Int,
        @Path("bookId") bookId: String
    ): Call<ResponseBody>

    @GET("/api/direktContact/list/messages")
    fun getDirectContactMessages(): Call<List<UserRequest>>

    /**
     * Returned as a Gson JsonObject with no typed model, so callers pick out the keys themselves.
     */
    @GET("/api/list/availableSearchCountries")
    fun getAvailableSearchCountries(): Call<com.google.gson.JsonObject>

    @GET("/api/priceOffer/{bookId}/{dataSource}")
    fun getPriceOffer(
        @Path("bookId") bookId: String,
        @Path("dataSource") dataSource: Int
    ): Call<ResponseBody>

    @GET("/api/priceOffer/list")
    fun getPriceOffers(): Call<List<UserPriceOffer>>

    @POST("/api/priceOffer")
    fun createPriceOffer(@Body request: UserPriceOfferRequest): Call<UserPriceOffer>

    @POST("/api/direktContact")
    fun createDirectContact(@Body request: UserRequestRequest): Call<ResponseBody>

    /**
     * The code is a path segment and is looked up as typed.
     */
    @GET("/api/cart/couponCode/{code}")
    fun getCouponCode(@Path("code") code: String): Call<CouponCode>

    /**
     * The request takes no argument, so it names no coupon, and its answer shows only in the
     * status.
     */
    @HEAD("/api/cart/couponCode/remove")
    fun removeCouponCode(): Call<Void>

    /**
     * Deletes the logged-in user's account after checking its password. A wrong password answers
     * error=true.
     */
    @POST("/api/user/delete")
    fun deleteUser(@Body passwordChangeRequest: PasswordChangeRequest): Call<PasswordChange>
}
