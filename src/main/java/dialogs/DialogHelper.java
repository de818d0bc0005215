/*
 * The app's confirm dialog: an optional title, a message, the confirming button and, when asked,
 * a Cancel button that only closes it. show, showDialog and showConfirmDialog are one dialog under
 * the three names its callers use.
 */
package dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class DialogHelper {

    public static void show(Activity activity, String title, String message, String positive, boolean cancelable, boolean withCancel, DialogInterface.OnClickListener onPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, onPositive)
                .setCancelable(cancelable);
        if (withCancel) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    public static void showDialog(Activity activity, String title, String message, String positive, boolean cancelable, boolean withCancel, DialogInterface.OnClickListener onPositive) {
        show(activity, title, message, positive, cancelable, withCancel, onPositive);
    }

    public static void showConfirmDialog(Activity activity, String title, String message, String positive, boolean cancelable, boolean withCancel, DialogInterface.OnClickListener onPositive) {
        show(activity, title, message, positive, cancelable, withCancel, onPositive);
    }
}
