/*
 * Clears cached data in memory and on disk, and offers a dialog that sends the user to the store
 * page of a messaging package found on the device. clearCache replaces the shared item list, calls
 * CacheReset, and then deletes the cache folder whose name CacheFolder returns, depth first
 * through deleteRecursively. The nested dialog checks which of the two packages in PackageChecker
 * are enabled and picks a store URL from that. It launches the URL through safeStartActivity and
 * shows a toast when no store app can handle it.
 */
package app.filter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.safedk.android.utils.Logger;

import app.assets.CachedItems;

import hairstyes.color.changer.R;

import j4.CacheReset;

import m4.CacheFolder;

import java.io.File;
import java.util.ArrayList;

public class CacheCleaner {

    // empty the contents of the cache
    public static void clearCache(final Context context) {
        // Any exception is swallowed, so a failure midway leaves a partial clean. For example, if
        // CacheReset throws, the list has already been replaced but no files are deleted.
        try {
            CachedItems.items = new ArrayList();
            CacheReset.reset(context);
            String str = CacheFolder.getName(context);
            // A null or empty folder name skips the disk step; otherwise FileUtils turns the name
            // into a full path.
            if (str != null && !str.equals("")) {
                String path = FileUtils.getFilePath(context, str);
                File file = new File(path);
                if (file.exists()) {
                    deleteRecursively(file);
                }
            }
        } catch (Exception ignore) {
        }
    }

    // delete files recursively
    public static void  deleteRecursively(final File fileOrDirectory) {
        // Children are deleted first because a directory cannot be removed while it still holds
        // entries. For a folder a holding b/c.png, the order is c.png, b, a. The results of
        // delete() are ignored.
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }
        fileOrDirectory.delete();
    }

    public static final class UpdateWhatsAppDialog extends DialogFragment {
        @Override
        @NonNull
        public Dialog onCreateDialog(final Bundle bundle) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.add_pack_fail_prompt_update_whatsapp)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, this::onCancelClicked)
                    .setNeutralButton(R.string.add_pack_fail_prompt_update_play_link, this::onOpenStoreClicked)
                    .create();
        }

        private void onCancelClicked(final DialogInterface dialog, final int id) {
            dismiss();
        }

        private void onOpenStoreClicked(final DialogInterface dialog, final int id) {
            openWhatsAppStore();
        }


        /**
         * Open WhatsApp or Business in play store.
         */
        public final void openWhatsAppStore() {
            // Does nothing once the fragment is no longer attached to an activity.
            if (getActivity() != null) {
                final PackageManager pm = getActivity().getPackageManager();
                final boolean whatsAppInstalled = PackageChecker.isPackageEnabled(PackageChecker.whatsAppPackage, pm);
                final boolean whatsAppBusinessInstalled = PackageChecker.isPackageEnabled(PackageChecker.whatsAppBusinessPackage, pm);
                // When both packages are enabled, one developer page covers them; with only one
                // enabled, its own details page opens; with neither, nothing opens.
                if (whatsAppInstalled && whatsAppBusinessInstalled) {
                    openStoreUrl("https://play.google.com/store/apps/developer?id=WhatsApp+Inc.");
                } else if (whatsAppInstalled) {
                    openStoreUrl("http://play.google.com/store/apps/details?id=" + PackageChecker.whatsAppPackage);
                } else if (whatsAppBusinessInstalled) {
                    openStoreUrl("http://play.google.com/store/apps/details?id=" + PackageChecker.whatsAppBusinessPackage);
                }
            }
        }

        public final void openStoreUrl(final String url) {
            // setPackage limits the view intent to the store app, so if that app is missing the
            // start fails with ActivityNotFoundException and the toast is shown.
            final Intent intent =
                    new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse(url))
                            .setPackage("com.android.vending");
            try {
                safeStartActivity(this, intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), R.string.cannot_find_play_store, Toast.LENGTH_LONG)
                        .show();
            }
        }

        // Logs the call and starts the activity unless the intent is null
        public static void safeStartActivity(Fragment fragment, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            fragment.startActivity(intent);
        }

    }
}
