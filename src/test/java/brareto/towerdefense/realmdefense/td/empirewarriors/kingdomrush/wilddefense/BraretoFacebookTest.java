/*
 * Exercises the Facebook bridge's static calls under Robolectric. Each test gets a fresh activity
 * from NativeCalls.startApp, calls FBInit and FBLogin, catches the login screen that the activity
 * starts for a result, and hands back a chosen result code and intent. What the bridge then
 * reports to the engine is read from the native calls recorded in CALLS, and its login state
 * through its getters. FBInit has to come before FBLogin, or no screen starts.
 */
package brareto.towerdefense.realmdefense.td.empirewarriors.kingdomrush.wilddefense;

import static brareto.towerdefense.realmdefense.td.empirewarriors.kingdomrush.wilddefense.NativeCalls.CALLS;
import static brareto.towerdefense.realmdefense.td.empirewarriors.kingdomrush.wilddefense.NativeCalls.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brareto.Facebook.BraretoFacebook;
import com.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BraretoFacebookTest {
    private AppActivity activity;

    @Before
    public void startApp() throws Exception {
        activity = NativeCalls.startApp();
    }

    /** Logs in with permissions, and returns the login screen that it starts. */
    private ShadowActivity.IntentForResult login(String permissions) {
        // Any app id will do here; the init call is needed before FBLogin, as
        // loginBeforeInitDoesNothing shows.
        BraretoFacebook.FBInit("1234567890");
        BraretoFacebook.FBLogin(permissions);
        // Takes the next activity started for a result off the shadow's queue, or null if none was
        // started.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Hands the login screen's result to the activity, as Android does when the screen finishes. */
    private void answer(ShadowActivity.IntentForResult screen, int resultCode, Intent data) {
        // Robolectric finds the request code by matching screen.intent, so the result reaches the
        // same handler that a real finish would.
        shadowOf(activity).receiveResult(screen.intent, resultCode, data);
    }

    @Test
    public void loginGivesATokenWithTheAskedPermissions() {
        ShadowActivity.IntentForResult screen = login("public_profile,email");
        // The comma-separated permission string reaches the login screen as a list, in the order
        // given.
        assertEquals(Arrays.asList("public_profile", "email"),
                screen.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));

        // A success that declines user_friends; the declined list comes back through
        // FBGetDeclinedPermissionList.
        answer(screen, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                LoginManager.EXTRA_DECLINED_PERMISSIONS, new ArrayList<>(Collections.singletonList("user_friends"))));

        // The record format gives "FBOnLogin[true, ]": success true and an empty description.
        assertEquals(Collections.singletonList("FBOnLogin[true, ]"), CALLS);
        assertTrue(BraretoFacebook.FBIsLoggedIn());
        assertFalse(BraretoFacebook.FBGetAccessToken().isEmpty());
        assertFalse(BraretoFacebook.FBGetUserID().isEmpty());
        // Both lists come back joined with commas, as they were passed in.
        assertEquals("public_profile,email", BraretoFacebook.FBGetPermissionList());
        assertEquals("user_friends", BraretoFacebook.FBGetDeclinedPermissionList());
    }

    @Test
    public void anEmptyPermissionStringAsksForNone() {
        // An empty string yields an empty list, not a list holding one empty permission.
        assertTrue(login("").intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS).isEmpty());
    }

    @Test
    public void aLoginErrorAndACancelAreReported() {
        // A cancel with no data intent is reported as "user cancelled".
        answer(login("public_profile"), Activity.RESULT_CANCELED, null);
        assertEquals(Collections.singletonList("FBOnLogin[false, user cancelled]"), CALLS);
        CALLS.clear();

        // The EXTRA_ERROR text is passed to the engine word for word.
        answer(login("public_profile"), Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ERROR, "Login failed: no network"));
        assertEquals(Collections.singletonList("FBOnLogin[false, Login failed: no network]"), CALLS);
        assertFalse(BraretoFacebook.FBIsLoggedIn());
    }

    @Test
    public void logoutClearsTheToken() {
        // An OK result with no extras counts as a successful login.
        answer(login("public_profile"), Activity.RESULT_OK, new Intent());
        BraretoFacebook.FBLogout();

        assertFalse(BraretoFacebook.FBIsLoggedIn());
        // After logout the token getter gives an empty string rather than null.
        assertEquals("", BraretoFacebook.FBGetAccessToken());
    }

    @Test
    public void friendsRequestAnswersWithGraphJson() throws Exception {
        answer(login("public_profile,user_friends"), Activity.RESULT_OK, new Intent());
        BraretoFacebook.FBRequestGetFriends();

        String call = await("FBOnAPI");
        // Strips "FBOnAPI[/me/friends, " and the closing bracket, leaving the graph response JSON,
        // so this depends on the record format of NativeCalls.
        JSONObject friends = new JSONObject(call.substring("FBOnAPI[/me/friends, ".length(), call.length() - 1));
        assertEquals(0, friends.getJSONArray("data").length());
        assertEquals(0, friends.getJSONObject("summary").getInt("total_count"));
    }

    @Test
    public void withoutALoginTheFriendsRequestReportsItsErrorAndNoPermissionIsListed() throws Exception {
        BraretoFacebook.FBRequestGetFriends();

        // With no login the request still answers, and the error text arrives in the data
        // argument.
        assertTrue(await("FBOnAPI").contains("An active access token must be used"));
        assertEquals("", BraretoFacebook.FBGetPermissionList());
        assertEquals("", BraretoFacebook.FBGetDeclinedPermissionList());
    }

    @Test
    public void loginBeforeInitDoesNothing() {
        BraretoFacebook.FBLogin("public_profile");

        // Null means FBLogin started no login screen.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
