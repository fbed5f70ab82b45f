/*
 * Builds API requests by reflection and points each one at the API address for the current server
 * state, adding the stored login token when there is one. getApiUrl joins the saved
 * configuration's uri and api path, and create uses it, so a request made before any configuration
 * is saved gets a null base URL.
 */
package com.norrenia.fs.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.norrenia.fs.FantasySuiteConfig;
import com.norrenia.fs.api.request.base.ApiRequest;
import com.norrenia.fs.api.response.config.ApiConfig;
import com.norrenia.fs.ui.common.ApiOptions;
import com.norrenia.fs.ui.common.LoginPreferences;

/**
 * Makes API requests that carry the saved API address and the logged-in user's token.
 */
public class Requests {

    public static final String PARAM_TOKEN = "token";

    public static <R extends ApiRequest<?>> R create(Context aContext, Class<R> aClass) {
        R request;
        try {
            // newInstance needs a public no-argument constructor; any failure, including one
            // thrown by the constructor, is rethrown as IllegalArgumentException naming the class.
            request = aClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + aClass.getName(), e);
        }
        request.setBaseUrl(getApiUrl(aContext));
        String token = LoginPreferences.getToken(aContext);
        // A null or empty token adds no parameter, so requests made before login go out without
        // one.
        if (!TextUtils.isEmpty(token)) {
            request.setParam(PARAM_TOKEN, token);
        }
        return request;
    }

    /** uri + api of the saved configuration, or null before SplashActivity saved one. */
    public static String getApiUrl(Context aContext) {
        ApiConfig config = ApiOptions.loadApi(FantasySuiteConfig.state, aContext);
        if (config == null) {
            return null;
        }
        return Uri.parse(config.getUri()).buildUpon().appendEncodedPath(config.getApi()).build().toString();
    }
}
