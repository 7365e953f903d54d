// Stand-in for Google Analytics' exception parser
// (com.google.android.gms.analytics.StandardExceptionParser), which is in the unserved
// play-services-analytics-impl (see GoogleAnalytics). The members the app calls: the description
// names the root cause's class, its message, where it was thrown and the thread.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
    }

    public String getDescription(String threadName, Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
        if (cause.getMessage() != null) {
            description.append(": ").append(cause.getMessage());
        }
        // The real parser prefers the first frame in the app's packages, but this stub always
        // takes the top frame.
        StackTraceElement[] trace = cause.getStackTrace();
        if (trace != null && trace.length > 0) {
            description.append(" (@").append(trace[0].getClassName()).append(':')
                    .append(trace[0].getMethodName()).append(':').append(trace[0].getLineNumber()).append(')');
        }
        if (threadName != null) {
            description.append(" {").append(threadName).append('}');
        }
        return description.toString();
    }
}
