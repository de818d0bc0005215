/*
 * Takes a context and an event type; logEvent's body does nothing.
 */
package app.ads2;

import android.content.Context;

public class EventLogger {
    public static void logEvent(Context context, String type) {
    }
}
