package com.bramerel.frame.collageFunction.textsticker;

import android.graphics.Paint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A text Paint that survives Java serialization: flags, colour, size and alignment are written;
 * the typeface is not (TextData keeps its font path and sets it again).
 */
public class MyPaint extends Paint implements Serializable {
    private static final long serialVersionUID = 1L;

    public MyPaint() {
    }

    public MyPaint(int flags) {
        super(flags);
    }

    public MyPaint(Paint paint) {
        super(paint);
    }

    /** 0 = left, 1 = center, 2 = right. */
    public static int alignValue(Paint paint) {
        Paint.Align align = paint.getTextAlign();
        return align == Paint.Align.CENTER ? 1 : align == Paint.Align.RIGHT ? 2 : 0;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(getFlags());
        out.writeInt(getColor());
        out.writeFloat(getTextSize());
        out.writeInt(alignValue(this));
    }

    private void readObject(ObjectInputStream in) throws IOException {
        setFlags(in.readInt());
        setColor(in.readInt());
        setTextSize(in.readFloat());
        setTextAlign(Paint.Align.values()[in.readInt()]);
    }
}
