/*
 * Two files in the app's private storage hold the server configurations and the error-message
 * lookups. save writes an object with Java serialisation and load reads it back. Both only log
 * failures, so callers get null for a file that is missing, unreadable or incompatible. loadApi
 * picks one server's configuration by state, so the configuration must be saved before any request
 * address can be built.
 */
package com.norrenia.fs.ui.common;

import android.content.Context;
import android.util.Log;

import com.norrenia.fs.FantasySuiteConfig;
import com.norrenia.fs.api.response.config.ApiConfig;
import com.norrenia.fs.api.response.config.ErrorCodeMessages;
import com.norrenia.fs.api.response.config.ServersApiConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps the server configuration and the error messages fetched at the first start, as
 * serialised files in the app's private storage.
 */
public class ApiOptions {
    private static final String TAG = ApiOptions.class.getName();

    private static final String FILE_SERVERS = "servers.config";
    private static final String FILE_MESSAGES = "error.messages";

    public static ApiConfig loadApi(FantasySuiteConfig.State aState, Context aContext) {
        ServersApiConfig servers = (ServersApiConfig) load(FILE_SERVERS, aContext);
        if (servers == null) {
            return null;
        }
        // Any state other than Prod or Staging falls through to the dev configuration.
        switch (aState) {
            case Prod:
                return servers.getProd();
            case Staging:
                return servers.getStaging();
            case Dev:
            default:
                return servers.getDev();
        }
    }

    public static ErrorCodeMessages loadMessages(Context aContext) {
        return (ErrorCodeMessages) load(FILE_MESSAGES, aContext);
    }

    public static void saveServers(ServersApiConfig aConfig, Context aContext) {
        save(FILE_SERVERS, aConfig, aContext);
    }

    public static void saveMessages(ErrorCodeMessages aMessages, Context aContext) {
        save(FILE_MESSAGES, aMessages, aContext);
    }

    private static void save(String aName, Serializable aObject, Context aContext) {
        try {
            // MODE_PRIVATE replaces the file on each save; the finally block closes the stream
            // even when writeObject fails.
            ObjectOutputStream out = new ObjectOutputStream(aContext.openFileOutput(aName, Context.MODE_PRIVATE));
            try {
                out.writeObject(aObject);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to save " + aName, e);
        }
    }

    private static Object load(String aName, Context aContext) {
        File file = aContext.getFileStreamPath(aName);
        // A file that was never saved gives null without logging anything.
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to load " + aName, e);
            return null;
        }
    }
}
