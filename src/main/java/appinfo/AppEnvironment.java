/*
 * Keeps one static field that any class reads for the environment name.
 */
package appinfo;

/**
 * The server environment this build of the app talks to. The health-content pages receive it as
 * their environment query parameter next to the device ids; every service URL in this build is a
 * production host.
 */
public class AppEnvironment {
    /**
     * Not final, so code can change it while the app runs.
     */
    public static String environment = "production";
}
