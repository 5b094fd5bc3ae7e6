// Stand-in for the CropIwa library (com.steelkiwi.cropiwa.config.CropIwaSaveConfig): where and how
// CropIwaView saves the cropped image.
package com.steelkiwi.cropiwa.config;

import android.graphics.Bitmap;
import android.net.Uri;

public class CropIwaSaveConfig {

    private final Uri destination;
    private final Bitmap.CompressFormat compressFormat;
    private final int width;
    private final int height;
    private final int quality;

    private CropIwaSaveConfig(Builder b) {
        destination = b.destination;
        compressFormat = b.compressFormat;
        width = b.width;
        height = b.height;
        quality = b.quality;
    }

    public Uri getDestination() { return destination; }

    public Bitmap.CompressFormat getCompressFormat() { return compressFormat; }

    /** Width of the saved image; 0 keeps the cropped region's own size. */
    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getQuality() { return quality; }

    public static class Builder {
        private final Uri destination;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        private int width, height;
        private int quality = 90;

        public Builder(Uri destination) {
            this.destination = destination;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public CropIwaSaveConfig build() {
            return new CropIwaSaveConfig(this);
        }
    }
}
