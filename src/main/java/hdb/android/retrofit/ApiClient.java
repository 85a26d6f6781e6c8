package hdb.android.retrofit;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;

/** The Retrofit client for the JSON feeds of {@link ApiInterface}. */
public class ApiClient {
    public static final String BASE_URL = "https://services2.lanmerel.gov.sg/";
    private static Retrofit retrofit;

    public static Retrofit getApiClient() {
        if (retrofit == null) {
            // answers reach the callers on the main thread, as Retrofit does on a device (the callers touch views)
            retrofit = new Retrofit.Builder().baseUrl(BASE_URL)
                    .callbackExecutor(r -> new Handler(Looper.getMainLooper()).post(r)).build();
        }
        return retrofit;
    }
}
