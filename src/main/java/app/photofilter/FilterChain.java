/*
 * Named, ordered list of ImageFilter steps applied one after another, each step receiving the
 * previous step's output. A null input returns null without running any filter.
 */
package app.photofilter;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class FilterChain {

    public List<ImageFilter> filters = new ArrayList<ImageFilter>();
    public String name;

    public void addFilter(ImageFilter filter){
        filters.add(filter);
    }

    public String getName() {
        return name;
    }

    /**
     * On OutOfMemoryError, a collection is requested and the filter is retried once. If the retry
     * also fails, the bitmap from the previous step is kept and the next filter still runs.
     */
    public Bitmap applyAll(Bitmap bitmap) {
        if ( bitmap != null ){
            for (ImageFilter filter : filters) {
                try {
                    bitmap = filter.apply(bitmap);
                } catch (OutOfMemoryError err) {
                    System.gc();
                    try{
                        bitmap = filter.apply(bitmap);
                    }catch (OutOfMemoryError err2){
                        // still out of memory: keep the bitmap as it is
                    }
                }
            }
        }
        return bitmap;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FilterChain(){}

    public FilterChain(String name){
        this.name = name;
    }
}
