/*
 * Pairs a path string with a selection flag; both fields are public and mutable.
 */
package app.filter;

public class PathItem{
    public String path;
    public boolean selected = false;
    public PathItem(String s, boolean bl){
        this.path = s;
        this.selected = bl;
    }
    public String getPath(){
        return this.path;
    }
}
