package util;

import app.sticker.MathUtil;

public final class IntRangeMapper {
    /** c - i * a / b, truncated: the alpha of the i-th of b stacked blur copies, falling by a from c. */
    public static int map(int i, int a, int b, int c) {
        return (int) MathUtil.subtractScaledProduct(i, a, b, c);
    }
}
