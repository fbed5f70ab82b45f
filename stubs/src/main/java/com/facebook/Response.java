// Stand-in for the Facebook SDK's Response (com.facebook), the SDK being served only as an AAR that
// talks to Facebook's servers. Written from the app's calls: the answer to a Request, kept as the
// Graph API JSON text (an "id" on success, an "error" otherwise), which toString() gives, and
// the error of an "error" answer.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {

    private final String mBody;

    Response(String aBody) {
        mBody = aBody;
    }

    /** The answer's error, or null when it has none. */
    public FacebookRequestError getError() {
        try {
            JSONObject error = new JSONObject(mBody).optJSONObject("error");
            return error == null ? null : new FacebookRequestError(error.optString("message"));
        } catch (JSONException e) {
            return new FacebookRequestError(e.getMessage());
        }
    }

    @Override
    public String toString() {
        return mBody;
    }
}
