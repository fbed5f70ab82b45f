// Stand-in for the Facebook SDK's GraphUser (com.facebook.model), the SDK being served only as an
// AAR that talks to Facebook's servers. Written from the app's calls: the signed-in user.
package com.facebook.model;

public interface GraphUser {
    String getId();

    String getName();
}
