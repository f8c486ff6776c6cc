package app.upload;

import android.os.Build;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

/**
 * Interceptor for adding device headers
 */
public final class DeviceHeaderInterceptor implements x8.u_2 {
    public static final DeviceHeaderInterceptor INSTANCE = new DeviceHeaderInterceptor();

    @Override
    public x8.f0_2 a(x8.u_2.a_2 chain) {
        SellerApiClient sellerApi = SellerApiClient.INSTANCE;
        b9.f_2 realChain = (b9.f_2) chain;
        x8.a0_2 originalRequest = realChain.e;

        // Both values are fetched once and kept in static fields. A failed lookup leaves the field
        // null, so the next request tries again.
        if (SellerApiClient.apiKey == null) {
            try {
                // Tasks.await blocks the calling thread until the token task finishes.
                SellerApiClient.apiKey = Tasks.await(FirebaseMessaging.getInstance().getToken());
            } catch (ExecutionException | InterruptedException e) {
                // ignore
            }
        }
        if (SellerApiClient.cachedApiKey == null) {
            try {
                Object lock = h7.d_2.m;
                SellerApiClient.cachedApiKey =
                    Tasks.await(((h7.d_2) f6.d_2.c().b(h7.e_2.class)).getId());
            } catch (ExecutionException | InterruptedException e) {
                // ignore
            }
        }

        Objects.requireNonNull(originalRequest);
        x8.a0_2.a_2 builder = new x8.a0_2.a_2(originalRequest);

        builder.b("Accept", "*/*");
        builder.b("Cache-Control", "no-cache");

        builder.b("devicePlatform", "Android");
        builder.b("fingerprint", Build.FINGERPRINT);
        // deviceId and pushToken are left out while their cached value is null.
        if (SellerApiClient.cachedApiKey != null) {
            builder.b("deviceId", SellerApiClient.cachedApiKey);
        }
        if (SellerApiClient.apiKey != null) {
            builder.b("pushToken", SellerApiClient.apiKey);
        }

        builder.c(originalRequest.b, originalRequest.d);

        return realChain.a(builder.a());
    }
}
