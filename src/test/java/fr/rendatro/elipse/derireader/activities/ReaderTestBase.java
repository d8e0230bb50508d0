/*
 * Test base that writes a screen calibration into the reader's shared preferences, starts
 * MainActivity on a Tablet and keeps the front activity as the reader under test. The helpers
 * drive the launch menu through swipes and taps on its first child view, read back the reader's
 * spoken lines, find the map view and load DERi files through the document picker. The calibration
 * has to be written before the tablet starts the activity.
 */
package fr.rendatro.elipse.derireader.activities;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import fr.rendatro.elipse.derireader.MainActivity;
import fr.rendatro.elipse.derireader.R;
import fr.rendatro.elipse.derireader.Tablet;
import fr.rendatro.elipse.derireader.components.DERiLaunchImageView;
import fr.rendatro.elipse.derireader.components.MenuScrollViewManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** A calibrated 1280 x 800 px, 216 x 135 mm tablet with the reader started, and its gestures. */
public abstract class ReaderTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected final Tablet tablet = new Tablet();
    protected final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("ApplicationPreferences", Context.MODE_PRIVATE);
    protected LaunchActivity reader;

    @Before
    public void startCalibratedReader() {
        // Both axes give the same density: 1280 / 216 and 800 / 135 are each about 5.93 px per mm.
        prefs.edit().putFloat("SizeScreenWidthInPixel", 1280).putFloat("SizeScreenHeightInPixel", 800)
                .putFloat("SizeScreenWidthInMm", 216).putFloat("SizeScreenHeightInMm", 135).apply();
        tablet.start(MainActivity.class);
        // The cast throws ClassCastException unless MainActivity has left a LaunchActivity in
        // front.
        reader = (LaunchActivity) tablet.front();
        tablet.pass(1500);
    }

    protected MenuScrollViewManager menu() {
        // The menu manager is taken to be child 0 of launchMenuLayout.
        return (MenuScrollViewManager) ((ViewGroup) reader.findViewById(R.id.launchMenuLayout)).getChildAt(0);
    }

    protected String selected() {
        return menu().getSelectedOption().getText();
    }

    protected void swipeMenu(int dy) {
        tablet.swipe(menu(), 100, 300, 0, dy);
    }

    protected void tapMenu() {
        tablet.tap(menu(), 100, 300);
        tablet.pass(400);
    }

    protected void doubleTapMenu() {
        tablet.doubleTap(menu(), 100, 300);
    }

    /** Swipes down to each option in turn and runs it with a double tap. */
    protected void choose(String... options) {
        for (String option : options) {
            // Each option gets at most 20 swipes of 200 px, starting from whatever the previous
            // option left selected; the assertion then reports an option that was never reached.
            for (int i = 0; i < 20 && !selected().equals(option); i++)
                swipeMenu(200);
            assertTrue(option + " not in the menu", selected().equals(option));
            doubleTapMenu();
        }
    }

    protected List<String> said() {
        return tablet.said(reader);
    }

    protected String lastSaid() {
        List<String> said = said();
        // An empty list makes get(-1) throw IndexOutOfBoundsException.
        return said.get(said.size() - 1);
    }

    protected DERiLaunchImageView map() {
        ViewGroup deri = reader.findViewById(R.id.launchDERiLayout);
        // Returns the first DERiLaunchImageView child and fails the test if there is none.
        for (int i = 0; i < deri.getChildCount(); i++)
            if (deri.getChildAt(i) instanceof DERiLaunchImageView)
                return (DERiLaunchImageView) deri.getChildAt(i);
        throw new AssertionError("no map view");
    }

    protected int menuWidth() {
        return reader.findViewById(R.id.launchMenuLayout).getLayoutParams().width;
    }

    /** Loads a DERi through the menu and the document picker. */
    protected void load(File deri) {
        choose("Charger un DERi");
        assertTrue(tablet.pickerOpen());
        tablet.open(deri);
        tablet.pass(100);
    }

    protected void tapMap(double x, double y) {
        View map = map();
        // x and y are fractions of the map's size, so (0.5, 0.25) on a 1000 x 600 view taps at
        // (500, 150).
        tablet.tap(map, (float) x * map.getWidth(), (float) y * map.getHeight());
        tablet.pass(400);
    }
}
