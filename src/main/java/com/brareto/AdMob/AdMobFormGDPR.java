/*
 * Consent form listener that shows the form it wraps once loading finishes; the close, error and
 * open events do nothing here.
 */
package com.brareto.AdMob;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;

public class AdMobFormGDPR extends ConsentFormListener
{
    private final ConsentForm form;

    public AdMobFormGDPR(ConsentForm form)
    {
        this.form = form;
    }

    @Override
    public void onConsentFormLoaded()
    {
        // The form must be loaded before show is called, which this callback guarantees.
        form.show();
    }

    @Override
    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree)
    {
    }

    @Override
    public void onConsentFormError(String errorDescription)
    {
    }

    @Override
    public void onConsentFormOpened()
    {
    }
}
