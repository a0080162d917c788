/*
 * Plain holder for one image's full-size URL, preview URL and pixel size; both URLs default to
 * empty strings, not null.
 */
package com.belrivan.mcpe.Core;

public class ImageModel {

    public String fullImageUrl = "", previewUrl = "";
    public int width, height;

    public ImageModel() {
    }

    public ImageModel(String fullImageUrl, String previewUrl, int width, int height) {
        this.fullImageUrl = fullImageUrl;
        this.previewUrl = previewUrl;
        this.width = width;
        this.height = height;
    }
}
