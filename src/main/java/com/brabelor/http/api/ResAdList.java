/*
 * The getAdList answer carries the common result, the ad, banner and completed lists, the user's
 * point total and a help link. A list whose key is absent stays null rather than empty, so it must
 * be checked before iterating.
 */
package com.brabelor.http.api;

import java.util.List;

public class ResAdList extends BaseResult {
    private List<AdItem> adList;
    private List<BannerItem> bannerList;
    private List<CompleteItem> completeList;
    private int savePoint;
    private String csUrl;

    public List<AdItem> getAdList() {
        return adList;
    }

    public List<BannerItem> getBannerList() {
        return bannerList;
    }

    public List<CompleteItem> getCompleteList() {
        return completeList;
    }

    public int getSavePoint() {
        return savePoint;
    }

    public String getCsUrl() {
        return csUrl;
    }
}
