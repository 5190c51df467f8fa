// Stand-in for com.steelkiwi:cropiwa (not served): where and how a cropped image is saved.
package com.steelkiwi.cropiwa.config;

import android.graphics.Bitmap;
import android.net.Uri;

public class CropIwaSaveConfig {
    private final Uri dstUri;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
    private int quality = 90;
    private int width, height;

    private CropIwaSaveConfig(Uri dstUri) {
        this.dstUri = dstUri;
    }

    public Uri getDstUri() { return dstUri; }
    public Bitmap.CompressFormat getCompressFormat() { return format; }
    public int getQuality() { return quality; }
    /** 0 keeps the cropped region's own size */
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public static class Builder {
        private final CropIwaSaveConfig config;

        public Builder(Uri dstUri) { config = new CropIwaSaveConfig(dstUri); }

        public Builder setCompressFormat(Bitmap.CompressFormat format) { config.format = format; return this; }

        public Builder setQuality(int quality) { config.quality = quality; return this; }

        public Builder setSize(int width, int height) { config.width = width; config.height = height; return this; }

        public CropIwaSaveConfig build() { return config; }
    }
}
