/*
 * Checks MainActivity's first start and the calibration screen through the Tablet harness. The
 * checks cover the screen size in pixels and the default settings saved at start, a single tap
 * that only speaks a label, the millimetre sizes that a double tap saves, the shortcut for a known
 * model, and cancelling. Each test reads the same "ApplicationPreferences" file the app writes, so
 * the assertions see exactly what was saved.
 */
package fr.rendatro.elipse.derireader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import fr.rendatro.elipse.derireader.MainActivity;
import fr.rendatro.elipse.derireader.R;
import fr.rendatro.elipse.derireader.Tablet;
import fr.rendatro.elipse.derireader.utils.ApplicationConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 1 and 2: the first start, then the calibration. */
@RunWith(RobolectricTestRunner.class)
public class CalibrationActivityTest {

    /**
     * JUnit builds a new instance for each test, so every test gets its own Tablet and starts with
     * no activity open.
     */
    private final Tablet tablet = new Tablet();
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("ApplicationPreferences", Context.MODE_PRIVATE);

    /**
     * Taps the centre, so the double tap lands inside the view whatever its size.
     */
    private void doubleTap(View view) {
        tablet.doubleTap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    /**
     * Sets both texts directly, with no focus or typing, so the next validation sees the pair
     * together.
     */
    private void enter(Activity calibration, String width, String height) {
        ((EditText) calibration.findViewById(R.id.calibrationEditWidth)).setText(width);
        ((EditText) calibration.findViewById(R.id.calibrationEditHeight)).setText(height);
    }

    @Test
    public void firstStartStoresTheScreenAndDefaultsThenCalibratesAndOpensTheReader() {
        // The 1280 x 800 saved here comes from the harness's tablet screen. The other values are
        // the defaults the app saves on a first start.
        MainActivity main = tablet.start(MainActivity.class);
        assertEquals(1280f, prefs.getFloat("SizeScreenWidthInPixel", -1), 0);
        assertEquals(800f, prefs.getFloat("SizeScreenHeightInPixel", -1), 0);
        assertEquals(1f, prefs.getFloat("TtsSpeechRate", -1), 0);
        assertEquals(200, prefs.getInt("DelayMultipleTap", -1));
        assertEquals(500, prefs.getInt("DelayLongTap", -1));
        Activity calibration = tablet.front();
        assertTrue(calibration instanceof CalibrationActivity);

        View validate = calibration.findViewById(R.id.calibrationButtonValidate);
        // A tap at (10, 10) falls inside the button. Waiting 400 ms, past the 200 ms multi-tap
        // delay saved above, settles it as a single tap, and a single tap only speaks the label.
        tablet.tap(validate, 10, 10);
        tablet.pass(400);
        assertEquals(Arrays.asList("Valider"), tablet.said(calibration));

        // 1000 and 30 are the edges of the allowed range. The next test shows that 29.9 and 1000.5
        // are refused, so both edges are inclusive.
        enter(calibration, "1000", "30");
        doubleTap(validate);
        assertEquals(1000f, prefs.getFloat("SizeScreenWidthInMm", -1), 0);
        assertEquals(30f, prefs.getFloat("SizeScreenHeightInMm", -1), 0);
        assertTrue(tablet.front() instanceof LaunchActivity);
        assertTrue(main.isFinishing());
    }

    @Test
    public void aKnownTabletGoesStraightToTheReader() {
        // With this model the sizes 226 x 141 mm are saved without asking. Only one activity was
        // ever started, so the calibration screen never opened.
        ShadowBuild.setModel("SM-T590");
        tablet.start(MainActivity.class);
        assertEquals(226f, prefs.getFloat("SizeScreenWidthInMm", -1), 0);
        assertEquals(141f, prefs.getFloat("SizeScreenHeightInMm", -1), 0);
        assertEquals(1, tablet.activities.size());
        assertTrue(tablet.front() instanceof LaunchActivity);
    }

    @Test
    public void anEmptyFieldOrASizeOutOf30To1000ShowsItsMessageAndSavesNothing() {
        tablet.start(MainActivity.class);
        Activity calibration = tablet.front();
        View validate = calibration.findViewById(R.id.calibrationButtonValidate);
        // Each row is width, height and the expected toast. A lone "." counts as empty. 29.9 is
        // under 30, so it gives the width message. 1000.5 is over 1000, so it gives the height
        // message while the width 216 is fine.
        String[][] cases = {
                {"", "135", ApplicationConstants.Calibration.MESSAGE_EMPTY},
                {".", "135", ApplicationConstants.Calibration.MESSAGE_EMPTY},
                {"29.9", "135", ApplicationConstants.Calibration.MESSAGE_WIDTH},
                {"216", "1000.5", ApplicationConstants.Calibration.MESSAGE_HEIGHT}};
        for (String[] c : cases) {
            enter(calibration, c[0], c[1]);
            doubleTap(validate);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Exactly one toast per refused attempt, and no width saved, shows that no case got
        // through.
        assertEquals(cases.length, ShadowToast.shownToastCount());
        assertFalse(prefs.contains("SizeScreenWidthInMm"));
        assertEquals(calibration, tablet.front());
    }

    @Test
    public void cancelIsRefusedOnTheFirstCalibrationAndKeepsTheOldSizesLater() {
        tablet.start(MainActivity.class);
        Activity first = tablet.front();
        // On the first calibration the cancel button is hidden, and back only shows the refusal
        // toast while the screen stays.
        assertEquals(View.GONE, first.findViewById(R.id.calibrationButtonCancel).getVisibility());
        tablet.key(KeyEvent.KEYCODE_BACK);
        assertEquals(ApplicationConstants.Calibration.MESSAGE_IMPOSSIBLE_CANCEL, ShadowToast.getTextOfLatestToast());
        assertEquals(first, tablet.front());

        enter(first, "216", "135");
        doubleTap(first.findViewById(R.id.calibrationButtonValidate));
        // A second calibration starts with the saved float as text, for example 216f shown as
        // "216.0". Cancelling after typing 300 x 200 keeps 216 x 135.
        Activity again = tablet.start(CalibrationActivity.class);
        assertEquals("216.0", ((EditText) again.findViewById(R.id.calibrationEditWidth)).getText().toString());
        enter(again, "300", "200");
        doubleTap(again.findViewById(R.id.calibrationButtonCancel));
        assertTrue(again.isFinishing());
        assertEquals(216f, prefs.getFloat("SizeScreenWidthInMm", -1), 0);
        assertEquals(135f, prefs.getFloat("SizeScreenHeightInMm", -1), 0);
    }
}
