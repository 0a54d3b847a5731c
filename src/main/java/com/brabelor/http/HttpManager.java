package com.brabelor.http;

import com.brabelor.http.api.AdSyncApiService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** AdSync 서버 API: 주소는 시스템 속성 adsync.server */
public class HttpManager {
    private static final String DEFAULT_SERVER = "http://203.0.113.1:8080/adsync/";
    private static HttpManager sInstance;

    private final String mBaseUrl;
    private final AdSyncApiService mApiService;

    private HttpManager(String baseUrl) {
        mBaseUrl = baseUrl;
        mApiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(AdSyncApiService.class);
    }

    public static synchronized HttpManager getInstance() {
        String baseUrl = System.getProperty("adsync.server", DEFAULT_SERVER);
        if (sInstance == null || !sInstance.mBaseUrl.equals(baseUrl)) {
            sInstance = new HttpManager(baseUrl);
        }
        return sInstance;
    }

    public AdSyncApiService getApiService() {
        return mApiService;
    }
}
