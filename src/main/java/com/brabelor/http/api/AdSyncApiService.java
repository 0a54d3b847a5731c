/*
 * Declares the AdSync endpoints as form-encoded POSTs. Retrofit resolves each path against
 * HttpManager's base URL, which must end with a slash: a base ending in /adsync/ sends getAdList
 * to /adsync/getAdList. Every answer type extends BaseResult, so a caller can check result and
 * resultCode before it reads the typed data.
 */
package com.brabelor.http.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** AdSync 서버의 API (form POST) */
public interface AdSyncApiService {

    @FormUrlEncoded
    @POST("getAdList")
    Call<ResAdList> getAdList(@Field("partner_id") String partnerId, @Field("uid") String uid,
                              @Field("pub_idx") String pubIdx);

    @FormUrlEncoded
    @POST("getPackages")
    Call<ResGetPackages> getPackages(@Field("uid") String uid, @Field("ad_id") String adId,
                                     @Field("target") String target);

    @FormUrlEncoded
    @POST("setPackages")
    Call<BaseResult> setPackages(@Field("package_num") String packageNum, @Field("uid") String uid,
                                 @Field("ad_id") String adId, @Field("installed") String installed);

    @FormUrlEncoded
    @POST("setCpi")
    Call<BaseResult> setCpi(@Field("ad_no") String adNo, @Field("uid") String uid,
                            @Field("partner_id") String partnerId, @Field("device_id") String deviceId,
                            @Field("ad_id") String adId);

    @FormUrlEncoded
    @POST("getVungle")
    Call<ResGetVungle> getVungle(@Field("partner_id") String partnerId, @Field("uid") String uid,
                                 @Field("dkey") String dkey, @Field("ad_id") String adId);

    /**
     * adNo and point are ints here, but they travel as decimal text in the form body like every
     * other field.
     */
    @FormUrlEncoded
    @POST("setVungle")
    Call<BaseResult> setVungle(@Field("partner_id") String partnerId, @Field("uid") String uid,
                               @Field("ad_no") int adNo, @Field("point") int point);
}
