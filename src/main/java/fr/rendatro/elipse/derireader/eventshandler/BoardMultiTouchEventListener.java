package fr.rendatro.elipse.derireader.eventshandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import fr.rendatro.elipse.derireader.utils.ApplicationConstants;

import java.util.Date;

/** Onglet(OnTouchListener) - OnTouchListener
 * This class handles the different events (triggered by the user action on the graphical area) <br/>
 * which are {@single tap}, {@double tap}, <br/>
 * a {@Swipe} corresponds to a swipe horizontally or vertically <br/>
 * a {@Press} action corresponds to a long tap <br/> <br/>
 * <p>
 * Touch event :
 * <table border='1'>
 * 	<tr>
 * 		<td>ACTION_DOWN</td>
 * 		<td>A pressed gesture has started, the motion contains the initial starting location</td>
 * 	</tr>
 * 	<tr>
 * 		<td>ACTION_UP</td>
 * 		<td>A pressed gesture has finished, the motion contains the final release location</td>
 * 	</tr>
 * 	<tr>
 * 		<td>ACTION_CANCEL</td>
 * 		<td>This event is sent when the current gesture (including onDown) has been cancelled</td>
 * 	</tr>
 * 	<tr>
 * 		<td>ACTION_MOVE</td>
 * 		<td>A change happened during the pressed gesture (between ACTION_DOWN and ACTION_UP)</td>
 * 	</tr>
 * </table>
 * 
 *
 */

public class BoardMultiTouchEventListener implements View.OnTouchListener {

	/** Distance maximum to classifiate the event in touch event */
	private final float distanceMaxTap = Math.round(ApplicationConstants.EventConstants.DISTANCE_MAX_TAP_MM * ApplicationConstants.General.DENSITY_OF_IMG_FILE_PIXEL_BY_MM); 
	/** Distance minimum to classifiate the event in swipe event */
	private final float distanceMinSwipe = Math.round(ApplicationConstants.EventConstants.DISTANCE_FOR_SWIPE_MM * ApplicationConstants.General.DENSITY_OF_IMG_FILE_PIXEL_BY_MM);
	/** The duration before the application sends a {@Press} in triggering event*/
	private int delayPress;
	/** The duration maximum between 2 taps to classify it as {@doubletap} */
	private int delayMultipleTap;

	/** Identification for the last pressed (action touch) */
	private int lastPressID;
	/** The date of the last press(action touch) */
	private long timeBeginPress;

	/** Allows to compute the gap between the last point where you pressed and the current position */
	private PointF lastPress; 
	/** Allows to compute the gap between the last point where you pressed (action touch) and the current across position */
	private PointF firstTap; 

	/** The assignment allows the application to compare some event */
	private boolean analyseSwipe; 
	/** The assignment allows the application to compare some event */
	private boolean analysePress; 

	/** Asset of the timer {single tap} in order to associate an action */
	private final Runnable actionSingleTap;	
	/** Defines the timer {single tap} in order to trigger an event only on expiry of the delay associated */
	private final Handler timerSingleTap;

	/** Asset of the timer {press} in order to associate an action */
	private final Runnable actionPress;
	/** Defines the timer {press} in order to trigger an event only on expiry of the delay associated */
	private final Handler timerPress;


	/** 
	 * Constructor by default associates the default times for variables
	 *
	 */
	public BoardMultiTouchEventListener(AppCompatActivity activity) {
		// Delays are read once here in milliseconds: 500 for a press and 200 between taps when the
		// preference keys are absent.
		SharedPreferences prefs = activity.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		this.delayPress = prefs.getInt(ApplicationConstants.SharedPreferencesKey.DELAY_LONG_TAP, ApplicationConstants.EventConstants.INITIAL_DELAY_LONG_TAP);
		this.delayMultipleTap = prefs.getInt(ApplicationConstants.SharedPreferencesKey.DELAY_MULTIPLE_TAP, ApplicationConstants.EventConstants.INITIAL_DELAY_MULTIPLE_TAP);

		this.firstTap = null;
		// INVALID_POINTER_ID means no finger is tracked, so ACTION_MOVE skips the distance check
		// until the next down.
		this.lastPressID = MotionEvent.INVALID_POINTER_ID;

		this.analyseSwipe = true;
		this.analysePress = false;

		//Initiation of the timer single tap
		this.actionSingleTap = new Runnable() {		
			@Override
			public void run() {
				//Action associated with the timer single tap
				if (firstTap != null) {
					// Runs delayMultipleTap ms after a first tap unless a new down removes it
					// first, and reports the first tap's rounded position.
					singleTap(new Point(Math.round(firstTap.x), Math.round(firstTap.y)));
				}
				//Reset the first tap
				firstTap = null;
			}
		};
		// Both timers post to the main looper, the thread that dispatches onTouch, so the
		// callbacks and handleEvent never touch these fields at the same time.
		this.timerSingleTap = new Handler(Looper.getMainLooper());

		//Initiation of the timer press
		this.actionPress = new Runnable() {	
			@Override
			public void run() {
				//Action associated with the timer press
				if (analysePress) {
					//To know if it is a {press} or a {tap and press}
					if(firstTap == null){
						//Press
						press(new Point(Math.round(lastPress.x), Math.round(lastPress.y)));
					} else {
						//Tap and press
						tapAndPress(new Point(Math.round(firstTap.x), Math.round(firstTap.y)));
					}
				}
				//Reset the variables
				analyseSwipe = false;
				// Clearing analyseSwipe here means a finger still down when the press delay
				// expires can no longer end as a swipe. This holds even when a move had cancelled
				// the press itself.
				analysePress = false;
				// Clearing firstTap keeps the release of this press from completing a double tap.
				firstTap = null;
			}
		};
		this.timerPress = new Handler(Looper.getMainLooper()); 
	}

