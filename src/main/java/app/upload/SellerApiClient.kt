package app.upload

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object SellerApiClient {
    var cachedApiKey: String? = null
    var apiKey: String? = null
    /**
     * Built once, on first access to the object. Every request goes through
     * DeviceHeaderInterceptor as a network interceptor.
     */
    val sellerApi: SellerApi = run {
        val client = OkHttpClient.Builder().apply {
            addNetworkInterceptor(DeviceHeaderInterceptor)
        }.build()

        val gson = GsonBuilder().create()

        // The base URL ends in a slash so the relative endpoint paths resolve beneath it rather
        // than replacing its last segment.
        Retrofit.Builder()
            .baseUrl("https://www.marketplace.example/verkaeufer/api/")
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client)
            .build()
            .create(SellerApi::class.java)
    }
}
