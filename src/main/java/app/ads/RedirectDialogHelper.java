package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import hairstyes.color.changer.R;

public class RedirectDialogHelper {

    public static AlertDialog dialog;

    public static void showRedirectDialog(Activity activity, String title, String packageName, String appName, String des, String buttonOk, String buttonCancel, boolean isCancel, String icon, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener onClickListener1){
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

        Picasso.get().load(icon).into(ad_app_icon);
        ad_headline.setText(appName);
        ad_body.setText(des);
        ad_advertiser.setText(packageName);

        dialog = builder.create();
        dialog.show();
    }

    public static boolean isDialogShowing() {
        if (dialog != null){
            return dialog.isShowing();
        }else{
            return false;
        }
    }
}
