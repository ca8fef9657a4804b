/*
 * Operations each ad type handler offers, all addressed by ad unit id.
 */
package com.brareto.AdMob;

public interface IAdMob {
    void loadAd(final String key, final boolean isFail);

    boolean showAd(final String key);

    boolean isAvailable(final String key);
}
