/*
 * OkHttp interceptor that adds device identification headers to each request of the seller API
 * client. The push token and the installation id are fetched once and cached in SellerApiClient's
 * static fields. A failed fetch leaves its field null, so the matching header is left out and the
 * next request tries again.
 */
package app.upload;

import android.os.Build;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Interceptor for adding device headers
 */
public final class DeviceHeaderInterceptor implements Interceptor {
    /**
     * Single shared instance; the class keeps no state of its own.
     */
    public static final DeviceHeaderInterceptor INSTANCE = new DeviceHeaderInterceptor();

    @Override
    public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        SellerApiClient sellerApi = SellerApiClient.INSTANCE;
        Request originalRequest = chain.request();

        if (SellerApiClient.pushToken == null) {
            try {
                // Tasks.await blocks the calling thread until the task completes and rejects the
                // main thread, so this relies on OkHttp calling interceptors on a network thread.
                SellerApiClient.pushToken = Tasks.await(FirebaseMessaging.getInstance().getToken());
            } catch (ExecutionException | InterruptedException | RuntimeException e) {
                // ignore
            }
        }
        // Same lazy fetch-and-cache for the Firebase installation id.
        if (SellerApiClient.deviceId == null) {
            try {
                SellerApiClient.deviceId =
                    Tasks.await(FirebaseInstallations.getInstance().getId());
            } catch (ExecutionException | InterruptedException | RuntimeException e) {
                // ignore
            }
        }

        Objects.requireNonNull(originalRequest);
        Request.Builder builder = originalRequest.newBuilder();

        // header replaces any existing value with the same name instead of adding a second one.
        builder.header("Accept", "*/*");
        builder.header("Cache-Control", "no-cache");

        builder.header("devicePlatform", "Android");
        builder.header("fingerprint", Build.FINGERPRINT);
        if (SellerApiClient.deviceId != null) {
            builder.header("deviceId", SellerApiClient.deviceId);
        }
        if (SellerApiClient.pushToken != null) {
            builder.header("pushToken", SellerApiClient.pushToken);
        }

        // Reapplies the original method and body, so apart from the headers the request is
        // unchanged.
        builder.method(originalRequest.method(), originalRequest.body());

        return chain.proceed(builder.build());
    }
}