	/**
	 * Allows to activate a timer which being at a dead time, prevails a {tap} or a {tap and press} <br/>
	 * according to the theming that is assigned
	 */
	private void startTimerSingleTap(){
		// Removing first keeps at most one single tap callback pending.
		stopTimerSingleTap();
		timerSingleTap.postDelayed(actionSingleTap, delayMultipleTap);
	}

	/**
	 * Forces the stop of the timer reserved for the simple tap with the necessities
	 * of the user interface
	 */
	private void stopTimerSingleTap(){
		timerSingleTap.removeCallbacks(actionSingleTap);
	}

	/**
	 * Allows to activate a timer which being at a dead time, prevails a {press} or a {tap and press} <br/>
	 * according to the theming that is assigned
	 */
	private void startTimerPress(){
		// The flag is set before posting because ACTION_MOVE reads it while the timer is pending.
		analysePress = true;
		timerPress.postDelayed(actionPress, delayPress);
	}

	/**
	 * Forces the stop of the timer reserved for the press with the necessities
	 * of the user interface
	 */
	private void stopTimerPress(){
		// Clearing the flag also silences a callback that is already running or about to run.
		analysePress = false;
		timerPress.removeCallbacks(actionPress);
	}

	/**
	 * Allows to set the duration before the application sends a {@Press} in triggering event
	 * @param delayPress : time expressed in milliseconds
	 */
	public void setDelayPress(int delayPress) {
		this.delayPress = delayPress;
	}

	/**
	 * Allows to set the duration maximum between 2 taps to classify it as {@doubletap}
	 * @param delayMultipleTap : time expressed in milliseconds
	 */
	public void setDelayMultipleTap(int delayMultipleTap) {
		this.delayMultipleTap = delayMultipleTap;
	}


	@Override
	public boolean onTouch(View view, MotionEvent event) {
		this.handleEvent(event);
		// Every event is consumed so the view keeps delivering the moves and releases of the
		// gesture.
		return true;
	}

