package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's ad sizes; only the height, in density-independent pixels, is used. */
public class AdSize {
    public static final AdSize BANNER = new AdSize(50);

    private final int height;

    public AdSize(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
