/*
 * Tests the reader's menu through ReaderTestBase's helpers. Each test starts on the top list with
 * "Charger un DERi" selected and already spoken. The tests cover moving the selection with swipes,
 * speaking it with a tap, running it with a double tap, and going back up the menu tree. They also
 * check settings saved to the shared preferences, the speech rate read from the engine, the music
 * volume, the calibration, about and side-menu screens, and quitting.
 */
package fr.rendatro.elipse.derireader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.rendatro.elipse.derireader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Jobs 3, 10 and 11: the reader's menu, its settings and quitting. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends ReaderTestBase {

    /**
     * From the first item, +200 goes to "Paramètres", -200 comes back, and a further -200 wraps
     * round to the last item, "Quitter Lecteur".
     */
    @Test
    public void swipesMoveTheSelectionAndSpeakItATapSpeaksItADoubleTapRunsIt() {
        assertEquals("Charger un déri", lastSaid());
        swipeMenu(200);
        assertEquals("Paramètres", lastSaid());
        swipeMenu(-200);
        swipeMenu(-200);
        assertEquals("Quitter Lecteur", lastSaid());
        int before = said().size();
        // Comparing only the speech made after the tap shows that a tap says the selected label
        // once and nothing more.
        tapMenu();
        assertEquals(Arrays.asList("Quitter Lecteur"), said().subList(before, said().size()));
        // A swipe of 300 across and 50 down leaves the selection on "Quitter Lecteur".
        tablet.swipe(menu(), 100, 300, 300, 50);
        assertEquals("Quitter Lecteur", selected());
        // Running "Quitter Lecteur" opens its sub-list, where "Confirmer" comes first and is
        // spoken.
        doubleTapMenu();
        assertEquals("Confirmer", selected());
        assertEquals("Confirmer", lastSaid());
    }

    @Test
    public void backFollowsTheMenuTree() {
        // Back on the top list keeps "Charger un DERi" selected and leaves the menu at full width.
        tablet.key(KeyEvent.KEYCODE_BACK);
        assertEquals("Charger un DERi", selected());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, menuWidth());
        // Back from inside "Son des menus" lands on "Menu latéral" in the settings list. A second
        // back reaches the top list.
        choose("Paramètres", "Son des menus");
        tablet.key(KeyEvent.KEYCODE_BACK);
        assertEquals("Menu latéral", selected());
        tablet.key(KeyEvent.KEYCODE_BACK);
        assertEquals("Charger un DERi", selected());
        // With a size already saved, "Activer" opens a sub-list starting at "Valider" instead of
        // the configuration screen, which opens in the side-menu test where no size is saved.
        prefs.edit().putInt("SideMenuMenuLayoutSize", 400).apply();
        choose("Paramètres", "Menu latéral", "Activer");
        assertEquals("Valider", selected());
        tablet.key(KeyEvent.KEYCODE_BACK);
        assertEquals("Désactiver", selected());
        tablet.key(KeyEvent.KEYCODE_BACK);
        assertEquals("Menu latéral", selected());
        // Moving one step up the rate list previews 150 %. Back drops the preview and returns to
        // 100 % without saving.
        choose("Vitesse de diction");
        swipeMenu(200);
        assertEquals(150, rate());
        tablet.key(KeyEvent.KEYCODE_BACK);
        assertEquals(100, rate());
        assertEquals("Menu latéral", selected());
    }

    /** The rate the menu's speech engine speaks at, in percent. */
    private int rate() {
        // The engine keeps its options in the private "mParams" bundle, and "rate" there is a
        // percentage, for example 150 for a saved 1.5.
        TextToSpeech engine = tablet.voices.get(reader);
        Bundle params = ReflectionHelpers.getField(engine, "mParams");
        return params.getInt("rate");
    }

    @Test
    public void volumeKeysChangeTheMusicStream() {
        // 7 + 1 + 1 - 1 = 8, so each volume key moves the music stream by one step.
        AudioManager audio = (AudioManager) reader.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        tablet.key(KeyEvent.KEYCODE_VOLUME_UP);
        tablet.key(KeyEvent.KEYCODE_VOLUME_UP);
        tablet.key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theSpeechRateIsPreviewedWhileScrollingAndStoredOnDoubleTap() {
        choose("Paramètres");
        // Going back from "Paramètres", the first entry, wraps to "Retour", the last. The list is
        // then shifted up until its bottom edge meets its parent's bottom, to within half a pixel.
        tablet.pass(100);
        swipeMenu(-200);
        assertEquals("Retour", selected());
        View list = menu();
        assertEquals(((View) list.getParent()).getHeight() - list.getHeight(), list.getTranslationY(), 0.5);
        choose("Vitesse de diction");
        // The list starts at "100 %" from the saved 1.0. Two steps preview 200 % while 1.0 stays
        // saved. One step back and a double tap save 1.5 and return to the settings list.
        assertEquals("100 %", selected());
        swipeMenu(200);
        swipeMenu(200);
        assertEquals(200, rate());
        assertEquals(1f, prefs.getFloat("TtsSpeechRate", 0), 0);
        swipeMenu(-200);
        doubleTapMenu();
        assertEquals(1.5f, prefs.getFloat("TtsSpeechRate", 0), 0);
        assertEquals(150, rate());
        assertEquals("Menu latéral", selected());
    }

    @Test
    public void menuSoundAndTapDelaysAreStored() {
        // Each chosen delay label is saved as whole milliseconds, for example "300 ms" as 300.
        choose("Paramètres", "Délai taps multiples", "300 ms");
        choose("Délai taps longs", "650 ms");
        assertEquals(300, prefs.getInt("DelayMultipleTap", 0));
        assertEquals(650, prefs.getInt("DelayLongTap", 0));
        // With menu sound off, a swipe adds no speech, but a tap still speaks the selection.
        choose("Son des menus", "Désactiver");
        assertFalse(prefs.getBoolean("SoundMenuActivated", true));
        int before = said().size();
        swipeMenu(200);
        assertEquals(before, said().size());
        tapMenu();
        assertEquals(selected(), lastSaid());
    }

    @Test
    public void calibrationCanBeRunAgainAndCancelled() {
        // Back on the calibration screen cancels it with a toast, and the width of 216 mm saved
        // before stays.
        choose("Paramètres", "Calibrage");
        Activity calibration = tablet.front();
        assertTrue(calibration instanceof CalibrationActivity);
        tablet.key(KeyEvent.KEYCODE_BACK);
        assertEquals(reader, tablet.front());
        assertEquals("Calibrage annulée !", ShadowToast.getTextOfLatestToast());
        assertEquals(216f, prefs.getFloat("SizeScreenWidthInMm", 0), 0);
    }

    @Test
    public void aboutIsReadWithTheDescriptionGestures() {
        // One tap reads the page's six items, starting with the logo. A swipe up adds the seventh,
        // the exit hint. A double tap goes back and shuts down the page's speech engine.
        choose("Paramètres", "A propos");
        Activity about = tablet.front();
        assertTrue(about instanceof InformationActivity);
        View page = about.findViewById(R.id.informationScrollViewLayout);
        tablet.tap(page, 600, 300);
        tablet.pass(400);
        assertEquals(6, tablet.said(about).size());
        assertEquals("Logo déri", tablet.said(about).get(0));
        tablet.swipe(page, 600, 300, 0, -200);
        assertEquals("Double-cliquez pour quitter", tablet.said(about).get(6));
        tablet.doubleTap(page, 600, 300);
        assertEquals(reader, tablet.front());
        assertEquals("Menu latéral", selected());
        assertTrue(shadowOf(tablet.voices.get(about)).isShutdown());
    }

    @Test
    public void theSideMenuIsDraggedWithinItsBoundsThenEnabledAndDisabled() {
        // The harness's widths are in pixels of the 1280 wide screen. The test asserts the map
        // part's width after each step: 1280 - 415 at first, 1280 - 178 after a tap near the right
        // edge, then 296 and 406 after the two drags. "147 mm" matches 874 of 1280 px across the
        // 216 mm width saved before.
        choose("Paramètres", "Menu latéral", "Activer");
        Activity side = tablet.front();
        assertTrue(side instanceof SideMenuConfigurationActivity);
        View deri = side.findViewById(R.id.sideMenuConfigurationTextViewDERiVisualisation);
        View menu = side.findViewById(R.id.sideMenuConfigurationTextViewMenuVisualisation);
        assertEquals(1280 - 415, deri.getLayoutParams().width);
        tablet.tap(deri, 1270, 100);
        tablet.pass(400);
        assertEquals(1280 - 178, deri.getLayoutParams().width);
        tablet.swipe(deri, 300, 100, -200, 0);
        tablet.pass(100);
        assertEquals(296, deri.getLayoutParams().width);
        tablet.swipe(menu, 10, 100, 200, 0);
        tablet.pass(100);
        assertEquals(406, deri.getLayoutParams().width);
        assertEquals("Partie menu : \n147 mm", ((TextView) menu).getText().toString());

        // Validating saves 1280 - 406 = 874 as the menu's size, and the reader's menu then takes
        // that width.
        tablet.doubleTap(side.findViewById(R.id.sideMenuConfigurationButtonValidate), 10, 10);
        assertEquals(reader, tablet.front());
        assertTrue(prefs.getBoolean("SideMenuActivated", false));
        assertEquals(874, prefs.getInt("SideMenuMenuLayoutSize", 0));
        assertEquals(874, menuWidth());

        // With the side menu on, "Activer" offers three entries. "Retour" then "Désactiver" turns
        // it off, and the menu goes back to full width.
        choose("Menu latéral", "Activer");
        assertEquals(Arrays.asList("Valider", "Reconfigurer la taille", "Retour"),
                Arrays.asList(selected(), nextSelected(), nextSelected()));
        choose("Retour", "Désactiver");
        assertFalse(prefs.getBoolean("SideMenuActivated", true));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, menuWidth());
    }

    /**
     * Java evaluates arguments from left to right, so calls inside one Arrays.asList list the
     * entries in menu order.
     */
    private String nextSelected() {
        swipeMenu(200);
        return selected();
    }

    @Test
    public void quitSaysGoodbyeOnConfirmAndCancelGoesBack() {
        // "Annuler" returns to the top list with "Charger un DERi" selected. "Confirmer" speaks
        // the goodbye.
        choose("Quitter Lecteur", "Annuler");
        assertEquals("Charger un DERi", selected());
        choose("Quitter Lecteur", "Confirmer");
        assertEquals("Au revoir", lastSaid());
        // onDone("ExitApp") now asks for the exit, which ends the process: the test stops here.
    }
}
