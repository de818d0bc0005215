/*
 * Backs a list of text rows, each rendered in one font loaded from the font_text asset folder. The
 * row count comes from the typeface list instead of the adapter's own items, so the superclass
 * never receives any data.
 */
package app.filter;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import hairstyes.color.changer.R;

import r2.FontLoader;

import java.util.ArrayList;

public class FontAdapter extends ArrayAdapter<ClipData.Item> {

    public ArrayList<Typeface> fonts = new ArrayList<>();

    public int resource;
    public Context context;

    public FontAdapter(Context context, int resource, String[] listFont) {
        super(context, resource);
        this.resource = resource;
        this.context = context;
        // Loads every typeface eagerly, in listFont order, so position i shows font i.
        for (String fontPart : listFont) {
            Typeface typeface = FontLoader.getTypeface(context, "font_text/" + fontPart);
            fonts.add(typeface);
        }
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a row only when there is no view to recycle, and sets only the typeface because
        // the text comes from the layout.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.iitem_row_text_sticker, parent, false);
        }
        TextView tvItemText = convertView.findViewById(R.id.item_text);
        tvItemText.setTypeface(fonts.get(position));

        return convertView;
    }
}
