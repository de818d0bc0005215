/*
 * Shows the premium-purchase layout as a fragment and removes it on request, telling an optional
 * DismissListener first. onCreateView caches the host activity and its application, and
 * closeFragment uses that cached activity, so closing works only once the view has been created.
 */
package app.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import hairstyes.color.changer.R;

import hairstyle.changer.color.imageloader.AppController;

public class BuyPremiumFragment extends Fragment {
    public AppController appController;
    public FragmentActivity activity;
    public DismissListener dismissListener;

    public interface DismissListener {
        void onDismiss();
    }

    public boolean closeFragment() {
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        return true;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.ifragment_buy_premium_dialog, viewGroup, false);
        this.activity = getActivity();
        // Throws ClassCastException if the app's Application class is not AppController.
        this.appController = (AppController) this.activity.getApplication();
        return inflate;
    }
}
