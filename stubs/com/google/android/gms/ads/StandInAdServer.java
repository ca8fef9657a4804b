package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.IntConsumer;
import java.util.regex.Pattern;

/**
 * Stand-in for the ad server behind the Google Mobile Ads SDK stand-ins, which serve no real ads.
 * A request is answered on the main thread after it is made: filled for a well-formed ad unit id,
 * else failed with code 1 (invalid request).
 */
public final class StandInAdServer {
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");

    private StandInAdServer() {
    }

    public static void request(final String adUnitId, final Runnable filled, final IntConsumer failed) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId != null && AD_UNIT_ID.matcher(adUnitId).matches()) {
                    filled.run();
                } else {
                    failed.accept(ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }
}
