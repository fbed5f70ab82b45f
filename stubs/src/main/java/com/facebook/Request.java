// Stand-in for the Facebook SDK's Request (com.facebook). The SDK is served only as an AAR that
// sends these to Facebook's Graph API. Written from the app's calls: a request without an open
// session is answered with an error, "me" with the session's local user, and a POST (the share
// screen's "me/photos" upload) is recorded in sPosted (its parameters, a file descriptor read into
// bytes, plus the generated "id") and answered with that id. Callbacks run on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.facebook.model.GraphUser;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    /** Everything posted, in order, for tests to read. */
    public static final List<Bundle> sPosted = Collections.synchronizedList(new ArrayList<Bundle>());

    private final Session mSession;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mMethod;
    private final Callback mCallback;
    private GraphUserCallback mUserCallback;

    public Request(Session aSession, String aGraphPath, Bundle aParameters, HttpMethod aMethod, Callback aCallback) {
        mSession = aSession;
        mGraphPath = aGraphPath;
        mParameters = aParameters == null ? new Bundle() : aParameters;
        mMethod = aMethod;
        mCallback = aCallback;
    }

    public static Request newMeRequest(Session aSession, GraphUserCallback aCallback) {
        Request request = new Request(aSession, "me", null, HttpMethod.GET, null);
        request.mUserCallback = aCallback;
        return request;
    }

    /** The answer is made locally at once; the callback still comes later, on the main thread. */
    public void executeAsync() {
        executeAndWait();
    }

    public Response executeAndWait() {
        GraphUser user = null;
        String body;
        if (mSession == null || !mSession.isOpened()) {
            body = error("An active access token must be used to query information about the current user.");
        } else if (mMethod == HttpMethod.GET && "me".equals(mGraphPath)) {
            user = mSession.getUser();
            body = "{\"id\":" + JSONObject.quote(user.getId()) + ",\"name\":" + JSONObject.quote(user.getName()) + "}";
        } else if (mMethod == HttpMethod.POST && mGraphPath.startsWith("me/")) {
            body = post();
        } else {
            body = error("Unknown path " + mGraphPath);
        }
        final Response response = new Response(body);
        final GraphUser answeredUser = user;
        Session.sMainHandler.post(() -> {
            if (mCallback != null) {
                mCallback.onCompleted(response);
            }
            if (mUserCallback != null) {
                mUserCallback.onCompleted(answeredUser, response);
            }
        });
        return response;
    }

    private String post() {
        Bundle record = new Bundle();
        for (String key : mParameters.keySet()) {
            Object value = mParameters.get(key);
            if (value instanceof ParcelFileDescriptor) {
                try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream((ParcelFileDescriptor) value)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    record.putByteArray(key, out.toByteArray());
                } catch (IOException e) {
                    return error(e.getMessage());
                }
            } else {
                record.putString(key, String.valueOf(value));
            }
        }
        String id = String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
        record.putString("graphPath", mGraphPath);
        record.putString("id", id);
        sPosted.add(record);
        return "{\"id\":" + JSONObject.quote(id) + "}";
    }

    private static String error(String aMessage) {
        return "{\"error\":{\"message\":" + JSONObject.quote(aMessage) + "}}";
    }
}
