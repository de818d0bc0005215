package util;

/** Values of a post's "hide" property. */
public class HideFlags {
    /** A new post is shown. */
    public static final boolean DEFAULT = false;
}
