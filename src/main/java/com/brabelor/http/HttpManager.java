/*
 * Builds one Retrofit client for the AdSync form API and hands it out. The client points at the
 * adsync.server system property, or at the built-in default when the property is unset.
 * getInstance reads the property on every call and builds a new client whenever it differs from
 * the current base URL, so a changed property takes effect at the next call. Callers still holding
 * an earlier AdSyncApiService keep its old address. Answers are delivered through
 * MainThreadExecutor, so every callback runs on the main looper.
 */
package com.brabelor.http;

import android.os.Handler;
import android.os.Looper;

import com.brabelor.http.api.AdSyncApiService;

import java.util.concurrent.Executor;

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
                .callbackExecutor(new MainThreadExecutor())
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

    /** 응답 콜백은 화면을 만지므로 메인 스레드에서 */
    private static final class MainThreadExecutor implements Executor {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    }
}
