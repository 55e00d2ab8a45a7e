/*
 * Installs one global RxJava error handler, which stays in place for the whole process.
 */
package helper;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

import app.util.AppLog;

/**
 * What the app sets up once before its first screen.
 */
public class StartupHelper {

    /**
     * An error that reaches RxJava after its subscriber has gone (a request whose screen was
     * closed) is logged instead of ending the app.
     */
    public static void init() {
        RxJavaPlugins.setErrorHandler(error -> {
            // UndeliverableException only wraps the real error, so its cause is logged; any other
            // error is logged as it comes.
            Throwable cause = error instanceof UndeliverableException ? error.getCause() : error;
            AppLog.error("Undeliverable: " + cause);
        });
    }
}
