/*
 * Holds a bitmap, null until set, together with a fresh filter chain for edits.
 */
package app.filter;

import android.graphics.Bitmap;

import app.photofilter.FilterChain;

public class ImageState {
    public Bitmap bitmap = null;
    public FilterChain editState = new FilterChain();
}
