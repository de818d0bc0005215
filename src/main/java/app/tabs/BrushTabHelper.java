package app.tabs;

import com.google.android.material.tabs.TabLayout;

import hairstyes.color.changer.R;

/** The five tabs of the brush panel: brush, eraser, colour, solid and glow, with their icons. */
public class BrushTabHelper {
    public static int[] normalIcons = {R.drawable.ibrush_tab_brush, R.drawable.ibrush_tab_eraser,
            R.drawable.ibrush_tab_color, R.drawable.ibrush_tab_solid, R.drawable.ibrush_tab_glow};
    public static int[] selectedIcons = {R.drawable.ibrush_tab_brush_select, R.drawable.ibrush_tab_eraser_select,
            R.drawable.ibrush_tab_color_select, R.drawable.ibrush_tab_solid_select, R.drawable.ibrush_tab_glow_select};

    /** Adds one tab per icon, each with a custom view (icon over label); none is selected. */
    public static void setupTabs(int[] normal, int[] selected, TabLayout tabLayout) {
        String[] names = tabLayout.getResources().getStringArray(R.array.brush_tab_names);
        for (int i = 0; i < normal.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.iitem_brush_tab).setText(names[i]).setIcon(normal[i]), false);
        }
    }
}
