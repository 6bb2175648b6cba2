package org.torbevel.kypsdk.net;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MAPIClient {
    private static Retrofit mRetrofit = null;

    /**
     * Builds a new Retrofit instance on every call and stores it in mRetrofit. MAPIService paths
     * resolve against this base URL, which the system property kyp.api.url may point elsewhere.
     */
    public static Retrofit mGetClient() {
        mRetrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("kyp.api.url", "https://api.nosesdk.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return mRetrofit;
    }
}
