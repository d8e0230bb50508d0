package fr.rendatro.elipse.derireader.eventshandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import fr.rendatro.elipse.derireader.utils.ApplicationConstants;
import fr.rendatro.elipse.derireader.utils.ApplicationFunctionalities;

import java.util.Date;

/** Onglet(OnTouchListener) - OnTouchListener
 * This class handles the different events (triggered by the user action on the graphical area) <br/>
 * which are {@single tap}, {@double tap}, <br/>
 * a {@Swipe} corresponds to a swipe vertically <br/> <br/>
 * <p>
 * Touch event :
 * <table border='1'>
 *  <tr>
 *      <td>ACTION_DOWN</td>
 *      <td>A pressed gesture has started, the motion contains the initial starting location</td>
 *  </tr>
 *  <tr>
 *      <td>ACTION_UP</td>
 *      <td>A pressed gesture has finished, the motion contains the final release location</td>
 *  </tr>
 *  <tr>
 *      <td>ACTION_CANCEL</td>
 *      <td>This event is sent when the current gesture (including onDown) has been cancelled</td>
 *  </tr>
 *  <tr>
 *      <td>ACTION_MOVE</td>
 *      <td>A change happened during the pressed gesture (between ACTION_DOWN and ACTION_UP)</td>
 *  </tr>
 * </table>
 *
 *
 */

public class NavigationControlListener implements View.OnTouchListener {

    /** Distance maximum to classifiate the event in touch event */
    private final float distanceMaxTap;
    /** Distance minimum to classifiate the event in swipe event */
    private final float distanceMinSwipe;
    /** The duration maximum between 2 taps to classify it as {@doubletap} */
    private int delayMultipleTap;
    /** The date of the last press(action touch) */
    private long timeBeginPress;

    /** Allows to compute the gap between the last point where you pressed and the current position */
    private PointF lastPress;

    /** Allows to compute the gap between the last point where you pressed (action touch) and the current across position */
    private PointF firstTap;

    /** Asset of the timer {single tap} in order to associate an action */
    private final Runnable actionSingleTap;

    /** Defines the timer {single tap} in order to trigger an event only on expiry of the delay associated */
    private final Handler timerSingleTap;


    /**
     * Constructor by default associates the default times for variables
     */
    public NavigationControlListener(AppCompatActivity activity) {
        ApplicationFunctionalities.PixelConverter converter = new ApplicationFunctionalities.PixelConverter(activity);
        // The thresholds are 4 mm and 12 mm turned into pixels; only the x component of the
        // converted point is used.
        this.distanceMaxTap = (converter.fromMmToPixel(new PointF(ApplicationConstants.EventConstants.DISTANCE_MAX_TAP_MM, 1))).x;
        this.distanceMinSwipe = (converter.fromMmToPixel(new PointF(ApplicationConstants.EventConstants.DISTANCE_FOR_SWIPE_MM, 1))).x;

        SharedPreferences prefs = activity.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The delay between taps defaults to 200 ms when the preference key is absent.
        this.delayMultipleTap = prefs.getInt(ApplicationConstants.SharedPreferencesKey.DELAY_MULTIPLE_TAP, ApplicationConstants.EventConstants.INITIAL_DELAY_MULTIPLE_TAP);

        this.firstTap = null;

        //Initiation of the timer single tap
        this.actionSingleTap = new Runnable() {
            @Override
            public void run() {
                //Action associated with the timer single tap
                if (firstTap != null) {
                    // Runs delayMultipleTap ms after a first tap unless the next ACTION_DOWN
                    // removes it.
                    singleTap();
                }
                //Reset the first tap
                firstTap = null;
            }
        };
        // The callback is posted to the main looper, the thread that dispatches onTouch.
        this.timerSingleTap = new Handler(Looper.getMainLooper());
    }

    /**
     * Allows to activate a timer which, on expiry of the delay, triggers a {single tap}
     */
    private void startTimer() {
        // No removal happens here; ACTION_DOWN always calls stopTimer before a tap can start a
        // timer, so at most one is pending.
        timerSingleTap.postDelayed(actionSingleTap, delayMultipleTap);
    }

