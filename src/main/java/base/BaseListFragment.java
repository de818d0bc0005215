/*
 * Template for fragments: subclasses name a layout and receive hooks. onPageStart runs after the
 * base onResume and onPageStop runs before the base onPause, so a subclass's page work happens
 * only while the fragment is resumed.
 */
package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A fragment whose view is the layout getLayoutResId names: onViewBound gets it once inflated,
 * and onPageStart/onPageStop follow onResume/onPause.
 */
public abstract class BaseListFragment extends Fragment {
    public abstract int getLayoutResId();

    public abstract void onViewBound(View view);

    public abstract void onPageStart();

    public abstract void onPageStop();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        // The view has not been returned yet, so getView() is still null inside onViewBound and
        // the parameter must be used instead.
        onViewBound(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        onPageStart();
    }

    @Override
    public void onPause() {
        onPageStop();
        super.onPause();
    }
}
