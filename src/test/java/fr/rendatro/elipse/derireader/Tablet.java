package fr.rendatro.elipse.derireader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The tablet around the app, played in Robolectric for the tests and for TabletRunner: the
 * activity manager (starts what an activity asks for, hands a finished activity's result to the
 * one that asked), the touch screen and keys, the document picker, and a media player that knows
 * every source. It holds no logic of the app.
 */
public class Tablet {

    /** The living activities, the one in front last. */
    public final List<Activity> activities = new ArrayList<>();
    /** Every source the media player was given, in order. */
    public final List<DataSource> sounds = new ArrayList<>();
    /** The speech engine each activity made, if it made one. */
    public final Map<Activity, TextToSpeech> voices = new HashMap<>();

    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private final Map<Activity, Activity> callers = new HashMap<>();
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    private final Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();
    private Activity picking;
    private int pickerRequestCode;

    public Tablet() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    public <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type), null, 0);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent, Activity caller, int requestCode) {
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        T activity = controller.get();
        activities.add(activity);
        controllers.put(activity, controller);
        requestCodes.put(activity, requestCode);
        callers.put(activity, caller);
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (voice != before)
            voices.put(activity, voice);
        settle();
        return activity;
    }

    public Activity front() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** The texts an activity's speech engine was given, in order. */
    public List<String> said(Activity activity) {
        return voices.containsKey(activity) ? shadowOf(voices.get(activity)).getSpokenTextList() : new ArrayList<>();
    }

    /** Runs what is due, starts what was asked, hands back results, until nothing changes. */
    public void settle() {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (step())
                continue;
            if (!working() || System.currentTimeMillis() > end)
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Whether a thread the app started is still at work (LoadingActivity copies on its own). */
    private boolean working() {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!threadsBefore.contains(thread) && !thread.isDaemon()
                    && (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED))
                return true;
        return false;
    }

    @SuppressWarnings("unchecked")
    private boolean step() {
        for (Activity activity : new ArrayList<>(activities)) {
            ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
            if (asked != null) {
                if (asked.intent.getComponent() == null) {
                    picking = activity;
                    pickerRequestCode = asked.requestCode;
                } else {
                    try {
                        start((Class<Activity>) Class.forName(asked.intent.getComponent().getClassName()), asked.intent, activity,
                                asked.requestCode);
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }
                return true;
            }
            if (activity.isFinishing()) {
                activities.remove(activity);
                Activity caller = callers.get(activity);
                if (caller != null && activities.contains(caller))
                    shadowOf(caller).callOnActivityResult(requestCodes.get(activity), shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                controllers.remove(activity).pause().stop().destroy();
                return true;
            }
        }
        return false;
    }

    public boolean pickerOpen() {
        return picking != null;
    }

    /** The document picker answers with the file, as a content URI whose stream is the file. */
    public void open(File file) {
        Uri uri = Uri.parse("content://tablet.documents/" + Uri.encode(file.getAbsolutePath()));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                return new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw e;
                    }
                };
            }
        });
        answerPicker(Activity.RESULT_OK, new Intent().setData(uri));
    }

    public void cancelPicker() {
        answerPicker(Activity.RESULT_CANCELED, null);
    }

    private void answerPicker(int result, Intent data) {
        Activity asking = picking;
        picking = null;
        shadowOf(asking).callOnActivityResult(pickerRequestCode, result, data);
        settle();
    }

    /** Lets time pass on the device's clock, so that the delays the app set run. */
    public void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    public void key(int keyCode) {
        front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle();
    }

    // Gestures, at coordinates of the view that gets them (the window's decor view takes screen
    // coordinates). The listeners time a press with the real clock, so a hold also sleeps.

    public void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    public void doubleTap(View view, float x, float y) {
        firstTap(view, x, y);
        tap(view, x, y);
    }

    /** A gesture's first tap and the 50 ms to its next touch, with nothing else run meanwhile. */
    private void firstTap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
    }

    public void longPress(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        pass(700);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        touch(view, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    public void tapThenLongPress(View view, float x, float y) {
        firstTap(view, x, y);
        longPress(view, x, y);
    }

    public void swipe(View view, float x, float y, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2);
        touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
        settle();
    }

    private long downTime;

    public void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN)
            downTime = now;
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
