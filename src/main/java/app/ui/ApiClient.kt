/*
 * Builds the Retrofit service lazily on first access: an OkHttp client whose interceptor adds the
 * bearer token, a Gson that keeps transient fields and runs post-processing, and a main-thread
 * callback executor. Later changes to userAuth take effect on the next request without rebuilding
 * anything.
 */
package app.ui

import com.google.gson.GsonBuilder
import de.lordenor.buchfreund.PostProcessingEnabler
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Modifier

/**
 * Retrofit client of the shop API. The base URL is read from the JVM system property
 * "api.baseUrl" first, when the service is first used. Each request carries the login token
 * [userAuth] as "Authorization: Bearer <token>", read at request time.
 */
object ApiClient {
    /**
     * Used only when the api.baseUrl system property is unset.
     */
    private const val BASE_URL = "https://www.shop.example/"

    /** The login token; null while logged out. */
    @Volatile
    var userAuth: String? = null

    /**
     * lazy is synchronized by default, so concurrent first accesses build a single service.
     */
    val service: ApiService by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = userAuth
                // With no token the request goes out unchanged, so logged-out calls carry no
                // Authorization header.
                val request = if (token == null) chain.request()
                else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
                chain.proceed(request)
            }
            .build()

        // Only static fields are excluded: Cart.shipping_methods_for_api is transient and must
        // still be read. PostProcessingEnabler runs the models' hooks after parsing.
        val gson = GsonBuilder()
            .excludeFieldsWithModifiers(Modifier.STATIC)
            .registerTypeAdapterFactory(PostProcessingEnabler())
            .create()

        Retrofit.Builder()
            .baseUrl(System.getProperty("api.baseUrl") ?: BASE_URL)
            // Replies reach the callbacks on the main thread, as Retrofit does on a device.
            .callbackExecutor { android.os.Handler(android.os.Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client)
            .build()
            .create(ApiService::class.java)
    }
}
