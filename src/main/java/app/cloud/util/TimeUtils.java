/*
 * Converts whole minutes or seconds to milliseconds, with minutes going through seconds.
 */
package app.cloud.util;

public class TimeUtils {

    public static long minutesToMillis(int minutes) {
        return secondsToMillis(minutes * 60);
    }

    public static long secondsToMillis(int seconds) {
        return seconds * 1000;
    }
}
