package app.upload

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object SellerApiClient {
    @JvmField var deviceId: String? = null
    @JvmField var pushToken: String? = null
    /**
     * Built once, on first access to the object. Every request goes through
     * DeviceHeaderInterceptor as a network interceptor. The JVM system property sellerApi.baseUrl,
     * when set before first use, replaces the base URL (tests point it at the stub server).
     */
    val sellerApi: SellerApi by lazy {
        val client = OkHttpClient.Builder().apply {
            addNetworkInterceptor(DeviceHeaderInterceptor.INSTANCE)
        }.build()

        val gson = GsonBuilder().create()

        // The base URL ends in a slash so the relative endpoint paths resolve beneath it rather
        // than replacing its last segment.
        Retrofit.Builder()
            .baseUrl(System.getProperty("sellerApi.baseUrl") ?: "https://www.marketplace.example/verkaeufer/api/")
            // Replies reach the callbacks on the main thread, as Retrofit does on a device.
            .callbackExecutor { android.os.Handler(android.os.Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client)
            .build()
            .create(SellerApi::class.java)
    }
}
