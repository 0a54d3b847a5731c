/*
 * Shows an offerwall screen: a scrolling list with a point-total header, the available ads with
 * banners mixed in among them, a section of completed ads and a support footer, all built from one
 * ad-list API response. On the first resume, and again when the screen is closed, it fetches a
 * package list from the server, reports which of those apps are installed as a string of 1s and
 * 0s, and only then loads the list or finishes. Tapping an ad may first register a CPI call and an
 * age-limit confirmation, then opens the detail web screen with the intent extras this activity
 * received. Tapping a Vungle banner fetches ad data, plays a rewarded video, and on the next
 * resume reports the view using the ad number and point kept in fields.
 */
package com.brabelor.lib;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.brabelor.R;
import com.brabelor.http.HttpManager;
import com.brabelor.http.api.AdItem;
import com.brabelor.http.api.AdSyncApiService;
import com.brabelor.http.api.BannerItem;
import com.brabelor.http.api.BaseResult;
import com.brabelor.http.api.CompleteItem;
import com.brabelor.http.api.ResAdList;
import com.brabelor.http.api.ResGetPackages;
import com.brabelor.http.api.ResGetVungle;
import com.brabelor.http.util.DialogUtil;
import com.brabelor.http.util.GrayscaleTransformation;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Activity state comes from the launching intent extras and the default shared preferences, and is
 * shared by the Retrofit callbacks and the view holders. Every callback treats a null response
 * body as a failure by passing an HttpException to its own onFailure.
 */
@SuppressLint("NewApi")
public class AdSyncList extends AppCompatActivity {
    private static final String BASE_URL = "base_url";

