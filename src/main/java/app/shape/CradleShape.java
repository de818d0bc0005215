/*
 * Draws one straight edge of a Material shape with a round cradle cut into it around a floating
 * button, plus a small arc of cornerRadius on each side to smooth the joins. The interpolation
 * argument blends from a straight line at 0 to the full cutout at 1, and the cradle is centred at
 * the midpoint of the edge plus horizontalOffset. The geometry lives in fields that the getters
 * and setters expose; a fabSize of zero always yields a straight edge.
 */
package app.shape;

import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.ShapePath;

public class CradleShape extends EdgeTreatment {
    public float cornerRadius;
    public float cradleVerticalOffset;
    public float fabMargin;
    public float fabSize;
    public float horizontalOffset;

    public CradleShape(float fabMargin, float cornerRadius, float cradleVerticalOffset) {
        this.fabMargin = fabMargin;
        this.cornerRadius = cornerRadius;
        this.cradleVerticalOffset = cradleVerticalOffset;
        // The fields are assigned before the check, so a negative offset throws only after they
        // are set.
        if (cradleVerticalOffset < 0.0f) {
            throw new IllegalArgumentException("cradleVerticalOffset must be positive.");
        }
        this.horizontalOffset = 0.0f;
    }

    // Straight edge with a rounded cutout around the button, smoothed by two corner arcs.
    @Override
    public void getEdgePath(float length, float interpolation, ShapePath pathSink) {
        float fabSize = this.fabSize;
        if (fabSize == 0.0f) {
            pathSink.lineTo(length, 0.0f);
            return;
        }
        // The cradle circle surrounds the button plus its margin on each side; a margin of 8 and
        // size of 56 give a radius of 36.
        float cradleRadius = (this.fabMargin * 2.0f + fabSize) / 2.0f;
        float cornerOffset = interpolation * this.cornerRadius;
        float middle = length / 2.0f + this.horizontalOffset;
        // At interpolation 0 this equals the cradle radius, so the ratio test below returns a
        // straight line; the cutout appears only while the offset is smaller than the radius.
        float verticalOffset = this.cradleVerticalOffset * interpolation + (1.0f - interpolation) * cradleRadius;
        if (verticalOffset / cradleRadius >= 1.0f) {
            pathSink.lineTo(length, 0.0f);
            return;
        }
        float outerRadius = cradleRadius + cornerOffset;
        float outerOffset = verticalOffset + cornerOffset;
        // Pythagoras on the circle enlarged by the corner radius gives where the corner arcs meet
        // the edge. With radius 36, corner 4, interpolation 1 and offset 0: outer radius 40 and
        // outer offset 4 give a half width of about 39.8, an angle of about 84.3 degrees and a
        // cutout angle of about 5.7.
        float halfWidth = (float) Math.sqrt((outerRadius * outerRadius) - (outerOffset * outerOffset));
        float leftEdge = middle - halfWidth;
        float rightEdge = middle + halfWidth;
        float degrees = (float) Math.toDegrees(Math.atan(halfWidth / outerOffset));
        float cutoutAngle = 90.0f - degrees;
        float start = leftEdge - cornerOffset;
        pathSink.lineTo(start, 0.0f);
        float cornerDiameter = cornerOffset * 2.0f;
        pathSink.addArc(start, 0.0f, leftEdge + cornerOffset, cornerDiameter, 270.0f, degrees);
        // With those numbers the cradle arc starts at 174.3 degrees and sweeps -168.6, ending at
        // 5.7 degrees through the bottom of the circle, so the cut dips into the shape between the
        // two corner arcs.
        pathSink.addArc(middle - cradleRadius, (-cradleRadius) - verticalOffset, middle + cradleRadius, cradleRadius - verticalOffset, 180.0f - cutoutAngle, (cutoutAngle * 2.0f) - 180.0f);
        pathSink.addArc(rightEdge - cornerOffset, 0.0f, rightEdge + cornerOffset, cornerDiameter, 270.0f - degrees, degrees);
        pathSink.lineTo(length, 0.0f);
    }

    public float getCradleVerticalOffset() {
        return this.cradleVerticalOffset;
    }

    public float getFabMargin() {
        return this.fabMargin;
    }

    public float getCornerRadius() {
        return this.cornerRadius;
    }

    public float getFabSize() {
        return this.fabSize;
    }

    public float getHorizontalOffset() {
        return this.horizontalOffset;
    }

    public void setCradleVerticalOffset(float cradleVerticalOffset) {
        this.cradleVerticalOffset = cradleVerticalOffset;
    }

    public void setFabMargin(float fabMargin) {
        this.fabMargin = fabMargin;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setFabSize(float fabSize) {
        this.fabSize = fabSize;
    }

    public void setHorizontalOffset(float horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
    }
}
