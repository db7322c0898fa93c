/*
 * Bean holding three integers named for a banner's title, image and link ids. The no-argument
 * constructor leaves each at zero until its setter runs.
 */
package com.talmelin.pixelart.lib.dto;

public class BannerApp {
    private int titleId;
    private int imageId;
    private int urlId;

    public BannerApp() {
    }

    public int getTitleId() {
        return titleId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getUrlId() {
        return urlId;
    }

    public void setUrlId(int urlId) {
        this.urlId = urlId;
    }
}
