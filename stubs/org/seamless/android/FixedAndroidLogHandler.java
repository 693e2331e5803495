/*
 * Stand-in for Seamless's FixedAndroidLogHandler, which Maven Central does not serve: a
 * java.util.logging handler that writes each record to android.util.Log.
 */
package org.seamless.android;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class FixedAndroidLogHandler extends Handler {
    @Override
    public void publish(LogRecord record) {
        int level = record.getLevel().intValue();
        int priority = level >= Level.SEVERE.intValue() ? Log.ERROR
                : level >= Level.WARNING.intValue() ? Log.WARN
                : level >= Level.INFO.intValue() ? Log.INFO
                : level >= Level.FINE.intValue() ? Log.DEBUG : Log.VERBOSE;
        // Seamless's handler formats the record, filling in its parameters; this stub logs the raw
        // message with its parameters unfilled.
        String message = record.getMessage();
        if (record.getThrown() != null) {
            message += "\n" + Log.getStackTraceString(record.getThrown());
        }
        Log.println(priority, String.valueOf(record.getLoggerName()), String.valueOf(message));
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
