/*
 * Stand-in for Seamless's LoggingUtil, which Maven Central does not serve: resetRootHandler(handler)
 * makes the handler the root logger's only one.
 */
package org.seamless.util.logging;

import java.util.logging.Handler;
import java.util.logging.Logger;

public final class LoggingUtil {
    private LoggingUtil() {
    }

    public static void resetRootHandler(Handler handler) {
        Logger root = Logger.getLogger("");
        for (Handler old : root.getHandlers()) {
            root.removeHandler(old);
        }
        root.addHandler(handler);
    }
}
