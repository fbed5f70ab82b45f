/*
 * Holds the three strings read from an OAuth token reply: the token, its secret and the session
 * handle. Each field stays null until its setter is called.
 */
package com.norrenia.fs.api.request.yahoo;

public class AccessToken {
	
private String mToken;
	
	private String mTokenSecret;
	
	private String mSessionHandler;
	
	public String getToken() {
		return mToken;
	}

	public void setToken(String aToken) {
		this.mToken = aToken;
	}

	public String getTokenSecret() {
		return mTokenSecret;
	}

	public void setTokenSecret(String aTokenSecret) {
		this.mTokenSecret = aTokenSecret;
	}

	public String getSessionHandler() {
		return mSessionHandler;
	}

	public void setSessionHandler(String aSessionHandler) {
		this.mSessionHandler = aSessionHandler;
	}

}
