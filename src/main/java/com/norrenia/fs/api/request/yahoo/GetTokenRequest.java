/*
 * Collects OAuth parameters through its setters and builds a GET URL from the base address, the
 * method path and each stored parameter. It then parses the reply into an AccessToken.
 */
package com.norrenia.fs.api.request.yahoo;

import android.net.Uri;

import com.norrenia.fs.api.request.base.ApiRequest;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.springframework.http.HttpMethod;

/**
 * Exchanges OAuth parameters for an access token and reads back the form-encoded reply. The token
 * and its secret are kept as sent, which the caller decodes; the session handle is decoded here.
 */
public class GetTokenRequest extends ApiRequest<AccessToken>{

	private static final String URL = "https://api.login.yahoo.com/oauth/";
	
	public GetTokenRequest() {
		super(AccessToken.class);
	}
	
	public void setOauthConsumerKey(String aConsumerKey) {
		setParam("oauth_consumer_key", aConsumerKey);
	}

	public void setOauthSignatureMethod(String aSignatureMethod) {
		setParam("oauth_signature_method", aSignatureMethod);
	}
	
	public void setOauthNonce(String aNonce) {
		setParam("oauth_nonce", aNonce);
	}
	
	public void setOauthTimestamp(String aTimestamp) {
		setParam("oauth_timestamp", aTimestamp);
	}
	
	public void setOauthSignature(String aSignature) {
		setParam("oauth_signature", aSignature);
	}
	
	public void setOauthVerifier(String aVerifier) {
		setParam("oauth_verifier", aVerifier);
	}
	
	public void setOauthVersion(String aVersion) {
		setParam("oauth_version", aVersion);
	}
	
	public void setOauthToken(String aToken) {
		setParam("oauth_token", aToken);
	}
	
	@Override
	protected String getMethodUrl() {
		return "v2/get_token";
	}
	
	@Override
	protected String buildUrl() {
		Uri.Builder builder = Uri.parse(URL).buildUpon();
		// appendEncodedPath keeps the slash in "v2/get_token" as a path separator, while
		// appendQueryParameter percent-encodes each key and value.
		builder.appendEncodedPath(getMethodUrl());
		for (Map.Entry<String, String> item : mUrlParams.entrySet()) {
			builder.appendQueryParameter(item.getKey(), item.getValue());
		}
		return builder.toString();
	}

	@Override
	protected HttpMethod getMethod() {
		return HttpMethod.GET;
	}

	@Override
	protected AccessToken parse(String aResponseBody) throws JSONException {		
		AccessToken accessToken = new AccessToken();		
		// The body is split on '&' into pairs and each pair on '='. Only pairs with exactly two
		// parts and a known key are used, and other keys are ignored. A repeated key overwrites
		// the earlier value. A value that itself holds '=' splits into three parts and is skipped,
		// so its field stays null.
		String[] rawTokens = StringUtils.split(aResponseBody, "&");
		for (int i = 0; i < rawTokens.length; i++) {
			String[] token = StringUtils.split(rawTokens[i], "=");		
			if(token.length == 2 && "oauth_token".equals(token[0])){
				accessToken.setToken(token[1]);
			}
			if(token.length == 2 && "oauth_token_secret".equals(token[0])){
				accessToken.setTokenSecret(token[1]);
			}
			if(token.length == 2 && "oauth_session_handle".equals(token[0])){
				// Only the handle is decoded, so "a%2Fb" is stored as "a/b".
				accessToken.setSessionHandler(Uri.decode(token[1]));
			}
		}
		return accessToken;
	}
}
