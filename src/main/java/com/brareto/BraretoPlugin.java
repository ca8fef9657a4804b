package com.brareto;

import android.content.Intent;

/**
 * Base of every bridge plugin: the activity's lifecycle callbacks, which do nothing unless a
 * plugin overrides them.
 */
public class BraretoPlugin {
    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onBackPressed() {
    }

    /**
     * Every plugin gets every result, so an override should ignore request codes it did not start.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
