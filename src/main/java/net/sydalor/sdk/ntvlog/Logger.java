package net.sydalor.sdk.ntvlog;

import android.util.Log;

/**
 * Writes the SDK's messages to the Android log under the logger's name.
 */
public class Logger {

    private final String tag;

    Logger(String tag) {
        this.tag = tag;
    }

    public void debug(String message) {
        Log.d(tag, message);
    }

    public void error(String message) {
        Log.e(tag, message);
    }
}
