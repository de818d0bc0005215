/*
 * Checked exception that carries only a detail message.
 */
package app.errors;

public class ImageException extends Exception {

    public ImageException(String detailMessage) {
        super(detailMessage);
    }
}
