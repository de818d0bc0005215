package app.filter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PackageChecker {

    public static String whatsAppPackage = "com.whatsapp";
    public static String whatsAppBusinessPackage = "com.whatsapp.w4b";

    /**
     * Check if package is enabled in device's settings.
     *
     * @param packageName Package name to look up
     * @param pm          System pm
     * @return True if package exists and enabled
     */
    public static boolean isPackageEnabled(final String packageName, final PackageManager pm) {
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info != null && info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
