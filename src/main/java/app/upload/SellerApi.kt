/*
 * Declares the seller endpoints as a Retrofit interface, where the seller API key is always the
 * first path segment. The list calls page through user requests and price offers, the details
 * calls fetch one item by id, the two respond calls POST a reply body and return the raw
 * ResponseBody, and uploadImages sends a single multipart part.
 */
package app.upload

import com.google.gson.JsonElement
import de.lordenor.buchfreund.model.seller.SellerResponse
import de.lordenor.buchfreund.model.seller.UserPriceOffer
import de.lordenor.buchfreund.model.seller.UserPriceOfferList
import de.lordenor.buchfreund.model.seller.UserPriceOfferResponse
import de.lordenor.buchfreund.model.seller.UserRequest
import de.lordenor.buchfreund.model.seller.UserRequestList
import de.lordenor.buchfreund.model.seller.UserRequestResponse
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface SellerApi {
    @GET("{sellerAPIKey}/device/login")
    fun deviceLogin(@Path("sellerAPIKey") sellerAPIKey: String): Call<SellerResponse>

    /**
     * Unlike the others this key is nullable; Retrofit rejects a null path value with
     * IllegalArgumentException when the request is made.
     */
    @GET("{sellerAPIKey}/checkSellerAuth")
    fun checkSellerAuth(@Path("sellerAPIKey") apiKey: String?): Call<JsonElement>

    @GET("{sellerAPIKey}/userRequest/list/{page}")
    fun getUserRequestList(
        @Path("sellerAPIKey") sellerAPIKey: String,
        @Path("page") page: Int
    ): Call<UserRequestList>

    @GET("{sellerAPIKey}/userRequest/details/{userRequestId}")
    fun getUserRequestDetails(
        @Path("sellerAPIKey") sellerAPIKey: String,
        @Path("userRequestId") userRequestId: Int
    ): Call<UserRequest>

    @POST("{sellerAPIKey}/userRequest/responde")
    fun respondToUserRequest(
        @Path("sellerAPIKey") sellerAPIKey: String,
        @Body response: UserRequestResponse
    ): Call<ResponseBody>

    /**
     * The page number is a path segment, so page 1 requests userPriceOffer/list/1 after the key.
     */
    @GET("{sellerAPIKey}/userPriceOffer/list/{page}")
    fun getUserPriceOfferList(
        @Path("sellerAPIKey") sellerAPIKey: String,
        @Path("page") page: Int
    ): Call<UserPriceOfferList>

    @GET("{sellerAPIKey}/userPriceOffer/details/{userPriceOfferId}")
    fun getUserPriceOfferDetails(
        @Path("sellerAPIKey") sellerAPIKey: String,
        @Path("userPriceOfferId") userPriceOfferId: Int
    ): Call<UserPriceOffer>

    @POST("{sellerAPIKey}/userPriceOffer/responde")
    fun respondToUserPriceOffer(
        @Path("sellerAPIKey") sellerAPIKey: String,
        @Body response: UserPriceOfferResponse
    ): Call<ResponseBody>

    @Multipart
    @POST("{sellerAPIKey}/upload-bilder")
    fun uploadImages(
        @Path("sellerAPIKey") sellerAPIKey: String,
        @Part images: MultipartBody.Part
    ): Call<JsonElement>
}