	/**
	 * Allows to analyse the event in order to call the corresponding method
	 * @param event : information about the type of the event that happened
	 */
	public void handleEvent(MotionEvent event) {
		PointF newPress;

		//Get the action that was used
		int action = event.getActionMasked();

		// Masking strips the pointer index, so secondary fingers match ACTION_POINTER_DOWN and
		// ACTION_POINTER_UP.
		switch (action) {
			case MotionEvent.ACTION_MOVE:	
				//Cancel the timer press if it passes a certain distance (press denied)
				if (this.analysePress && this.lastPressID != MotionEvent.INVALID_POINTER_ID) {
					// The tracked pointer is looked up by id, because its index can change when
					// other fingers go down or up.
					newPress = new PointF(event.getX(event.findPointerIndex(this.lastPressID)), event.getY(event.findPointerIndex(this.lastPressID)));
					float distancePress = this.calculDistance(this.lastPress, newPress);
					if (distancePress > this.distanceMaxTap) {
						// Only the flag is cleared and the timer stays posted, so its callback
						// still runs but emits no press.
						this.analysePress = false;
					}
				}			
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_DOWN:
				//Stop timers press and single tap
				this.stopTimerSingleTap();
				// Any new finger restarts tracking on itself, and the release of an earlier finger
				// is then ignored because its id no longer matches.
				this.stopTimerPress();
				//Get the first press
				newPress = new PointF(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
				//A press far from the previous one cannot complete a double tap
				if (this.lastPress != null &&this.calculDistance(this.lastPress, newPress) > this.distanceMaxTap){
					this.firstTap = null;
				}
				this.timeBeginPress = new Date().getTime();
				this.lastPress = newPress;
				this.lastPressID = event.getPointerId(event.getActionIndex());
				//Start timer press
				this.analyseSwipe = true;
				this.startTimerPress();
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				//Stop timer press
				this.stopTimerPress();
				//Compare event in order to analyse its type
				if (this.lastPressID == event.getPointerId(event.getActionIndex())){
					//Get the duration of the tap
					long timePress = new Date().getTime() - timeBeginPress;
					// Only the release of the tracked finger is classified here; any other release
					// has just cancelled the press timer.
					newPress = new PointF(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
					float distancePress = this.calculDistance(this.lastPress, newPress);
					//Analyse of the type of the event
					if (distancePress <= this.distanceMaxTap){
						//One short tap happened
						if (timePress <= ApplicationConstants.EventConstants.DELAY_TAP) {
							//One double tap happened if two taps were done (and one didn't pass the certain distance)
							if (this.firstTap == null){
								// A tap moves at most 31 px and lasts at most 150 ms. It is held
								// until the single tap timer expires or a second tap arrives.
								this.firstTap = newPress; //First tap
								this.startTimerSingleTap();
							} else {
								// Reaching here means the second down already removed the single
								// tap callback, so a far second tap yields neither a single nor a
								// double tap.
								float dist = this.calculDistance(this.firstTap, newPress);
								if (dist <= this.distanceMaxTap){ //Double tap
									// The double tap is reported at the first tap's position.
									// firstTap is then cleared so a third tap starts a new
									// sequence.
									doubleTap(new Point(Math.round(this.firstTap.x), Math.round(this.firstTap.y)));
								}								
								this.firstTap = null;
							}
						} else { //Tap too long to be classified as {single tap}
							this.firstTap = null;
						}
					} else if (this.analyseSwipe && distancePress >= this.distanceMinSwipe){
						//One swipe event happened
						this.firstTap = null;
						// Gaps are start minus end, so a negative value means the finger moved
						// right or down. Example: start (100,200) and end (250,220) give gapX -150
						// and gapY -20, which is a right swipe. Equal gaps count as vertical.
						float gapX = this.lastPress.x - newPress.x;
						float gapY = this.lastPress.y - newPress.y;
						if (Math.abs(gapX) > Math.abs(gapY)) { //Swipe is horizontal
							if (gapX < 0) {
								// Every swipe reports its start point, not its end point.
								swipeRight(new Point(Math.round(this.lastPress.x), Math.round(this.lastPress.y))); //Swipe right
							} else {
								swipeLeft(new Point(Math.round(this.lastPress.x), Math.round(this.lastPress.y))); //Swipe left
							}
						} else { //Swipe is vertical
							if (gapY < 0) {
								swipeBottom(new Point(Math.round(this.lastPress.x), Math.round(this.lastPress.y))); //Swipe bottom
							} else {
								swipeTop(new Point(Math.round(this.lastPress.x), Math.round(this.lastPress.y))); //Swipe top
							}					
						}
					} else { //Moved too far for a tap but not far enough for a swipe
						this.firstTap = null;
					}
					// The press is released, so moves are ignored until the next down.
					this.lastPressID = MotionEvent.INVALID_POINTER_ID;		
				}				
				break;
			case MotionEvent.ACTION_CANCEL:
				// The system took the gesture back: neither its press nor its tap is reported.
				this.stopTimerPress();
				this.firstTap = null;
				this.lastPressID = MotionEvent.INVALID_POINTER_ID;
				break;
			default:
				// Other actions leave state and pending timers untouched.
				return;
		}	
	}


	/**
	 * Computes the difference between two points with the Pythagorean Equation
	 * @param a : first point
	 * @param b : second point
	 * @return The distance between two points
	 */
	private float calculDistance(PointF a, PointF b){
		// This is the Euclidean distance in pixels; for example, (0,0) and (3,4) are 5 apart.
		return (float)Math.sqrt(Math.pow((a.x - b.x), 2) + Math.pow((a.y - b.y), 2));
	}

	/**
	 * Allows to treat a long tap action
	 * @param p : position where the long tap happened
	 */
	public void press(Point p) {
		//User interface action corresponding to the beginning of a long press
	}

	/**
	 * Allows to treat a single tap action
	 * @param p : position where the tap happened
	 */
	public void singleTap(Point p) {
		//User interface action corresponding to the beginning of a single tap
	}

	/**
	 * Allows to treat a double tap action
	 * @param p : position where the double tap happened
	 */
	public void doubleTap(Point p) {
		//User interface action corresponding to the beginning of a double tap
	}

	/**
	 * Allows to treat a long tap after a first tap
	 * @param p : position where the tap and long tap happened
	 */
	public void tapAndPress(Point p) {
		//User interface action corresponding to the beginning of a long press after a first tap
	}

	/**
	 * Allows to treat the end of a vertical swipe
	 * @param p : position where the begin of the swipe happened
	 */
	public void swipeTop(Point p) {
		//User interface action corresponding to the end of a vertical swipe
	}

	/**
	 * Allows to treat the end of a vertical swipe
	 * @param p : position where the begin of the swipe happened
	 */
	public void swipeBottom(Point p) {
		//User interface action corresponding to the end of a vertical swipe
	}

	/**
	 * Allows to treat the end of a horizontal swipe
	 * @param p : position where the begin of the swipe happened
	 */
	public void swipeLeft(Point p) {
		//User interface action corresponding to the end of a horizontal swipe
	}

	/**
	 * Allows to treat the end of a horizontal swipe
	 * @param p : position where the begin of the swipe happened
	 */
	public void swipeRight(Point p) {
		//User interface action corresponding to the end of a horizontal swipe
	}
}
