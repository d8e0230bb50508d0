package fr.rendatro.elipse.derireader.eventshandler;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Onglet(OnTouchListener) - OnTouchListener
 * This class handles the different events (triggered by the user action on the graphical area) <br/>
 * which are {@single tap}, {@double tap}
 *
 */
public class CalibrationNavigationListener implements View.OnTouchListener {

    /** Asset of the event according a doubleTap action */
    private final GestureDetector detector;


    /**
     * Constructor by default for the class
     */
    public CalibrationNavigationListener(Context view) {
        // This GestureDetector constructor needs a thread with a Looper, so the listener must be
        // built on such a thread, such as the main one.
        this.detector = new GestureDetector(view, new MyGestureDetector());
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        return this.detector.onTouchEvent(event);
    }


    /**
     * Create a inside class that handle the different method of a touch event
     */
    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        /**
         * Constructor by default for the class
         */
        private MyGestureDetector() {
            // basic constructor
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // onDoubleTap is called once, on the down of the second tap, so doubleTap runs once
            // per gesture.
            CalibrationNavigationListener.this.doubleTap();
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // This is called only after the double tap timeout passes without a second tap, so a
            // double tap never also yields a single tap.
            CalibrationNavigationListener.this.singleTap();
            return false;
        }

    }

    /**
     * Allows to treat a single tap action
     */
    public void singleTap() {
        //User interface action corresponding to the beginning of a single tap
    }

    /**
     * Allows to treat a double tap action
     */
    public void doubleTap() {
        //User interface action corresponding to the beginning of a double tap
    }

}
