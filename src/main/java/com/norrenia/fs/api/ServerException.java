/*
 * Carries error messages keyed by name. The map constructor joins all values with newlines, so
 * {"a":"x","b":"y"} gives "x\ny" in the map's iteration order. A null map gives a null message and
 * null codes.
 */
package com.norrenia.fs.api;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class ServerException extends Exception{

	private final Map<String, String> mErrorCodes;

	public ServerException(String detailMessage) {
		super(detailMessage);
		mErrorCodes = new HashMap<String, String>();
		mErrorCodes.put("error", detailMessage);		
	}	

	public ServerException(Map<String, String> aErrorCodes) {
		super(aErrorCodes == null ? null : TextUtils.join("\n", aErrorCodes.values()));
		mErrorCodes = aErrorCodes;
	}

	public Map<String, String> getErrorCodes() {
		return mErrorCodes;
	}


	@Override
	public String toString() {
		return "ServerException{" + mErrorCodes + "}";
	}

}