    /**
     * Root layout of the screen, looked up once in onCreate.
     */
    private CoordinatorLayout mRootView;
    private RecyclerView mRvAdList;
    /**
     * Created on the first successful reload, then refilled through setData, so the RecyclerView
     * keeps the same adapter.
     */
    private AdAdapter mAdAdapter;
    private String mPartnerId;
    private String mUid;
    /**
     * Forwarded unchanged to the ad-list request and to the detail screen.
     */
    private String mPubIdx;
    /**
     * Read from the "pref_key_adver_id" preference and sent with the package, CPI and Vungle
     * calls; it is an empty string when the preference is not set.
     */
    private String mAdId;
    /**
     * Six hex digits of the toolbar color without alpha, passed to the detail screen; it stays
     * null when no title_bar_color meta-data is set.
     */
    private String mTitleColor;
    /**
     * Encrypted device id; it stays null if AES_Util.encrypt throws, and the Vungle request is
     * then sent with null.
     */
    private String mDkey;
    /**
     * Customer-support URL from the latest ad-list response, opened by the footer; it is null
     * until a reload succeeds.
     */
    private String mCsUrl;
    /**
     * Ad number and point from the latest Vungle response, kept until onResume reports the watched
     * video with them.
     */
    private int mAdNo;
    private int mVunglePoint;
    /**
     * Set by the Vungle listener when a video is viewed and cleared by onResume after reporting,
     * so each view is reported once.
     */
    private boolean mIsVideoView = false;
    /**
     * True only until the first onResume, which runs the package check instead of a plain reload.
     */
    private boolean mIsStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When the activity is being recreated from saved state it is asked to finish, but the
        // rest of the setup still runs.
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            finish();
        }

        setContentView(R.layout.activity_adsync_list);

        mRootView = (CoordinatorLayout) findViewById(R.id.root_layout);
        // Builds the toolbar and list first, so the later callbacks always have mRvAdList to fill.
        initLayout();

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        mAdId = sharedPrefs.getString("pref_key_adver_id", "");

        mPartnerId = getIntent().getStringExtra("com.brabelor.partner_no");
        mUid = getIntent().getStringExtra("com.brabelor.uid_num");
        mPubIdx = getIntent().getStringExtra("com.brabelor.pub_idx");
        String devId = getIntent().getStringExtra("com.brabelor.device_id");

        // The checked exception is logged and ignored, which leaves mDkey null.
        try {
            mDkey = AES_Util.encrypt(devId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        vunglePub.init(this, "YOUR_VUNGLE_APP_ID");
        vunglePub.setEventListeners(vungleListener);

        // Clears the session flag once setup is done.
        BrabelorSession.setIsStartedAdList(false);
    }
    /**
     * Shared Vungle instance; it is initialised in onCreate, and its onResume and onPause are
     * driven by this activity's lifecycle.
     */
    final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * Only onVideoView does anything: it raises mIsVideoView whether or not the video was watched
     * to the end, and the report is sent on the next onResume.
     */
    private final EventListener vungleListener = new EventListener() {
        @Override
        public void onAdEnd(boolean b) {

        }

        @Override
        public void onAdStart() {

        }

        @Override
        public void onAdUnavailable(String s) {

        }

        @Override
        public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
            mIsVideoView = true;
        }

        @Override
        public void onAdPlayableChanged(boolean b) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK is resumed before the flag is checked, so reporting a viewed video happens after
        // a return from playback.
        vunglePub.onResume();

        if (mIsVideoView) {
            mIsVideoView = false;
            // set Vungle
            AdSyncApiService apiService = HttpManager.getInstance().getApiService();
            // Reports the view with mAdNo and mVunglePoint, which startVungle set before it played
            // the ad.
            final Call<BaseResult> call = apiService.setVungle(mPartnerId, mUid, mAdNo, mVunglePoint);
            call.enqueue(new Callback<BaseResult>() {
                @Override
                public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                    BaseResult result = response.body();
                    // A null body is turned into an HttpException and sent to onFailure, so it is
                    // only logged.
                    if (result == null) { onFailure(call, new HttpException(response)); return; }
                    if (result.getResult()) {
                        LogUtil.d("set Vungle ok : " + result.getResultCode());
                    } else {
                        LogUtil.e("set Vungle error : " + result.getResultMesg());
                    }
                }

                @Override
                public void onFailure(Call<BaseResult> call, Throwable t) {
                    LogUtil.e("set Vungle failed : " + t.getMessage());
                }
            });
            // The toast shows as soon as the report is queued, whatever the server later answers.
            Toast.makeText(this, R.string.vungle_completed, Toast.LENGTH_SHORT).show();
        }

        // On the first resume the package check runs and then calls reload itself, so the list is
        // only loaded after the installed-app report; on later resumes the list is simply reloaded
        // to pick up changes.
        if (mIsStart) {
            checkPackages("61");
            mIsStart = false;
        } else {
            reload();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        vunglePub.onPause();
    }

    /**
     * Fetches the ad, banner and completed lists plus the point total. A server-side error shows
     * an error toast and leaves the old list on screen, and a network failure only shows a toast.
     */
    private void reload() {
        AdSyncApiService apiService = HttpManager.getInstance().getApiService();
        // 정보 받아오기
        Call<ResAdList> call = apiService.getAdList(mPartnerId, mUid, mPubIdx);
        call.enqueue(new Callback<ResAdList>() {
            @Override
            public void onResponse(Call<ResAdList> call, Response<ResAdList> response) {
                ResAdList resAdList = response.body();
                if (resAdList == null) { onFailure(call, new HttpException(response)); return; }

                if (!resAdList.getResult()) {
                    LogUtil.e("Get AdList API Error : " + resAdList.getResultMesg());
                    Utils.showErrorToast(AdSyncList.this, resAdList);
                } else {
                    // The first success creates and attaches the adapter; later ones replace its
                    // data and redraw every row.
                    if (mAdAdapter == null) {
                        mAdAdapter = new AdAdapter(resAdList.getAdList(), resAdList.getBannerList(), resAdList.getCompleteList(), resAdList.getSavePoint());
                        mRvAdList.setAdapter(mAdAdapter);
                    } else {
                        mAdAdapter.setData(resAdList.getAdList(), resAdList.getBannerList(), resAdList.getCompleteList(), resAdList.getSavePoint());
                        mAdAdapter.notifyDataSetChanged();
                    }

                    // Only a successful response updates the support URL used by the footer.
                    mCsUrl = resAdList.getCsUrl();
                }
            }

            @Override
            public void onFailure(Call<ResAdList> call, Throwable t) {
                LogUtil.e("get AdList API Fail : " + t.getMessage());
                Toast.makeText(AdSyncList.this, R.string.err_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets up the toolbar with an empty action-bar title and a custom serif title taken from the
     * intent. It also attaches a vertical list and routes the close button through the package
     * check.
     */
    private void initLayout() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle("");
        }

        TextView tvTitle = (TextView) toolbar.findViewById(R.id.title);
        tvTitle.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
        tvTitle.setText(getIntent().getStringExtra("com.brabelor.title"));

        mRvAdList = (RecyclerView) findViewById(R.id.ad_list);
        mRvAdList.setLayoutManager(new LinearLayoutManager(this));

        ImageButton ibClose = (ImageButton) findViewById(R.id.close);
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null target means the package check ends by finishing the activity instead of
                // reloading.
                checkPackages(null);
            }
        });

        // An int in the app's manifest meta-data; zero, whether missing or unset, keeps the
        // layout's toolbar color.
        int title_bar_color = 0;
        try {
            ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            if (bundle != null) title_bar_color = bundle.getInt("title_bar_color");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (title_bar_color != 0) {
            toolbar.setBackgroundColor(title_bar_color);
            // Masks off the alpha byte, so 0xFF3366CC gives "3366CC".
            mTitleColor = String.format("%06X", (0xFFFFFF & title_bar_color));
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: the activity only finishes after the package check,
        // or its failure, completes.
        checkPackages(null);
    }

    /**
     * Two chained calls: getPackages returns package names and a package number, and setPackages
     * reports which of them are installed. With target null both paths end in finish(); otherwise
     * the list is reloaded whether or not the report succeeds. If getPackages fails, the activity
     * finishes even when a target was given.
     */
    private void checkPackages(final String target) {
        AdSyncApiService apiService = HttpManager.getInstance().getApiService();
        Call<ResGetPackages> call = apiService.getPackages(mUid, mAdId, target);
        call.enqueue(new Callback<ResGetPackages>() {
            @Override
            public void onResponse(Call<ResGetPackages> call, Response<ResGetPackages> response) {
                ResGetPackages resGetPackages = response.body();
                // A null body goes through onFailure, which finishes the activity.
                if (resGetPackages == null) { onFailure(call, new HttpException(response)); return; }
                if (!resGetPackages.getResult()) {
                    LogUtil.e("get packages API Failed : " + resGetPackages.getResultMesg());
                    Utils.showErrorToast(AdSyncList.this, resGetPackages);
                    finish();
                    return;
                }

                // Runs on the callback thread of the first response, before the second call is
                // queued.
                String packageInstalled  = checkInstallPackage(resGetPackages.getData());

                // The report is keyed by the package number from the first response, so the two
                // calls must stay in this order.
                Call<BaseResult> callSet
                        = apiService.setPackages(resGetPackages.getPackageNum(), mUid, mAdId, packageInstalled);
                callSet.enqueue(new Callback<BaseResult>() {
                    @Override
                    public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                        LogUtil.d("set packages success");
                        // The response body is not inspected: any HTTP answer counts as done.
                        if (target == null) {
                            finish();
                        } else {
                            reload();
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResult> call, Throwable t) {
                        LogUtil.e("set packages API Failed : " + t.getMessage());
                        if (target == null) {
                            finish();
                        } else {
                            reload();
                        }
                    }
                });
            }

            // Without the package list nothing is reported, and the activity closes even on the
            // first-resume path.
            @Override
            public void onFailure(Call<ResGetPackages> call, Throwable t) {
                LogUtil.e("get packages API Failed : " + t.getMessage());
                finish();
            }
        });
    }

    /**
     * Returns one character per name, in list order: "1" if the PackageManager knows the package
     * and "0" if the lookup throws NameNotFoundException. For example, ["a", "b", "c"] with only b
     * installed gives "010". A null or empty list gives "".
     */
    private String checkInstallPackage(List<String> packages) {
        String res = "";
        if (packages != null) {
            PackageManager pm = getPackageManager();
            for (String packageName : packages) {
                try {
                    pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                    res += "1";
                } catch (PackageManager.NameNotFoundException e) {
                    res += "0";
                }
            }
        }

        return res;
    }

    /**
     * Registers a CPI click with the ad number and the raw device id from the intent. A successful
     * answer, and also a network failure, lead on to the detail screen. A server-side rejection
     * shows an error toast and stops there.
     */
    private void setCpi(final AdItem adItem) {
        HttpManager httpManager = HttpManager.getInstance();
        AdSyncApiService apiService = httpManager.getApiService();
        Call<BaseResult> call
                = apiService.setCpi(String.valueOf(adItem.getAdNo()), mUid, mPartnerId, getIntent().getStringExtra("com.brabelor.device_id"), mAdId);
        call.enqueue(new Callback<BaseResult>() {
            @Override
            public void onResponse(Call<BaseResult> call, Response<BaseResult> response) {
                BaseResult resBody = response.body();
                // A null body is routed to onFailure, which still opens the detail page.
                if (resBody == null) { onFailure(call, new HttpException(response)); return; }
                LogUtil.d("set cpi API Res = " + resBody.getResult());
                if (!resBody.getResult()) {
                    LogUtil.e("Set CPI API Failed : " + resBody.getResultMesg());
                    Utils.showErrorToast(AdSyncList.this, resBody);
                } else {
                    // 상세페이지 이동
                    checkAgeLimitAndStartDetail(adItem);
                }
            }

            @Override
            public void onFailure(Call<BaseResult> call, Throwable t) {
                LogUtil.e("set cpi API Failed : " + t.getMessage());
                // 상세페이지 이동
                checkAgeLimitAndStartDetail(adItem);
            }
        });
    }

    /**
     * Any positive age limit puts the ad's alert message in a confirm dialog, and the detail
     * screen opens only from its positive button. A limit of zero or less opens it at once.
     */
    private void checkAgeLimitAndStartDetail(final AdItem adItem) {
        if (adItem.getAgeLimit() > 0) {
            DialogUtil.getInsance(this).showMessageConfirm(adItem.getAlertMsg(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDetailWeb(adItem.getDetailUrl(), adItem.getAdNo());
                }
            }, null);
        } else {
            startDetailWeb(adItem.getDetailUrl(), adItem.getAdNo());
        }
    }

    /**
     * Opens FreePangPang with the given URL and ad number. The customer id, title and test flag
     * are copied from this activity's intent, and the publisher index, uid and title color come
     * from the fields.
     */
    private void startDetailWeb(String detUrl, int adNo) {
        Intent intent = new Intent(AdSyncList.this, FreePangPang.class);
        intent.putExtra("com.brabelor.det_url", detUrl);
        intent.putExtra("com.brabelor.cust_id", getIntent().getStringExtra("com.brabelor.cust_id"));
        intent.putExtra("com.brabelor.pub_idx", mPubIdx);
        intent.putExtra("com.brabelor.uid_num", mUid);
        intent.putExtra("com.brabelor.title", getIntent().getStringExtra("com.brabelor.title"));
        intent.putExtra("com.brabelor.ad_no", adNo);
        intent.putExtra("com.brabelor.title_color", mTitleColor);
        intent.putExtra("com.brabelor.test", getIntent().getBooleanExtra("com.brabelor.test", false));
        startActivity(intent);
    }

    /**
     * Vungle 동영상광고 시작
     */
    private void startVungle() {
        // The request carries the encrypted device key, not the raw device id.
        AdSyncApiService service = HttpManager.getInstance().getApiService();
        Call<ResGetVungle> call = service.getVungle(mPartnerId, mUid, mDkey, mAdId);
        call.enqueue(new Callback<ResGetVungle>() {
            @Override
            public void onResponse(Call<ResGetVungle> call, Response<ResGetVungle> response) {
                ResGetVungle res = response.body();
                if (res == null) { onFailure(call, new HttpException(response)); return; }
                if (res.getResult()) {
                    // Marks the video as rewarded and tags it with a user id string that joins
                    // partner id, uid and ad number, e.g. "partner_id:P|uid_num:U|ad_no:7".
                    AdConfig overrideConfig = new AdConfig();
                    overrideConfig.setIncentivized(true);
                    // Kept in fields because the result is reported later from onResume, not from
                    // this callback.
                    mAdNo = res.getAdNo();
                    String userId = String.format(Locale.getDefault(),
                            "partner_id:%s|uid_num:%s|ad_no:%d",
                            mPartnerId, mUid, mAdNo);
                    mVunglePoint = res.getPointNo();
                    overrideConfig.setIncentivizedUserId(userId);
                    vunglePub.playAd(overrideConfig);
                } else {
                    LogUtil.e("Get Vungle API response err : " + res.getResultMesg());
                    Utils.showErrorToast(AdSyncList.this, res);
                }
            }

            @Override
            public void onFailure(Call<ResGetVungle> call, Throwable t) {
                // A failure is only logged, so the user sees nothing.
                LogUtil.e("Get Vungle API fail : " + t.getMessage());
            }
        });
    }

    /**
     * Lays out one flat list: position 0 is the header, banners sit at the positions given by
     * their seq, ads fill the remaining slots, and a completed header, completed items and a
     * footer follow. For 3 ads, one banner with seq 2 and 2 completed items: 0 header, 1 ad 0, 2
     * banner, 3 ad 1, 4 ad 2, 5 completed header, 6 and 7 completed, 8 footer, for 9 rows in
     * total.
     */
    private class AdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_ITEM = 1;
        private static final int VIEW_TYPE_BANNER = 2;
        private static final int VIEW_TYPE_COMPLETED_HEADER = 3;
        private static final int VIEW_TYPE_COMPLETED = 4;
        private static final int VIEW_TYPE_FOOTER = 5;

        /**
         * List objects are taken from the response as they are; setBannerAndDone removes entries
         * from the banner list it was given.
         */
        private List<AdItem> mAdList;
        private List<BannerItem> mBannerList;
        private List<CompleteItem> mCompleteList;
        /**
         * List positions where banners appear, which are their seq values, in the banner list's
         * order.
         */
        private List<Integer> mBannerIndex;
        private int mSavePoint;
        private int mTotalSize;
        /**
         * Position of the completed header; 0 when there are no completed items, which never
         * clashes because position 0 is always the header.
         */
        private int mCompleteHeaderIndex;

        /**
         * The lists must be non-null, since their sizes are read straight away.
         */
        public AdAdapter(List<AdItem> adList, List<BannerItem> bannerList, List<CompleteItem> completeList, int savePoint) {
            mAdList = adList;
            mSavePoint = savePoint;
            mBannerList = bannerList;
            mCompleteList = completeList;
            mBannerIndex = new ArrayList<>();

            setBannerAndDone();
            setTotalSize();

            LogUtil.d("ad = " + mAdList.size() + ", banner = " + mBannerList.size() + ", complete = " + mCompleteList.size() + ", total size = " + mTotalSize);
        }

        /**
         * Replaces all data and recomputes the positions; the caller must notify the RecyclerView
         * afterwards.
         */
        public void setData(List<AdItem> adList, List<BannerItem> bannerList, List<CompleteItem> completeList, int savePoint) {
            mAdList = adList;
            mBannerList = bannerList;
            mCompleteList = completeList;
            mSavePoint = savePoint;
            // Cleared first because setBannerAndDone only appends.
            mBannerIndex.clear();

            setBannerAndDone();
            setTotalSize();
        }

        // header + footer, plus the completed header when there are completed items
        private void setTotalSize() {
            // With 3 ads, 1 banner and 2 completed items this gives 6 + 3 = 9 rows; with no
            // completed items it would be 4 + 2 = 6.
            mTotalSize = mAdList.size() + mBannerList.size() + mCompleteList.size();
            if (mCompleteList.isEmpty()) {
                mTotalSize += 2;
            } else {
                mTotalSize += 3;
            }
        }

        /**
         * Drops every banner whose seq lies past the last ad-or-banner slot, and records the seq
         * of the rest, so that every kept banner falls between the header and the completed
         * section. It then places the completed header right after the ads and banners.
         */
        private void setBannerAndDone() {
            int totalAdSize = mAdList.size() + mBannerList.size();
            Iterator<BannerItem> iterator = mBannerList.iterator();
            while (iterator.hasNext()) {
                BannerItem bannerItem = iterator.next();
                // With 3 ads and 2 banners the limit is 5, so a banner with seq 6 is removed and
                // the limit itself is not recomputed.
                if (bannerItem.getSeq() <= totalAdSize) {
                    mBannerIndex.add(bannerItem.getSeq());
                } else {
                    iterator.remove();
                }
            }

            if (mCompleteList.isEmpty()) {
                mCompleteHeaderIndex = 0;
            } else {
                // The header takes position 0, so ads and banners fill 1 to size, and the next
                // slot is size + 1.
                mCompleteHeaderIndex = mAdList.size() + mBannerList.size() + 1;
            }
        }

        @Override
        public int getItemCount() {
            return mTotalSize;
        }

        @Override
        public int getItemViewType(int position) {
            int viewType;
            switch (getItemType(position)) {
                case HEADER: viewType = VIEW_TYPE_HEADER; break;
                case AD_ITEM: viewType = VIEW_TYPE_ITEM; break;
                case BANNER: viewType = VIEW_TYPE_BANNER; break;
                case COMPLETE_HEADER: viewType = VIEW_TYPE_COMPLETED_HEADER; break;
                case COMPLETED: viewType = VIEW_TYPE_COMPLETED; break;
                case FOOTER:
                default: viewType = VIEW_TYPE_FOOTER; break;
            }

            return viewType;
        }

        /**
         * Position 0 always wins; the banner lookup is only done when banners exist, and every
         * other position is resolved by the completed-section rules.
         */
        private ItemType getItemType(int position) {
            return position == 0 ? ItemType.HEADER :
                    mBannerList.size() > 0 ? mBannerIndex.contains(position) ? ItemType.BANNER : getTypeAfterComplet(position) : getTypeAfterComplet(position);
        }

        /**
         * With completed items, positions before the completed header are ads, the header slot is
         * the completed header, and the rest up to the second-to-last are completed items. Without
         * them, everything before the last position is an ad. The last position is always the
         * footer.
         */
        private ItemType getTypeAfterComplet(int position) {
            return mCompleteList.size() > 0 ? position < mCompleteHeaderIndex ? ItemType.AD_ITEM : position
                    == mCompleteHeaderIndex ? ItemType.COMPLETE_HEADER : position < getItemCount() - 1 ? ItemType.COMPLETED : ItemType.FOOTER
                    : position < getItemCount() - 1 ? ItemType.AD_ITEM : ItemType.FOOTER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view;
            switch (viewType) {
                case VIEW_TYPE_HEADER:
                    view = LayoutInflater.from(AdSyncList.this).inflate(R.layout.item_ad_header, parent, false);
                    holder = new AdHeaderHolder(view);
                    break;
                case VIEW_TYPE_ITEM:
                    view = LayoutInflater.from(AdSyncList.this).inflate(R.layout.item_ad, parent, false);
                    holder = new AdHolder(view);
                    break;
                case VIEW_TYPE_BANNER:
                    view = LayoutInflater.from(AdSyncList.this).inflate(R.layout.item_banner, parent, false);
                    holder = new BannerHolder(view);
                    break;
                case VIEW_TYPE_COMPLETED_HEADER:
                    // The completed header is a plain TextView built in code instead of inflated,
                    // and its padding values are raw pixels.
                    TextView tvHeader = new TextView(AdSyncList.this);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tvHeader.setPadding(10, 10, 10, 10);
                    tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tvHeader.setLayoutParams(lp);
                    tvHeader.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                    holder = new CommonHolder(tvHeader);
                    break;
                case VIEW_TYPE_COMPLETED:
                    view = LayoutInflater.from(AdSyncList.this).inflate(R.layout.item_completed, parent, false);
                    holder = new CompleteHolder(view);
                    break;
                case VIEW_TYPE_FOOTER:
                    view = LayoutInflater.from(AdSyncList.this).inflate(R.layout.item_ad_footer, parent, false);
                    ((TextView) view.findViewById(R.id.guide_enquiry)).setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                    ((TextView) view.findViewById(R.id.adsync)).setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                    holder = new FooterHolder(view);
                    break;
                default:
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Uses the same position rules as getItemViewType, so each cast below matches the
            // holder created for that type; footer rows need no binding.
            ItemType itemType = getItemType(position);
            switch (itemType) {
                case HEADER:
                    // The point total gets thousands separators, e.g. 12345 becomes "12,345".
                    DecimalFormat formatter = new DecimalFormat("#,###");
                    ((AdHeaderHolder)holder).bindHeader(formatter.format(mSavePoint));
                    break;
                case AD_ITEM:
                    int adIndex = getAdIndex(position);
                    ((AdHolder)holder).bindAd(mAdList.get(adIndex), adIndex);
                    break;
                case BANNER:
                    ((BannerHolder)holder).bindBanner(mBannerList.get(getBannerIndex(position)));
                    break;
                case COMPLETE_HEADER:
                    TextView tvHeader = (TextView) holder.itemView;
                    tvHeader.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
                    tvHeader.setText(R.string.completed);
                    tvHeader.setTextColor(Color.parseColor("#ffffff"));
                    tvHeader.setBackgroundColor(Color.parseColor("#747474"));
                    break;
                // Completed items start right after their header: with the header at 5, position 6
                // is item 0.
                case COMPLETED:
                    ((CompleteHolder)holder).bindCompleted(mCompleteList.get(position - mCompleteHeaderIndex - 1));
                    break;
            }
        }

        // list position minus the header and the banners placed before it
        private int getAdIndex(int position) {
            // For banners at 2 and 4: position 1 gives 0, position 3 gives 3 - 2 = 1, and position
            // 5 gives 5 - 3 = 2. The result is only right when the banner positions are in
            // ascending order, as the loop stops at the first larger one.
            int offset = 1;
            for (int index : mBannerIndex) {
                if (position < index) {
                    return position - offset;
                }
                offset += 1;
            }

            return position - offset;
        }

        /**
         * Returns the place of the position in mBannerIndex, which matches mBannerList because
         * both keep the same order after setBannerAndDone. It is only called for positions known
         * to be banners.
         */
        private int getBannerIndex(int position) {
            int result = 0;
            for (int index : mBannerIndex) {
                if (position == index) {
                    return result;
                }
                result += 1;
            }

            return result;
        }
    }

    /**
     * Header row that shows the formatted point total inside the title_total_point string.
     */
    private class AdHeaderHolder extends RecyclerView.ViewHolder {
        private static final int START_POINT = 3;
        private TextView mTvTotalPoint;

        public AdHeaderHolder(View itemView) {
            super(itemView);
            mTvTotalPoint = (TextView) itemView.findViewById(R.id.total_point);
            mTvTotalPoint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
            ((TextView) itemView.findViewById(R.id.header_adsync)).setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
        }

        public void bindHeader(String point) {
            SpannableString totalPoint = new SpannableString(getString(R.string.title_total_point, point));
            // Colors the characters from offset 3 over the length of the point text, e.g. "12,345"
            // covers offsets 3 to 9, so only the number is colored when the string resource puts
            // it at that offset.
            totalPoint.setSpan(new ForegroundColorSpan(Color.parseColor("#ca0d16")), START_POINT, point.length() + START_POINT, 0);
            mTvTotalPoint.setText(totalPoint);
        }
    }

    /**
     * One available ad row; it keeps the bound AdItem so a click acts on whatever the row
     * currently shows.
     */
    private class AdHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView mIvThumb;
        private TextView mTvTitle;
        private TextView mTvAction;
        private TextView mTvPoint;
        private ImageView mIvIconNew;
        private TextView mTvNotApplied;
        private AdItem mAdItem;

        public AdHolder(View itemView) {
            super(itemView);

            mIvThumb = (ImageView) itemView.findViewById(R.id.img_thumbnail);
            mIvIconNew = (ImageView) itemView.findViewById(R.id.ic_new);
            mTvNotApplied = (TextView) itemView.findViewById(R.id.ic_not_applied);
            mTvTitle = (TextView) itemView.findViewById(R.id.ad_title);
            mTvAction = (TextView) itemView.findViewById(R.id.ad_action);
            mTvPoint = (TextView) itemView.findViewById(R.id.ad_point);

            mTvTitle.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
            mTvAction.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
            mTvPoint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
            mTvNotApplied.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
            ((TextView)itemView.findViewById(R.id.ad_point_txt)).setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));

            itemView.setOnClickListener(this);
        }

        /**
         * The position argument is the ad's index in mAdList, not its list position, so the
         * striping ignores banners and the header.
         */
        @SuppressLint("NewApi")
        public void bindAd(AdItem item, int position) {
            mAdItem = item;

            // 이미지 설정
            Glide.with(AdSyncList.this).load(item.getThumbImg()).into(mIvThumb);

            // title
            mTvTitle.setText(item.getAdSubject());

            // action 버튼
            mTvAction.setText(item.getAdAction());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mTvAction.setBackground(getBgDrawable(item.getColor()));
            } else {
                mTvAction.setBackgroundDrawable(getBgDrawable(item.getColor()));
            }


            // 포인트 설정
            mTvPoint.setText(item.getFrontPoint());
            // A null color falls back to black, and a non-null color must be a string
            // Color.parseColor accepts.
            mTvPoint.setTextColor(item.getColor() == null ? Color.BLACK : Color.parseColor(item.getColor()));

            // New, 미적용 아이템 분기처리
            switch (item.getClickCode()) {
                // Click code 0 shows the New icon unless this ad number is already in the
                // "key_ad_no" preference. Code 10 shows the not-applied label, and any other code
                // shows neither.
                case 0:
                    String adList = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .getString("key_ad_no", "");
                    // A comma is put in front of the stored list and around the ad number so only
                    // whole entries match: with "12,34," stored, ad 34 matches ",34," while ad 4
                    // finds no ",4,". An entry only matches when a comma follows it.
                    if (("," + adList).contains("," + item.getAdNo() + ",")) {
                        mIvIconNew.setVisibility(View.GONE);
                    } else {
                        mIvIconNew.setVisibility(View.VISIBLE);
                    }
                    mTvNotApplied.setVisibility(View.GONE);
                    break;
                case 10:
                    mIvIconNew.setVisibility(View.GONE);
                    mTvNotApplied.setVisibility(View.VISIBLE);
                    break;
                default:
                    mIvIconNew.setVisibility(View.GONE);
                    mTvNotApplied.setVisibility(View.GONE);
                    break;
            }

            // 홀수/짝수 배경 설정
            if (position % 2 == 0) {
                // Even ad indexes get light gray and odd ones white, so rows alternate.
                itemView.setBackgroundColor(ContextCompat.getColor(AdSyncList.this, R.color.light_gray));
            } else {
                itemView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }

        /**
         * Builds a new rounded rectangle for each bind, white when there is no color.
         */
        private Drawable getBgDrawable(String color) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            if (color == null) {
                shape.setColor(Color.parseColor("#ffffff"));
            } else {
                shape.setColor(Color.parseColor(color));
            }
            // Eight values, an x and y radius for each of the four corners, all 4 pixels.
            shape.setCornerRadii(new float[] {4,4,4,4,4,4,4,4});

            return shape;
        }

        @Override
        public void onClick(View v) {
            // Only an ad with click code 10 and action type "I" goes through the CPI call first;
            // every other ad goes straight to the age check and detail screen.
            if (mAdItem.getClickCode() == 10 && mAdItem.getAdActionType().equals("I")) {
                setCpi(mAdItem);
            } else {
                checkAgeLimitAndStartDetail(mAdItem);
            }
        }
    }

    /**
     * Banner row with an off image and an on image stacked; a Vungle-type banner starts a video,
     * and any other banner opens its URL in an ACTION_VIEW intent.
     */
    private class BannerHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private final int AD_TYPE_VUNGLE = 38;
        private String mUrl;
        private BannerItem mBannerItem;
        private ImageView mOnImage;

        public BannerHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void bindBanner(BannerItem bannerItem) {
            // off 이미지
            Glide.with(AdSyncList.this)
                    .load(bannerItem.getThumbImg())
                    .into((ImageView)itemView.findViewById(R.id.img_banner));

            // on 이미지
            mOnImage = (ImageView) itemView.findViewById(R.id.img_banner_on);
            Glide.with(AdSyncList.this)
                    .load(bannerItem.getThumbImgOn())
                    .into(mOnImage);
            // The on image is hidden on every bind and shown on click, so it stays visible until
            // the row is bound again.
            mOnImage.setVisibility(View.GONE);

            mUrl = bannerItem.getAdUrl();
            mBannerItem = bannerItem;
        }

        @Override
        public void onClick(View v) {
            mOnImage.setVisibility(View.VISIBLE);
            // Ad type 38 is handled by startVungle; for other types the stored URL is parsed and
            // handed to whatever activity handles it.
            if (mBannerItem.getAdType() == AD_TYPE_VUNGLE) {
                startVungle();
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                startActivity(intent);
            }
        }
    }

    private class CommonHolder extends RecyclerView.ViewHolder {

        public CommonHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Completed-ad row with a grayscale thumbnail; a click reopens that ad's detail page with the
     * URL and ad number saved at bind time.
     */
    private class CompleteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView mIvThumb;
        private TextView mTvTitle;
        private TextView mTvPoint;
        private String mDetUrl;
        private int mAdNo;

        public CompleteHolder(View itemView) {
            super(itemView);
            mIvThumb = (ImageView) itemView.findViewById(R.id.img_thumbnail);
            mTvTitle = (TextView) itemView.findViewById(R.id.ad_title);
            mTvPoint = (TextView)itemView.findViewById(R.id.ad_point);
            mTvTitle.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
            mTvPoint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
            ((TextView)itemView.findViewById(R.id.enquiry)).setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
            itemView.setOnClickListener(this);
        }

        public void bindCompleted(CompleteItem item) {
            // GrayscaleTransformation is applied as a bitmap transform, so completed ads look
            // different from the colored available ones.
            Glide.with(AdSyncList.this)
                    .load(item.getThumbImg())
                    .bitmapTransform(new GrayscaleTransformation(AdSyncList.this))
                    .into(mIvThumb);
            mTvTitle.setText(item.getAdSubject());
            String point = getString(R.string.complete_point, item.getFrontPoint());
            mTvPoint.setText(point);
            mDetUrl = item.getDetUrl();
            mAdNo = item.getAdNo();
        }

        @Override
        public void onClick(View v) {
            startDetailWeb(mDetUrl, mAdNo);
        }
    }

    /**
     * Footer row; its click opens the support URL from the last ad-list response in the detail
     * screen.
     */
    private class FooterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public FooterHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ad number 0 is sent because the footer is not tied to an ad.
            startDetailWeb(mCsUrl, 0);
        }
    }

    /**
     * Row kinds used by the adapter's position rules; each one maps to one view-type constant in
     * getItemViewType.
     */
    private enum ItemType {HEADER, AD_ITEM, BANNER, COMPLETE_HEADER, COMPLETED, FOOTER}
}
