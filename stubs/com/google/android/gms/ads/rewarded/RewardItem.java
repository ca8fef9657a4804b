package com.google.android.gms.ads.rewarded;

/** Stand-in for the Google Mobile Ads SDK's reward, which carries nothing here. */
public interface RewardItem {
}
