/*
 * Stand-in for an outside logging class, kept under the name its caller uses: a(handler) makes
 * the handler the root logger's only one.
 */
package org.c.d.b;

import java.util.logging.Handler;
import java.util.logging.Logger;

public final class a_2 {
    private a_2() {
    }

    public static void a(Handler handler) {
        Logger root = Logger.getLogger("");
        for (Handler old : root.getHandlers()) {
            root.removeHandler(old);
        }
        root.addHandler(handler);
    }
}