    /**
     * Forces the stop of the timer reserved for the simple tap with the necessities
     * of the user interface
     */
    private void stopTimer() {
        timerSingleTap.removeCallbacks(actionSingleTap);
    }

    /**
     * Allows to set the duration maximum between 2 taps to classify it as {@doubletap}
     *
     * @param delayMultipleTap : time expressed in milliseconds
     */
    public void setDelayDoubleTap(int delayMultipleTap) {
        this.delayMultipleTap = delayMultipleTap;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return this.handleEvent(event);
    }

    /**
     * Allows to analyse the event in order to call the corresponding method
     *
     * @param event : information about the type of the event that happened
     */
    public boolean handleEvent(MotionEvent event) {
        // Only single finger down and up are handled. Secondary fingers, moves and cancel return
        // false and change no state.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                //Stop timer
                this.stopTimer();
                //Get the first press
                PointF newPress = new PointF(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
                //A press far from the previous one cannot complete a double tap
                if (this.lastPress != null && this.calculDistance(this.lastPress, newPress) > this.distanceMaxTap) {
                    // A press more than distanceMaxTap from the previous one drops a pending first
                    // tap.
                    this.firstTap = null;
                }
                this.timeBeginPress = new Date().getTime();
                this.lastPress = newPress;
                // Consuming the down is what keeps the rest of the gesture coming to this
                // listener.
                return true;
            case MotionEvent.ACTION_UP:
                //Get the duration of the tap
                long timePress = new Date().getTime() - timeBeginPress;
                newPress = new PointF(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
                // lastPress was set by this gesture's ACTION_DOWN, which always arrives before its
                // ACTION_UP.
                float distancePress = this.calculDistance(this.lastPress, newPress);
                //Analyse of the type of the event
                if (distancePress <= this.distanceMaxTap) {
                    //One short tap happened
                    if (timePress <= ApplicationConstants.EventConstants.DELAY_TAP) {
                        //One double tap happened if two taps were done (and one didn't pass the certain distance)
                        if (this.firstTap == null) {
                            // A tap moves at most 4 mm and lasts at most 150 ms. The first one
                            // waits delayMultipleTap ms for a second.
                            this.firstTap = newPress; //First tap
                            this.startTimer();
                        } else {
                            float dist = this.calculDistance(this.firstTap, newPress);
                            // The second tap must land within distanceMaxTap of the first.
                            // firstTap is cleared either way.
                            if (dist <= this.distanceMaxTap) { //Double tap
                                doubleTap();
                            }
                            this.firstTap = null;
                        }
                    } else { //Tap too long to be classified as {single tap}
                        this.firstTap = null;
                    }
                } else if (distancePress >= this.distanceMinSwipe) {
                    //One swipe event happened
                    this.firstTap = null;
                    float gapY = this.lastPress.y - newPress.y;
                    // Only vertical movement counts here: the y gap alone must reach
                    // distanceMinSwipe. For example, with a 94 px minimum, a drag from (100,100)
                    // to (200,150) is about 112 px long but has a y gap of 50, so it emits
                    // nothing.
                    if (Math.abs(gapY) >= this.distanceMinSwipe) {
                        // Screen y grows downward, so a negative gap means the finger moved down.
                        if (gapY < 0) {
                            swipeBottom(); //Swipe bottom
                        } else {
                            swipeTop(); //Swipe top
                        }
                    }
                } else { //Moved too far for a tap but not far enough for a swipe
                    this.firstTap = null;
                }
                return true;
            default:
                return false;
        }
    }


    /**
     * Computes the difference between two points with the Pythagorean Equation
     *
     * @param a : first point
     * @param b : second point
     * @return The distance between two points
     */
    private float calculDistance(PointF a, PointF b) {
        // This is the Euclidean distance in pixels; for example, (0,0) and (3,4) are 5 apart.
        return (float) Math.sqrt(Math.pow((a.x - b.x), 2) + Math.pow((a.y - b.y), 2));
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

    /**
     * Allows to treat the end of a vertical swipe
     */
    public void swipeTop() {
        //User interface action corresponding to the end of a vertical swipe
    }

    /**
     * Allows to treat the end of a vertical swipe
     */
    public void swipeBottom() {
        //User interface action corresponding to the end of a vertical swipe
    }
}
