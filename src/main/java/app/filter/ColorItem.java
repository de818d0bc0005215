package app.filter;

/** One entry of a colour list: a colour code such as "#FF0000" (or "colorPicker") and whether it is chosen. */
public class ColorItem {
    public String colorCode;
    public boolean selected;

    public ColorItem(String colorCode, boolean selected) {
        this.colorCode = colorCode;
        this.selected = selected;
    }

    public String getColorCode() {
        return colorCode;
    }
}
