package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API request. There is no Graph server here: the request
 * answers on the main thread for the stand-in's user, who has no friends; other paths, and a
 * request without a live token, answer Graph's error with no JSON object.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    /**
     * Returns nothing here, while the SDK's executeAsync returns a GraphRequestAsyncTask and sends
     * the request off the main thread.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer());
            }
        });
    }

    private GraphResponse answer() {
        try {
            if (accessToken == null || accessToken.isExpired()) {
                return error("An active access token must be used to query information about the current user.");
            }
            if ("/me".equals(graphPath)) {
                return new GraphResponse(new JSONObject().put("id", accessToken.getUserId()), null);
            }
            if ("/me/friends".equals(graphPath)) {
                return new GraphResponse(new JSONObject().put("data", new JSONArray())
                        .put("summary", new JSONObject().put("total_count", 0)), null);
            }
            return error("Unknown path components: " + graphPath);
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }

    private static GraphResponse error(String message) {
        return new GraphResponse(null, new FacebookRequestError(2500, "OAuthException", message));
    }
}
