package com.norrenia.fs.api.response.config;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The lookups' "usererrormessages": the text shown to the user for each error code.
 */
public class ErrorCodeMessages implements Serializable {

    private static final long serialVersionUID = 1L;

    private final HashMap<String, String> mMessages = new HashMap<String, String>();

    public void add(String aKey, String aMessage) {
        mMessages.put(aKey, aMessage);
    }

    public String get(String aKey) {
        return mMessages.get(aKey);
    }
}
