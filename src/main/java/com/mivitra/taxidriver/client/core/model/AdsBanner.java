package com.mivitra.taxidriver.client.core.model;

import java.util.List;

/**
 * The getBannerAds reply: whom the banners apply to and the banners.
 */
public class AdsBanner {

    private String applyTo;
    private List<Banner> banners;

    public String getApplyTo() {
        return applyTo;
    }

    public List<Banner> getResponse() {
        return banners;
    }
}
