/*
 * Shows an ad's detail page in a WebView and records the ad number as seen. Links that hold an app
 * command go to Utils and are kept from loading, while all other links load in the WebView. Utils
 * is given the WebView so it can answer the page; the tests see these answers as javascript: URLs
 * loaded into it.
 */
package com.brabelor.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brabelor.R;

/** 광고 상세 페이지: app_cmd> 명령은 Utils가 처리한다 */
public class FreePangPang extends Activity {
    private WebView mWebView;
    private Utils mUtils;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_pang_pang);
        setTitle(getIntent().getStringExtra("com.brabelor.title"));

        // 본 광고는 목록에서 NEW 표시를 뺀다
        int adNo = getIntent().getIntExtra("com.brabelor.ad_no", 0);
        if (adNo > 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The seen list is text with a trailing comma after each ad, so "" becomes "101,", and
            // reopening an ad appends it again. commit writes synchronously, before the page
            // starts loading.
            prefs.edit().putString("key_ad_no", prefs.getString("key_ad_no", "") + adNo + ",").commit();
        }

        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mUtils = new Utils(this, getPackageManager(), mWebView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // doAlert gets no URL; it runs right after isAppCommand has checked this one, and
                // returning true stops the WebView from loading the command.
                if (mUtils.isAppCommand(url)) {
                    mUtils.doAlert();
                    return true;
                }
                return false;
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("com.brabelor.det_url"));
    }
}
