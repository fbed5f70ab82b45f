/*
 * Builds a GET request that sends a consumer key, a login and a password as query parameters, and
 * turns the plain-text reply into one string. buildUrl appends the method path to the base
 * address, then each entry of mUrlParams as an encoded query parameter.
 */
package com.norrenia.fs.api.request.yahoo;

import android.net.Uri;

import com.norrenia.fs.api.request.base.ApiRequest;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.springframework.http.HttpMethod;

public class GetAuthTokenRequest extends ApiRequest<String> {
	
	private static final String URL = "https://login.yahoo.com/WSLogin/";
	
	public GetAuthTokenRequest() {
		super(String.class);
	}
		
	public void setOauthConsumerKey(String aConsumerKey) {
		setParam("oauth_consumer_key", aConsumerKey);
	}

	public void setLogin(String aLogin) {
		setParam("login", aLogin);
	}
	
	public void setPassword(String aPassword) {
		setParam("passwd", aPassword);
	}

	@Override
	protected String getMethodUrl() {
		return "V1/get_auth_token";
	}
	
	@Override
	protected String buildUrl() {
		Uri.Builder builder = Uri.parse(URL).buildUpon();
		builder.appendEncodedPath(getMethodUrl());
		for (Map.Entry<String, String> item : mUrlParams.entrySet()) {
			builder.appendQueryParameter(item.getKey(), item.getValue());
		}
		return builder.toString();
	}

	@Override
	protected String parse(String aResponseBody) throws JSONException {		
		// StringUtils.split drops empty pieces, so "AuthToken=xyz" gives ["AuthToken","xyz"] and
		// returns "xyz". A body with no '=', or with more than one, yields null.
		String[] params = StringUtils.split(aResponseBody, "=");		
		if(params.length == 2){
			return params[1];
		}
		return null;
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.GET;
	}
}
