/*
 * Runs the engine's activity and relays its lifecycle to a single BraretoWrapper. Each override
 * calls the Cocos2dxActivity version first, then the wrapper's method of the same name, and
 * onActivityResult passes its three arguments on unchanged. The wrapper is created in onCreate, so
 * every later callback relies on onCreate having run first.
 */
package brareto.towerdefense.realmdefense.td.empirewarriors.kingdomrush.wilddefense;

import android.content.Intent;
import android.os.Bundle;

import com.brareto.AdMob.BraretoAdMob;
import com.brareto.BraretoWrapper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: hands every lifecycle callback to one BraretoWrapper, which passes it on
 * to the plugins.
 */
public class AppActivity extends Cocos2dxActivity {
    private BraretoWrapper wrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wrapper = new BraretoWrapper();
        wrapper.onCreate();
        // The advertising-ID request starts on each activity creation, after the wrapper's
        // onCreate. The test startingTheAppRequestsTheAdvertisingIdOnItsOwnThread waits for this
        // request's log line.
        BraretoAdMob.getInstance().startGoogleAdvertisingIdRequest(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        wrapper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wrapper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wrapper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        wrapper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wrapper.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        wrapper.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is how results of screens started for a result, such as the purchase
        // screen, reach the wrapper.
        wrapper.onActivityResult(requestCode, resultCode, data);
    }
}
