/*
 * Records the engine's native callbacks for the tests: Robolectric shadows of the three bridges
 * replace their static callback methods, and each replacement appends "name[args]" to the shared
 * list CALLS. startApp resets the bridges and the Facebook login and clears CALLS before it builds
 * a new AppActivity, so each test starts from a known state. await then runs the main looper until
 * the wanted callback shows up in CALLS, which lets results posted from other threads arrive.
 */
package brareto.towerdefense.realmdefense.td.empirewarriors.kingdomrush.wilddefense;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brareto.AdMob.BraretoAdMob;
import com.brareto.Facebook.BraretoFacebook;
import com.brareto.IAP.BraretoIAP;
import com.facebook.login.LoginManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's native side for the example and the tests: Robolectric shadows of the bridges'
 * native methods, which record each call with its arguments, in order.
 */
public final class NativeCalls {
    /**
     * A synchronized list, since callbacks may be recorded from threads other than the test's.
     */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    private NativeCalls() {
    }

    private static void record(String method, Object... args) {
        // Arrays.toString brackets and comma-separates the arguments: record("FBOnLogin", true,
        // "") gives "FBOnLogin[true, ]", the format that the tests parse.
        CALLS.add(method + Arrays.toString(args));
    }

    /**
     * Starts the app as the launcher does, with fresh plugins and no calls recorded.
     */
    public static AppActivity startApp() throws Exception {
        for (Class<?> plugin : new Class<?>[] {BraretoAdMob.class, BraretoFacebook.class, BraretoIAP.class}) {
            // Each bridge class has a static field named instance; setAccessible lets it be
            // written whatever its access.
            Field instance = plugin.getDeclaredField("instance");
            instance.setAccessible(true);
            // Passing null as the target works only because the field is static.
            instance.set(null, null);
        }
        // Clears any Facebook login that an earlier test left, so a new test starts logged out.
        LoginManager.getInstance().logOut();
        // Cleared before the activity is built, so calls made during its setup still show up.
        CALLS.clear();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Runs the main thread's queue until a call starting with prefix is recorded, and returns it. */
    public static String await(String prefix) throws InterruptedException {
        // 500 rounds with a 10 ms sleep gives callbacks roughly five seconds, plus the time spent
        // idling, before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Iterating a synchronized list needs its lock; otherwise a callback added from
            // another thread could break the loop.
            synchronized (CALLS) {
                for (String call : CALLS) {
                    if (call.startsWith(prefix)) {
                        // Returns the first matching call in the order recorded, not the newest
                        // one.
                        return call;
                    }
                }
            }
            // Gives background threads time to post their results to the main looper.
            Thread.sleep(10);
        }
        fail("no native call " + prefix + " in " + CALLS);
        return null;
    }

    @Implements(BraretoAdMob.class)
    public static class AdMob {
        @Implementation
        protected static void onLoadAdsError(String name, String code) {
            record("onLoadAdsError", name, code);
        }

        @Implementation
        protected static void onLoadAdsSuccess(String name) {
            record("onLoadAdsSuccess", name);
        }

        @Implementation
        protected static void onAdsClose(String name) {
            record("onAdsClose", name);
        }

        @Implementation
        protected static void onAdOpened(String name) {
            record("onAdOpened", name);
        }

        @Implementation
        protected static void onAdLeftApplication(String name) {
            record("onAdLeftApplication", name);
        }

        @Implementation
        protected static void onAdapterData(String data) {
            record("onAdapterData", data);
        }

        @Implementation
        protected static void onLoadFormGDPRError(String error) {
            record("onLoadFormGDPRError", error);
        }

        @Implementation
        protected static void onLoadFormGDPRSuccess() {
            record("onLoadFormGDPRSuccess");
        }

        @Implementation
        protected static void onRewarded(String name) {
            record("onRewarded", name);
        }
    }

    @Implements(BraretoFacebook.class)
    public static class Facebook {
        @Implementation
        protected static void FBOnLogin(boolean success, String description) {
            record("FBOnLogin", success, description);
        }

        @Implementation
        protected static void FBOnAPI(String requestInfo, String data) {
            record("FBOnAPI", requestInfo, data);
        }
    }

    @Implements(BraretoIAP.class)
    public static class IAP {
        @Implementation
        protected static void IAPOnProductRequestSuccess(String products) {
            record("IAPOnProductRequestSuccess", products);
        }

        @Implementation
        protected static void IAPOnProductRequestFailure(String message) {
            record("IAPOnProductRequestFailure", message);
        }

        @Implementation
        protected static void IAPOnSuccess(String transaction) {
            record("IAPOnSuccess", transaction);
        }

        @Implementation
        protected static void IAPOnFailure(String transaction) {
            record("IAPOnFailure", transaction);
        }

        @Implementation
        protected static void IAPOnCancelled(String transaction) {
            record("IAPOnCancelled", transaction);
        }

        @Implementation
        protected static void IAPOnRestored(String transaction) {
            record("IAPOnRestored", transaction);
        }

        @Implementation
        protected static void IAPOnRestoreComplete(boolean ok, String message) {
            record("IAPOnRestoreComplete", ok, message);
        }

        @Implementation
        protected static void IAPOnRecord(String record) {
            // The parameter named record doesn't hide the record method, since Java looks up
            // method names apart from variable names.
            record("IAPOnRecord", record);
        }
    }
}
