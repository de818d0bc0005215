package com.bramerel.frame.collageFunction.textsticker;

import android.graphics.Matrix;

import java.io.Serializable;

/**
 * State shared by every decoration (image sticker or text): canvasMatrix places the decoration on
 * the screen, and imageSaveMatrix is the editor's combined matrix recorded when a touch ends.
 */
public class BaseData implements Serializable {
    private static final long serialVersionUID = 1L;

    public MyMatrix canvasMatrix = new MyMatrix();
    public MyMatrix imageSaveMatrix;

    public MyMatrix getCanvasMatrix() {
        return canvasMatrix;
    }

    public MyMatrix getImageSaveMatrix() {
        return imageSaveMatrix;
    }

    public void setImageSaveMatrix(Matrix matrix) {
        imageSaveMatrix = matrix == null ? null : new MyMatrix(matrix);
    }
}
