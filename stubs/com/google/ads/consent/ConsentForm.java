package com.google.ads.consent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

/**
 * Stand-in for the Consent SDK's consent form: a plain dialog that shows the privacy URL and a
 * button for each option that the form offers. load() answers on the main thread: loaded when the
 * form has a privacy URL, else an error.
 */
public class ConsentForm {
    private final Context context;
    private final URL privacyUrl;
    private final ConsentFormListener listener;
    private final boolean personalizedAds;
    private final boolean nonPersonalizedAds;
    private final boolean adFree;
    private boolean loaded;
    private Dialog dialog;
    private ConsentStatus chosenStatus = ConsentStatus.UNKNOWN;
    private boolean prefersAdFree;

    private ConsentForm(Builder builder) {
        context = builder.context;
        privacyUrl = builder.privacyUrl;
        listener = builder.listener;
        personalizedAds = builder.personalizedAds;
        nonPersonalizedAds = builder.nonPersonalizedAds;
        adFree = builder.adFree;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (privacyUrl == null) {
                    listener.onConsentFormError("No privacy policy URL.");
                    return;
                }
                loaded = true;
                listener.onConsentFormLoaded();
            }
        });
    }

    public void show() {
        if (!loaded) {
            listener.onConsentFormError("Consent form is not ready to be displayed.");
            return;
        }
        // The form is a plain dialog that shows the privacy URL as text, unlike the Consent SDK's
        // form, which shows a web page loaded from its servers.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Consent")
                .setMessage(privacyUrl.toString());
        if (personalizedAds) {
            builder.setPositiveButton("Personalized ads", choose(ConsentStatus.PERSONALIZED, false));
        }
        if (nonPersonalizedAds) {
            builder.setNegativeButton("Non-personalized ads", choose(ConsentStatus.NON_PERSONALIZED, false));
        }
        if (adFree) {
            builder.setNeutralButton("Ad-free", choose(ConsentStatus.UNKNOWN, true));
        }
        dialog = builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onConsentFormClosed(chosenStatus, prefersAdFree);
            }
        }).show();
        listener.onConsentFormOpened();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private DialogInterface.OnClickListener choose(final ConsentStatus status, final boolean adFreeChoice) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // The choice only feeds the close event; the Consent SDK's form records the user's
                // answer as the app's consent status, but this stub stores nothing.
                chosenStatus = status;
                prefersAdFree = adFreeChoice;
            }
        };
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener = new ConsentFormListener() {
        };
        private boolean personalizedAds;
        private boolean nonPersonalizedAds;
        private boolean adFree;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalizedAds = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalizedAds = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
