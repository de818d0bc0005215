/*
 * Static initialize hook with an empty body; calling it has no effect.
 */
package app.sticker.data;

public class StickerInitializer {

    public static void initialize() {
    }
}
