/* Stand-in for the flask colour picker's OnColorSelectedListener (com.flask.colorpicker). */
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
