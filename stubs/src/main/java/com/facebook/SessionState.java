// Stand-in for the Facebook SDK's SessionState (com.facebook), the SDK being served only as an AAR
// whose login needs Facebook's servers. Written from the app's calls: the states a Session passes.
package com.facebook;

public enum SessionState {
    CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED
}
