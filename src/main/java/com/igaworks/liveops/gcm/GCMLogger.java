/*
 * Logs formatted messages under one fixed tag with a fixed prefix, only when Android allows that
 * tag at the given priority.
 */
package com.igaworks.liveops.gcm;

import android.util.Log;

/**
 * Helper class used to log debug statements.
 */
class GCMLogger {
    private final String mPrefix;
    private final String mTag;

    GCMLogger(String tag, String prefix) {
        mTag = tag;
        mPrefix = prefix;
    }

    protected void log(int priority, String template, Object... args) {
        // The check comes first so String.format runs only for messages that will actually be
        // written.
        if (Log.isLoggable(mTag, priority)) {
            String message = String.format(template, args);
            Log.println(priority, mTag, mPrefix + message);
        }
    }
}
