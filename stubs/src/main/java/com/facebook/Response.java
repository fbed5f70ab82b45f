// Stand-in for the Facebook SDK's Response (com.facebook), the SDK being served only as an AAR that
// talks to Facebook's servers. Written from the app's calls: the answer to a Request, kept as the
// Graph API JSON text (an "id" on success, an "error" otherwise), which toString() gives.
package com.facebook;

public class Response {

    private final String mBody;

    Response(String aBody) {
        mBody = aBody;
    }

    @Override
    public String toString() {
        return mBody;
    }
}
