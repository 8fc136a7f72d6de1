package com.alvefen.news.utils.weather;

import android.util.Log;

/**
 * Logging for the weather map: DLog.w.tagMsg(tag, parts...) logs the parts, joined, at the
 * level's priority; a Throwable part adds its stack trace.
 */
public final class DLog {

    public static final DLog w = new DLog(Log.WARN);
    public static final DLog e = new DLog(Log.ERROR);

    private final int priority;

    private DLog(int priority) {
        this.priority = priority;
    }

    public void tagMsg(String tag, Object... parts) {
        StringBuilder message = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                // A Throwable adds its whole stack trace, not only its message.
                if (part instanceof Throwable) {
                    message.append(Log.getStackTraceString((Throwable) part));
                } else {
                    // Null parts are written as "null". Parts are joined with no separator.
                    message.append(part);
                }
            }
        }
        // One method serves both levels. The priority is fixed per instance.
        Log.println(priority, tag, message.toString());
    }
}
