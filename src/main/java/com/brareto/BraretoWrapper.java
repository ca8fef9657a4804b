/*
 * Forwards lifecycle and activity callbacks to a fixed list of plugins. The wrapper is itself a
 * plugin. Each of its callbacks first runs the superclass version, then passes the same arguments
 * to each registered plugin in list order. The constructor fills the list once, with the object
 * returned by BraretoIAP.getInstance() and then the one from BraretoFacebook.getInstance(). So the
 * IAP plugin always gets each event before the Facebook plugin.
 */
package com.brareto;

import android.content.Intent;
import android.util.Log;

import com.brareto.Facebook.BraretoFacebook;
import com.brareto.IAP.BraretoIAP;

import java.util.ArrayList;
import java.util.Iterator;

public class BraretoWrapper extends BraretoPlugin {
    static String TAG = "BraretoWrapper";
    /**
     * Only init adds to this list, and it runs once per wrapper, so the order of the add calls
     * there sets the forwarding order everywhere.
     */
    private ArrayList<BraretoPlugin> plugins = new ArrayList<>();

    public BraretoWrapper() {
        init();
    }

    private void init() {
        this.plugins.add(BraretoIAP.getInstance());
        this.plugins.add(BraretoFacebook.getInstance());
        Log.d(TAG, "BraretoWrapper init");
    }

    public void onCreate() {
        // The superclass runs first, so its onCreate work finishes before any plugin's onCreate
        // starts.
        super.onCreate();
        Iterator<BraretoPlugin> it = this.plugins.iterator();
        while (it.hasNext()) {
            it.next().onCreate();
        }
    }

    /**
     * The codes and Intent go unchanged to every plugin, including plugins that did not start the
     * request that produced this result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Iterator<BraretoPlugin> it = this.plugins.iterator();
        while (it.hasNext()) {
            it.next().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStart() {
        super.onStart();
        Iterator<BraretoPlugin> it = this.plugins.iterator();
        while (it.hasNext()) {
            it.next().onStart();
        }
    }

    public void onStop() {
        super.onStop();
        Iterator<BraretoPlugin> it = this.plugins.iterator();
        while (it.hasNext()) {
            it.next().onStop();
        }
    }

    public void onResume() {
        super.onResume();
        Iterator<BraretoPlugin> it = this.plugins.iterator();
        while (it.hasNext()) {
            it.next().onResume();
        }
    }

    public void onPause() {
        super.onPause();
        Iterator<BraretoPlugin> it = this.plugins.iterator();
        while (it.hasNext()) {
            it.next().onPause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        Iterator<BraretoPlugin> it = this.plugins.iterator();
        while (it.hasNext()) {
            it.next().onDestroy();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        Iterator<BraretoPlugin> it = this.plugins.iterator();
        while (it.hasNext()) {
            it.next().onBackPressed();
        }
    }
}
