// Stand-in for the Facebook SDK's HttpMethod (com.facebook), the SDK being served only as an AAR
// whose requests go to Facebook's servers. Written from the app's calls.
package com.facebook;

public enum HttpMethod {
    GET, POST
}
