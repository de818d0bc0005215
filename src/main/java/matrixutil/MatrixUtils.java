package matrixutil;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

/**
 * Matrix utility methods for image transformations.
 * Provides helpers for calculating fit-center transformations and extracting
 * matrix components (scale, translation) from transformation matrices.
 *
 * @see MatrixUtils#fitCenterMatrix(Bitmap, int, int) for calculating fit-center transforms
 * @see MatrixUtils#getScale(Matrix) for extracting scale from matrix
 */
public class MatrixUtils {

    /**
     * Calculate scale and translate matrix for fitting bitmap in view center.
     * Scales the bitmap to fit the view dimensions while maintaining aspect ratio.
     *
     * @param bitmap     Bitmap to transform
     * @param frameWidth Target view width
     * @param frameHeight Target view height
     * @return Matrix with fit-center transformation applied
     */
    public static Matrix fitCenterMatrix(Bitmap bitmap, int frameWidth, int frameHeight) {
        Matrix matrix = new Matrix();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float scaleW = (float) frameWidth / (float) bitmapWidth;
        float scaleH = (float) frameHeight / (float) bitmapHeight;
        float size = (float) frameWidth / (float) frameHeight;
        float ratio = (float) bitmapWidth / (float) bitmapHeight;
        float scale = (size < 1.0F)
                ? ((bitmapWidth > bitmapHeight || !(size > ratio)) ? scaleW : scaleH)
                : ((bitmapWidth > bitmapHeight && !(size > ratio)) ? scaleW : scaleH);

        matrix.postScale(scale, scale);
        matrix.postTranslate(
                (int) ((frameWidth - (float) bitmapWidth * scale) / 2.0F),
                (int) ((frameHeight - (float) bitmapHeight * scale) / 2.0F));
        return matrix;
    }

    /**
     * Calculate a scale matrix for a rectangular canvas region.
     * Scales the bitmap to the rectangle and moves it to the rectangle's top-left corner.
     *
     * @param rect The target rectangle to fit the bitmap into
     * @param bitmap  Bitmap to transform
     * @return Matrix with the scale and translation applied
     */
    public static Matrix fitRectMatrix(Rect rect, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        int rectL = rect.left;
        int rectT = rect.top;
        int rectR = rect.right;
        int rectB = rect.bottom;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int rectWidth = rectR - rectL;
        int rectHeight = rectB - rectT;

        float bitmapAspect = (float) bitmapWidth / (float) bitmapHeight;
        float rectAspect = (float) rectWidth / (float) rectHeight;

        float scale;
        boolean isPortraitRect = rectWidth < rectHeight;
        boolean isLandscapeBitmap = bitmapWidth > bitmapHeight;

        if (isPortraitRect ? (isLandscapeBitmap || !(rectAspect > bitmapAspect)) : (isLandscapeBitmap && !(rectAspect > bitmapAspect))) {
            scale = (float) rectHeight / (float) bitmapHeight;
        } else {
            scale = (float) rectWidth / (float) bitmapWidth;
        }
        matrix.postScale(scale, scale);
        matrix.postTranslate(rectL, rectT);
        return matrix;
    }

    /**
     * Extract combined scale from transformation matrix (sqrt(scaleX² + skewY²)).
     * Returns the length of the matrix's first column.
     *
     * @param matrix The transformation matrix
     * @return Combined scale magnitude
     */
    public static float getScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X] + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /**
     * Extract X-axis scale factor from transformation matrix.
     *
     * @param matrix The transformation matrix
     * @return X-axis scale factor
     */
    public static float getScaleX(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Extract Y-axis scale factor from transformation matrix.
     *
     * @param matrix The transformation matrix
     * @return Y-axis scale factor
     */
    public static float getScaleY(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_Y];
    }

    /**
     * Extract X-axis translation from transformation matrix.
     *
     * @param matrix The transformation matrix
     * @return X-axis translation in pixels
     */
    public static float getTranslateX(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MTRANS_X];
    }

    /**
     * Extract Y-axis translation from transformation matrix.
     *
     * @param matrix The transformation matrix
     * @return Y-axis translation in pixels
     */
    public static float getTranslateY(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MTRANS_Y];
    }
}
