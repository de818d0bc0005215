/*
 * Item decoration that spaces a fixed-column grid evenly by splitting spacing between each item's
 * left and right insets according to its column. With includeEdge the outer edges also get full
 * spacing; without it only the gaps between items do. Integer division can leave a pixel of
 * rounding.
 */
package brushes.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public int spanCount;
    public int spacing;
    public boolean includeEdge = false;

    public GridSpacingDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);     // item position
        int column = position % spanCount;                       // item column

        if (includeEdge) {
            // Example: spanCount 3, spacing 30: column 0 gets left 30 and right 10, column 1 gets
            // 20 and 20, column 2 gets 10 and 30, so every inner gap sums to 30 and each item
            // gives up 40.
            outRect.left = spacing - column * spacing / spanCount;             // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount;                // (column + 1) * ((1f / spanCount) * spacing)

            if (position < spanCount) {         // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing;           // item bottom
        } else {
            // Example: spanCount 3, spacing 30: column 0 gets left 0 and right 20, column 1 gets
            // 10 and 10, column 2 gets 20 and 0, so inner gaps sum to 30 and the outer edges get
            // none.
            outRect.left = column * spacing / spanCount;                       // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount;      // spacing - (column + 1) * ((1f /    spanCount) * spacing)

            // The first row gets no top inset, so vertical spacing appears only between rows.
            if (position >= spanCount) {
                outRect.top = spacing;          // item top
            }
        }
    }
}
