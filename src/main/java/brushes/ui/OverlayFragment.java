/*
 * Fragment shell for an overlay screen that inflates R.layout.ioverlay_fragment. The bitmap,
 * preview, transform, loading and callback setters and the page lifecycle hooks all do nothing, so
 * the screen shows only its static layout.
 */
package brushes.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import base.BaseListFragment;
import app.cutout.BlurEraserFragment;
import hairstyes.color.changer.R;

public class OverlayFragment extends BaseListFragment {
    public void setBitmap(Bitmap bitmap) {
    }

    public void setCallback(BlurEraserFragment.EditorListener editorListener) {
    }

    public void setLoading(boolean loading) {
    }

    @Override
    public void onPageStart() {
    }

    @Override
    public void onPageStop() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.ioverlay_fragment;
    }

    @Override
    public void onViewBound(View view) {
    }

    public void setPreview(Bitmap bitmap) {
    }

    public void resetPreview() {
    }

    public void applyTransform(Bitmap bitmap, Matrix matrix) {
    }
}
