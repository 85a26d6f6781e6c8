package hdb.android.retrofit;

import retrofit2.Retrofit;

/** The Retrofit client for the JSON feeds of {@link ApiInterface}. */
public class ApiClient {
    public static final String BASE_URL = "https://services2.lanmerel.gov.sg/";
    private static Retrofit retrofit;

    public static Retrofit getApiClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder().baseUrl(BASE_URL).build();
        }
        return retrofit;
    }
}
