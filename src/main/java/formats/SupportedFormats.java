package formats;

/** The image file extensions the editor opens. */
public class SupportedFormats {
    public static final SupportedFormats INSTANCE = new SupportedFormats();
    public static final String[] KNOWN_EXTENSIONS = {".png", ".jpg", ".jpeg", ".gif", ".bmp"};
}
