package fr.rendatro.elipse.derireader.eventshandler;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Onglet(OnTouchListener) - OnTouchListener
 * This class handles the different events (triggered by the user action on the graphical area) <br/>
 * which are {@single tap} and {@move}
 */


public class SizeSideMenuListener implements View.OnTouchListener {
    /**
     * Detects the gestures made on the view
     */
    private final GestureDetector detector;

    public SizeSideMenuListener(Context context) {
        // This GestureDetector constructor needs a thread with a Looper, such as the main one.
        this.detector = new GestureDetector(context, new ApplicationGestureDetector());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return this.detector.onTouchEvent(event);
    }

    /**
     * Create a inside class that handle the different method of a touch event
     */
    private class ApplicationGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true consumes ACTION_DOWN, so the view keeps delivering the gesture.
            // Without it, scrolls and confirmed taps would not be seen.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Called only after the double tap timeout with no second tap and no scroll in
            // between.
            Point point = new Point();
            point.x = Math.round(e.getX());
            point.y = Math.round(e.getY());

            singleTap(point);

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            Point point = new Point();
            // e2 is the latest event, so move receives the current finger position, not the scroll
            // deltas, and is called repeatedly during a drag.
            point.x = Math.round(e2.getX());
            point.y = Math.round(e2.getY());

            move(point);

            return true;
        }
    }

    /**
     * Allows to treat a single tap action
     *
     * @param p : position where the tap happened
     */
    public void singleTap(Point p) {
        //User interface action corresponding to the beginning of a single tap
    }

    public void move(Point p){ }
}
