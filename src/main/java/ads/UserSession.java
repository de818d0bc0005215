/*
 * Session of the "sa" network, started from AdConfig.configureWithUserId with sa_id. The network
 * serves no ads here (AdHelper answers every "sa" request itself), so the session only keeps the id.
 */
package ads;

import android.content.Context;

public class UserSession {
    public static String userId;

    public static void setUserId(Context context, String id) {
        userId = id;
    }

    public static void load(Context context) {
    }

    public static void start(Context context) {
    }
}
