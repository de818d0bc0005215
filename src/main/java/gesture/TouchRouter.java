/*
 * Two-finger rotation detector: while two pointers are down it reports, on every move, the angle
 * in degrees the pair has turned since the second finger landed (counter-clockwise positive, in
 * screen coordinates).
 */
package gesture;

import android.view.MotionEvent;

public class TouchRouter {

    public interface RotationListener {
        void onRotate(TouchRouter detector);
    }

    public RotationListener listener;
    /**
     * Angle of the line from pointer 0 to pointer 1 when the second finger landed; every move is
     * measured against it.
     */
    public float startAngle;
    public float rotation;
    public boolean rotating;

    public TouchRouter(RotationListener listener) {
        this.listener = listener;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger landing starts a gesture, so a third finger does not
                // reset the start angle.
                if (event.getPointerCount() == 2) {
                    startAngle = angle(event);
                    rotation = 0;
                    rotating = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating && event.getPointerCount() >= 2) {
                    // Start minus current, because screen y grows downward; the wrap keeps the
                    // result within -180 to 180, e.g. start 170 and now -170 give 340, then -20.
                    rotation = startAngle - angle(event);
                    if (rotation > 180f) {
                        rotation -= 360f;
                    } else if (rotation < -180f) {
                        rotation += 360f;
                    }
                    listener.onRotate(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any finger lifting ends the gesture; later moves are ignored until a new second
                // finger lands.
                rotating = false;
                break;
            default:
                break;
        }
        return true;
    }

    public static float angle(MotionEvent event) {
        // Reads pointers 0 and 1, so at least two must be down; atan2 gives -180 to 180 degrees.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
