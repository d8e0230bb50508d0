/*
 * Builds DERi packages with TestDeri in a temporary folder, loads them into the reader and works
 * its map with taps, double taps, swipes and long presses given in pixels. The checks read the
 * speech, the media sources played, the toasts, the map's shown bitmap, the menu width, the other
 * screens opened and the scale and position saved per DERi id. The usual targets are (80, 60) and
 * (280, 210): in the SVG test these fall in the rectangle "gare" and the circle "lac" of a 400 x
 * 300 map.
 */
package fr.rendatro.elipse.derireader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.rendatro.elipse.TestDeri;
import fr.rendatro.elipse.derireader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 4 to 9 and 12: loading a DERi, exploring its map, its layers, description, scale and position. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest extends ReaderTestBase {

    /**
     * Returns only the speech made after the index given, so earlier announcements don't enter the
     * comparison.
     */
    private List<String> saidSince(int before) {
        return said().subList(before, said().size());
    }

    /** A swipe right on the rectangle "gare" runs its APP_MENU trigger. */
    private void openMainMenu() {
        tablet.swipe(map(), 80, 60, 200, 0);
    }

    @Test
    public void aPickedDERiIsCopiedOpenedAndShownAndTheMenuClosesWithItsSound() throws Exception {
        // Loading copies the picked file into the app's private "tmp" folder as "app.deri" and
        // unpacks it under "app". When it is done the menu is closed to width 0 and the menu-quit
        // sound is the last one played.
        load(TestDeri.deri(folder.getRoot(), "plan"));
        File tmp = reader.getDir("tmp", Context.MODE_PRIVATE);
        assertTrue(new File(tmp, "app.deri").isFile());
        assertTrue(new File(tmp, "app/behavior.xml").isFile());
        assertEquals(reader, tablet.front());
        assertEquals(View.VISIBLE, map().getVisibility());
        assertEquals(400, map().getDrawable().getIntrinsicWidth());
        assertEquals(0, menuWidth());
        assertEquals(DataSource.toDataSource("android.resource://fr.rendatro.elipse.derireader/" + R.raw.menu_quit_sound),
                tablet.sounds.get(tablet.sounds.size() - 1));
    }

    @Test
    public void aCancelledPickOrAFailedLoadShowsItsMessage() {
        // A cancelled pick and a file that does not exist each give their own toast, and the map
        // stays hidden.
        choose("Charger un DERi");
        tablet.cancelPicker();
        assertEquals("Aucun DERi chargé", ShadowToast.getTextOfLatestToast());
        load(new File(folder.getRoot(), "absent.deri"));
        assertEquals("Erreur lors du chargement", ShadowToast.getTextOfLatestToast());
        assertEquals(reader, tablet.front());
        assertEquals(View.GONE, map().getVisibility());
    }

    @Test
    public void loadingAnotherDERiClosesTheCurrentOne() throws Exception {
        load(TestDeri.deri(folder.getRoot(), "plan"));
        openMainMenu();
        // Renaming both the station and the id "plan-test" makes a second DERi, so hearing
        // "Mairie" at the same spot proves the first one was replaced. Its load also closes the
        // main menu opened just before.
        String other = TestDeri.BEHAVIOR.replace("Gare centrale", "Mairie").replace("plan-test", "autre");
        load(TestDeri.deri(folder.getRoot(), "autre", other, "map.png", TestDeri.png(400, 300)));
        int before = said().size();
        tapMap(0.2, 0.2);
        assertEquals(Arrays.asList("Mairie"), saidSince(before));
        assertEquals(0, menuWidth());
    }

    @Test
    public void eachGestureOnAPointOfInterestOfAnEnabledLayerRunsItsAction() throws Exception {
        // Five gestures give exactly three speeches, in the order asserted. Sound 1 is the swipe's
        // "bell.wav", taken from the unpacked folder.
        load(TestDeri.deri(folder.getRoot(), "plan"));
        int before = said().size();
        tapMap(0.2, 0.2);
        View map = map();
        tablet.doubleTap(map, 80, 60);
        tablet.swipe(map, 280, 210, 0, -150);
        tablet.longPress(map, 80, 60);
        tapMap(0.2, 0.2);
        assertEquals(Arrays.asList("Gare centrale", "Détails activé", "Quai numéro 2"), saidSince(before));
        assertEquals(DataSource.toDataSource(reader, Uri.parse(reader.getDir("tmp", Context.MODE_PRIVATE) + "/app/res/bell.wav")),
                tablet.sounds.get(1));
        // Robolectric makes that data source throw. The next double tap still changes the shown
        // bitmap, so a sound that can't be read does not stop the gestures.
        ShadowMediaPlayer.addException(tablet.sounds.get(1), new IOException("illisible"));
        tablet.swipe(map, 280, 210, 0, -150);
        Bitmap shownBefore = shown();
        tablet.doubleTap(map, 80, 60);
        assertNotSame(shownBefore, shown());
    }

    @Test
    public void aHeldTapAShortDragOrAFarSecondTapIsNoGesture() throws Exception {
        load(TestDeri.deri(folder.getRoot(), "plan"));
        View map = map();
        int before = said().size();
        int sounds = tablet.sounds.size();
        // The hold uses a real 200 ms sleep between down and up. Across the held tap, the 50 px
        // drag, the tap far away followed by one on "gare", and the cancelled touch, only one
        // "Gare centrale" is spoken and no sound plays.
        tablet.touch(map, MotionEvent.ACTION_DOWN, 80, 60);
        Thread.sleep(200);
        tablet.touch(map, MotionEvent.ACTION_UP, 80, 60);
        tablet.pass(400);
        tablet.swipe(map, 80, 60, 50, 0);
        tablet.pass(400);
        tablet.tap(map, 280, 210);
        tablet.tap(map, 80, 60);
        tablet.pass(400);
        tablet.touch(map, MotionEvent.ACTION_DOWN, 80, 60);
        tablet.touch(map, MotionEvent.ACTION_CANCEL, 80, 60);
        tablet.pass(600);
        assertEquals(Arrays.asList("Gare centrale"), saidSince(before));
        assertEquals(sounds, tablet.sounds.size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTouchedAreaFlashesGreenWithAnActionAndRedWithoutThenComesBack() throws Exception {
        load(TestDeri.deri(folder.getRoot(), "plan"));
        tapMap(0.2, 0.2);
        // ORing with 0xFF000000 forces full alpha, so only the colour is compared: green inside
        // "gare" after a tap that has an action.
        assertEquals(Color.rgb(85, 255, 85), shown().getPixel(100, 75) | 0xFF000000);
        tablet.longPress(map(), 280, 210);
        // A long press on the circle gives red, while "gare" is back to white. After 1250 ms the
        // circle is white again.
        assertEquals(Color.rgb(255, 85, 85), shown().getPixel(280, 210) | 0xFF000000);
        assertEquals(Color.WHITE, shown().getPixel(100, 75));
        tablet.pass(1250);
        assertEquals(Color.WHITE, shown().getPixel(280, 210));
    }

    /**
     * Returns the bitmap object the map shows now, so the identity checks tell whether a flash
     * replaced it or the original came back.
     */
    private Bitmap shown() {
        return ((BitmapDrawable) map().getDrawable()).getBitmap();
    }

    @Test
    public void layerTriggersAndTheLayerMenuSwitchLayers() throws Exception {
        load(TestDeri.deri(folder.getRoot(), "plan"));
        // The tap then long press on "gare" opens the layer menu, with "Noms" on and "Détails"
        // off. Turning "Détails" on turns "Noms" off, closes the menu and plays one sound.
        tablet.tapThenLongPress(map(), 80, 60);
        assertTrue(said().contains("Menu calques"));
        assertEquals("Noms (activé)", selected());
        swipeMenu(200);
        assertEquals("Détails (désactivé)", selected());
        int sounds = tablet.sounds.size();
        doubleTapMenu();
        tablet.pass(100);
        assertEquals("activé", lastSaid());
        assertEquals("Noms (désactivé)", menu().getLayerOption("layer_01").getText());
        assertEquals(0, menuWidth());
        assertEquals(sounds + 1, tablet.sounds.size());

        // With "Détails" on, "gare" speaks "Quai numéro 2". The swipe on the circle switches
        // "Noms" on, and "gare" then speaks "Gare centrale".
        int before = said().size();
        tapMap(0.2, 0.2);
        tablet.swipe(map(), 280, 210, 0, -150);
        tapMap(0.2, 0.2);
        assertEquals(Arrays.asList("Quai numéro 2", "Noms activé", "Gare centrale"), saidSince(before));

        // Turning "Noms" off from the properties menu leaves no layer on, so a tap on "gare" says
        // nothing.
        openMainMenu();
        choose("Propriétés du DERi", "Calques");
        assertEquals("Noms (activé)", selected());
        doubleTapMenu();
        assertEquals("désactivé", lastSaid());
        assertEquals("Noms (désactivé)", selected());
        tablet.key(KeyEvent.KEYCODE_BACK);
        assertEquals(0, menuWidth());
        before = said().size();
        tapMap(0.2, 0.2);
        assertEquals(new ArrayList<String>(), saidSince(before));
    }

    @Test
    public void anAppMenuTriggerOpensTheMainMenu() throws Exception {
        // The menu's title and its first entry are the last two speeches, and the menu opens at
        // full width.
        load(TestDeri.deri(folder.getRoot(), "plan"));
        openMainMenu();
        assertEquals(Arrays.asList("Menu principal", "Propriétés du déri"), said().subList(said().size() - 2, said().size()));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, menuWidth());
    }

    @Test
    public void theDescriptionIsShownAndReadSentenceBySentence() throws Exception {
        // Child 2 of the content is the second sentence. The expected list is the tap's reading,
        // the exit hint, then one sentence for each of the three swipes, in that order.
        load(TestDeri.deri(folder.getRoot(), "plan"));
        openMainMenu();
        choose("Propriétés du DERi", "Description");
        Activity description = tablet.front();
        assertTrue(description instanceof DescriptionActivity);
        ViewGroup content = description.findViewById(R.id.descriptionContentLinearLayout);
        assertEquals("Il a deux calques.", ((TextView) content.getChildAt(2)).getText().toString());

        View page = description.findViewById(R.id.descriptionScrollViewLayout);
        tablet.tap(page, 600, 300);
        tablet.pass(400);
        tablet.swipe(page, 600, 300, 0, 200);
        tablet.swipe(page, 600, 300, 0, 200);
        tablet.swipe(page, 600, 300, 0, -200);
        assertEquals(Arrays.asList("Un plan de test.", "Il a deux calques.", "Double-cliquez pour quitter",
                "Un plan de test.", "Il a deux calques.", "Il a deux calques."), tablet.said(description));
        tablet.doubleTap(page, 600, 300);
        assertEquals(reader, tablet.front());
        assertTrue(shadowOf(tablet.voices.get(description)).isShutdown());
    }

    @Test
    public void theFirstDisplayFitsTheMapAt200PointsPerInchAndConfigureActivityChangesIt() throws Exception {
        // Drawing the view makes the first fit. 216 mm over 1280 px is about 150.5 px an inch, and
        // 150.5 / 200 is about 301/400. The offsets match half the shrink of the 400 x 300 map:
        // (400 - 301) / 2 = 49.5 gives -49, and (300 - 225.75) / 2 = 37.1 gives -37.
        load(TestDeri.deri(folder.getRoot(), "plan"));
        map().draw(new Canvas(Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888)));
        assertEquals(301f / 400, prefs.getFloat("plan-test - scale", 0), 1e-6);
        assertEquals(-49, prefs.getInt("plan-test - x", 0));
        assertEquals(-37, prefs.getInt("plan-test - y", 0));
        assertEquals(301f / 400, map().getScaleX(), 1e-6);

        openMainMenu();
        choose("Propriétés du DERi", "Échelle et position");
        Activity configure = tablet.front();
        assertTrue(configure instanceof ConfigureActivity);
        assertEquals(-49, configure.findViewById(R.id.configureImageView).getTranslationX(), 0);
        // Two big horizontal steps move x from -49 to -29, 20 in all. One vertical minus moves y
        // from -37 to -38. The big plus and the minus on the scale add 0.009 in all.
        press(configure, R.id.configureButtonBigPlusHorizontal, R.id.configureButtonBigPlusHorizontal,
                R.id.configureButtonMinusVertical, R.id.configureButtonBigPlusScale, R.id.configureButtonMinusScale);
        View validate = configure.findViewById(R.id.configureButtonValidate);
        tablet.doubleTap(validate, 10, 10);
        assertEquals(reader, tablet.front());
        assertEquals(-29, prefs.getInt("plan-test - x", 0));
        assertEquals(-38, prefs.getInt("plan-test - y", 0));
        assertEquals(301f / 400 + 0.009f, prefs.getFloat("plan-test - scale", 0), 1e-5);
        assertEquals(-29, map().getTranslationX(), 0);
        assertEquals(0, menuWidth());

        // Back after a horizontal step cancels with a toast and keeps x at -29.
        openMainMenu();
        choose("Propriétés du DERi", "Échelle et position");
        press(tablet.front(), R.id.configureButtonPlusHorizontal);
        tablet.key(KeyEvent.KEYCODE_BACK);
        assertEquals("Configuration de la position et de l'échelle annulée !", ShadowToast.getTextOfLatestToast());
        assertEquals(-29, prefs.getInt("plan-test - x", 0));
    }

    /**
     * Taps each button once at (5, 5), in the order given.
     */
    private void press(Activity activity, int... buttons) {
        for (int id : buttons) {
            View button = activity.findViewById(id);
            tablet.tap(button, 5, 5);
        }
    }

    @Test
    public void anSvgMapIsShownAndItsShapesAnswerTouch() throws Exception {
        // Removing every Poi element leaves only the SVG shapes to answer touch. The SVG puts
        // "gare" at x 40 to 160 and y 30 to 120, and "lac" centred at (280, 210) with a radius of
        // 60.
        String behavior = TestDeri.BEHAVIOR.replaceAll("<Poi [^>]*/>", "").replace("map.png", "map.svg");
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"400\" height=\"300\">"
                + "<rect width=\"400\" height=\"300\" fill=\"white\"/>"
                + "<rect id=\"gare\" x=\"40\" y=\"30\" width=\"120\" height=\"90\" fill=\"blue\"/>"
                + "<circle id=\"lac\" cx=\"280\" cy=\"210\" r=\"60\" fill=\"cyan\"/></svg>";
        load(TestDeri.deri(folder.getRoot(), "svg", behavior, "map.svg", svg.getBytes("UTF-8")));
        assertEquals(400, map().getDrawable().getIntrinsicWidth());
        Bitmap shownMap = shown();
        int before = said().size();
        tapMap(0.2, 0.2);
        // A tap swaps in a flashed bitmap, and 1250 ms later the very same original bitmap object
        // is shown again.
        assertNotSame(shownMap, shown());
        tablet.pass(1250);
        assertSame(shownMap, shown());
        tablet.longPress(map(), 280, 210);
        tablet.longPress(map(), 80, 60);
        assertEquals(Arrays.asList("Gare centrale", "Détails activé"), saidSince(before));

        // The configuration screen also gets a drawable for the SVG map.
        tablet.swipe(map(), 280, 210, 0, -150);
        openMainMenu();
        choose("Propriétés du DERi", "Échelle et position");
        assertNotNull(((ImageView) tablet.front().findViewById(R.id.configureImageView)).getDrawable());
    }
}
