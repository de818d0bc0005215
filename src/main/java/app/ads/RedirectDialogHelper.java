/*
 * Builds and shows an AlertDialog that presents another app's icon, name, description and package,
 * with buttons and listeners supplied by the caller. The static dialog field holds the dialog
 * shown most recently. showRedirectDialog dismisses that dialog if it is still showing before
 * creating a new one. clearOnDestroy registers application-wide lifecycle callbacks that drop the
 * reference when the owning activity is destroyed. isDialogShowing reads the same field, so it
 * reports only on the most recent dialog.
 */
package app.ads;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import hairstyes.color.changer.R;

public class RedirectDialogHelper {

    public static AlertDialog dialog;

    public static void showRedirectDialog(Activity activity, String title, String packageName, String appName, String des, String buttonOk, String buttonCancel, boolean isCancel, String icon, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener1){
        // Dismissing first means an earlier dialog from this method is not left on screen once the
        // field is overwritten.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(title);
        builder.setPositiveButton(buttonOk, onClickListener);
        builder.setNegativeButton(buttonCancel, onClickListener1);
        builder.setCancelable(isCancel);

        View view = activity.getLayoutInflater().inflate(R.layout.layout_redirect_app, null);

        builder.setView(view);

        ImageView ad_app_icon = view.findViewById(R.id.ad_app_icon);
        TextView ad_headline = view.findViewById(R.id.ad_headline);
        TextView ad_body = view.findViewById(R.id.ad_body);
        TextView ad_advertiser = view.findViewById(R.id.ad_advertiser);

        // Picasso loads the icon asynchronously, so the image can appear after the dialog is
        // already shown.
        Picasso.get().load(icon).into(ad_app_icon);
        ad_headline.setText(appName);
        ad_body.setText(des);
        ad_advertiser.setText(packageName);

        dialog = builder.create();
        dialog.show();
        clearOnDestroy(activity, dialog);
    }

    private static void clearOnDestroy(final Activity owner, final AlertDialog created) {
        final Application app = owner.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) {}
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            @Override public void onActivityDestroyed(Activity a) {
                // Only the owner's destruction matters here. The field is cleared only if it still
                // points at this dialog, so a newer dialog from a later call keeps its reference.
                if (a != owner) return;
                app.unregisterActivityLifecycleCallbacks(this);
                if (dialog == created) dialog = null;
            }
        });
    }

    public static boolean isDialogShowing() {
        if (dialog != null){
            return dialog.isShowing();
        }else{
            return false;
        }
    }
}
