/*
 * Runs a fixed startup order in onCreate: the optional onPrepare hook, then inflation of the
 * subclass layout into the inherited container, then setupViews and setupListeners, so subclasses
 * find their views already inflated.
 */
package app.filter;

import android.os.Bundle;

import androidx.annotation.Nullable;

import hairstyle.changer.color.imageloader.animator.datasource.AbstractActivity;

public abstract class BaseLayoutActivity extends AbstractActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
        inflateLayout();
        setupViews();
        setupListeners();
    }

    public void onPrepare() { }
    public abstract int getLayoutResId();
    public abstract void setupViews();
    public abstract void setupListeners();

    public final void inflateLayout() {
        getLayoutInflater().inflate(getLayoutResId(), container);
    }
}
