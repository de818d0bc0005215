/*
 * The swatches of the hair and skin colour tool. Position 0 of each list is the colour-picker
 * cell, so its entry is not shown as a swatch: it is the colour the layer starts in, the same as
 * the first swatch, which the tool selects at start.
 */
package palette;

public class ColorPalette {

    public static final int[] hairColors = {
            0xFF6B3A2A, 0xFF6B3A2A, 0xFF3B2417, 0xFFA0522D, 0xFFB8732E, 0xFFE3C07A, 0xFFF5E6B8,
            0xFFC62828, 0xFF7B1F3A, 0xFF8E24AA, 0xFF1E5BC6, 0xFF00897B, 0xFFEC6FA8, 0xFFB0B7BF
    };

    public static final int[] skinColors = {
            0xFFE8B98F, 0xFFE8B98F, 0xFFF6D7C3, 0xFFF1C27D, 0xFFD9A066, 0xFFC68642, 0xFFA0693D,
            0xFF8D5524, 0xFF6B3E26
    };
}
