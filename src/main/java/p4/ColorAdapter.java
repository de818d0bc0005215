/*
 * Holds colour ints in an ArrayAdapter and draws each one as a plain square view filled with it.
 */
package p4;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import hairstyes.color.changer.R;

/** A grid of colour swatches: the given first colour, then the app's colour list. */
public class ColorAdapter extends ArrayAdapter<Integer> {

    public ColorAdapter(Context context, int firstColor) {
        super(context, 0);
        add(firstColor);
        // Each entry must be a string Color.parseColor accepts; these follow firstColor, so list
        // entry k sits at adapter position k + 1.
        for (String color : context.getResources().getStringArray(R.array.list_colors)) {
            add(Color.parseColor(color));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused convertView is only a coloured View, so its size and colour are set again here
        // every time.
        View view = convertView != null ? convertView : new View(getContext());
        int size = getContext().getResources().getDimensionPixelSize(R.dimen.item_color_size);
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        view.setBackgroundColor(getItem(position));
        return view;
    }
}
