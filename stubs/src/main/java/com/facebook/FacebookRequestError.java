// Stand-in for the Facebook SDK's FacebookRequestError (com.facebook), the SDK being served only as
// an AAR that talks to Facebook's servers. Written from the app's calls: the message of a Graph API
// "error" answer.
package com.facebook;

public class FacebookRequestError {

    private final String mErrorMessage;

    FacebookRequestError(String aErrorMessage) {
        mErrorMessage = aErrorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
