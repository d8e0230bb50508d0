/*
 * Gathers the project's fixed values into one holder that cannot be instantiated. Nested final
 * classes group preference key strings, activity request codes, colour ints, millimetre-based
 * geometry and gesture thresholds, displayed and spoken French text, and intent extra keys. Some
 * constants are built from others in this holder, so changing one also changes the values derived
 * from it. The model-to-dimension map at the end is filled once when the class loads and is
 * read-only afterwards.
 */
package fr.rendatro.elipse.derireader.utils;

import android.graphics.PointF;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class has no constructors and is just a list of Constants.
 * It regroups all the constants which were seen as essentials for this project.
 */
public final class ApplicationConstants {

    private ApplicationConstants(){
        // Throwing here, not just keeping the constructor private, makes even a reflective
        // instantiation fail.
        throw new AssertionError();
    }

    /**
     * Every stored setting is read and written under this one file name, so renaming it makes
     * previously saved values unreachable.
     */
    public static final String SHARED_PREFERENCES_NAME = "ApplicationPreferences";
    public static final String PATH_TO_TEMPORARY_DIRECTORY = "tmp";

    /**
     * Each code is distinct, so a returned result can be matched to the launch that started it; a
     * new code must not reuse 1 to 8.
     */
    public static final class RequestCode{
        public static final int MAIN_LAUNCH = 1;
        public static final int FILE_LOAD = 2;
        public static final int CALIBRATION_LAUNCH = 3;
        public static final int SIDE_MENU_CONFIGURE_LAUNCH = 4;
        public static final int CONFIGURE_POSITION_SCALE_LAUNCH = 5;
        public static final int INFORMATION_LAUNCH = 6;
        public static final int LOADING_LAUNCH = 7;
        public static final int DESCRIPTION_LAUNCH = 8;
    }

    /**
     * These strings are the persisted keys themselves, so editing one silently drops the value
     * already saved under the old spelling.
     */
    public static final class SharedPreferencesKey{
        public static final String SIDE_MENU_ACTIVATED = "SideMenuActivated";
        public static final String TTS_SPEECH_RATE = "TtsSpeechRate";
        public static final String DELAY_MULTIPLE_TAP = "DelayMultipleTap";
        public static final String DELAY_LONG_TAP = "DelayLongTap";
        public static final String SOUND_MENU_ACTIVATED = "SoundMenuActivated";
        public static final String SIDE_MENU_MENU_LAYOUT_SIZE = "SideMenuMenuLayoutSize";

        //Screen dimensions in millimetres.
        public static final String SIZE_SCREEN_WIDTH_MM = "SizeScreenWidthInMm";
        public static final String SIZE_SCREEN_HEIGHT_MM = "SizeScreenHeightInMm";
        //Screen dimensions in pixels.
        public static final String SIZE_SCREEN_WIDTH_PIXEL = "SizeScreenWidthInPixel";
        public static final String SIZE_SCREEN_HEIGHT_PIXEL = "SizeScreenHeightInPixel";
    }

    /**
     * Suffixes appended to a document key to store its position and scale.
     */
    public static final class SharedPreferencesConfigurationPositionScale{
        /**
         * The key for a document's setting is the document key followed by the suffix, e.g. a key
         * "plan" stores its scale under "plan - scale" and its x position under "plan - x".
         */
        public static final String SUFFIX_SCALE = " - scale";

        public static final String SUFFIX_POSX = " - x";
        public static final String SUFFIX_POSY = " - y";
    }

    public static final class ConfigurePositionScale{
        /**
         * The casts narrow double literals to float; the big step is ten times the fine step, 0.01
         * against 0.001.
         */
        public static final float SCALE_BIG_PITCH = (float) 0.01;
        public static final float SCALE_PITCH = (float) 0.001;

        //Pitch measured in pixels.
        public static final int POSITION_BIG_PITCH = 10;
        public static final int POSITION_PITCH = 1;
    }

    public static final class Color{
        /**
         * Inside ApplicationConstants the simple name Color resolves to this nested class, which
         * is why the platform class must be fully qualified here.
         */
        public static final int MAIN_COLOR = android.graphics.Color.parseColor("#A3EBE9");
        public static final int GRAY = android.graphics.Color.parseColor("#444444");
        /**
         * The eight-digit form is read as alpha first, so an alpha of 00 makes this colour fully
         * transparent.
         */
        public static final int TRANSPARENT = android.graphics.Color.parseColor("#00000000");

        /**
         * An alpha of 0xAA is 170 out of 255, roughly two-thirds opaque.
         */
        public static final int TRANSPARENT_RED = android.graphics.Color.parseColor("#AAFF0000");//alpha 0xAA
        public static final int TRANSPARENT_GREEN = android.graphics.Color.parseColor("#AA00FF00");//alpha 0xAA

        public static final int WHITE = android.graphics.Color.WHITE;
        public static final int RED = android.graphics.Color.RED;
        public static final int GREEN = android.graphics.Color.GREEN;
    }

    public static final class General {
        public static final float INCH_IN_MM = (float) 25.4;
        public static final float DENSITY_OF_IMG_FILE_PPP = (float) 200;//200 points per inch.
        /**
         * Worked out, 200 / 25.4 gives about 7.874 image pixels per millimetre, so a 10 mm feature
         * spans about 79 pixels in the image file.
         */
        public static final float DENSITY_OF_IMG_FILE_PIXEL_BY_MM = DENSITY_OF_IMG_FILE_PPP / INCH_IN_MM;
    }

    public static final class Calibration{
        public static final String MESSAGE_IMPOSSIBLE_CANCEL = "Lors du premier calibrage, il vous est impossible d'annuler l'opération car un calibrage est nécessaire au fonctionnement de l'application !";
        public static final String MESSAGE_EMPTY = "Si vous souhaitez valider, il vous faut rentrer les dimensions de l'écran !";
        public static final String MESSAGE_HEIGHT = "La hauteur doit être comprise entre 50 et 750 mm (l'application a été prévue pour des dispositifs avec des écrans étant compris dans ces dimensions) !";
        public static final String MESSAGE_WIDTH = "La largeur doit être comprise entre 100 et 1000 mm (l'application a été prévue pour des dispositifs avec des écrans étant compris dans ces dimensions) !";

        //In mm.
        public static final float MAXIMAL_HEIGHT = 1000;
        public static final float MAXIMAL_WIDTH = 1000;
        public static final float MINIMAL_HEIGHT = 30;
        public static final float MINIMAL_WIDTH = 30;
    }

    public static final class SideMenu{
        /**
         * The menu and board minimums together need at least 80 mm of screen width; the initial
         * width of 70 mm is above the menu minimum.
         */
        public static final float MINIMAL_MENU_WIDTH_MM = 30;

        public static final float MINIMAL_BOARD_WIDTH_MM = 50;

        public static final float INITIAL_WIDTH_MM = 70;
    }

    public static final class MenuType{
        public static final int MAIN_MENU = 1;
        public static final int PARAMETER_MENU = 2;
        public static final int SIDE_MENU_CHOICE_ACTIVATION = 3;
        public static final int SIDE_MENU_STEP_VALIDATION = 4;
        public static final int TTS_SPEECH_RATE_MENU = 5;
        public static final int LAYER_MENU = 6;
        public static final int SOUND_ACTIVATION = 7;
        public static final int MULTIPLE_TAP_CONFIGURATION = 8;
        public static final int LONG_TAP_CONFIGURATION = 9;
        public static final int DOCUMENT_PROPERTIES = 10;
        public static final int QUIT_VALIDATION = 11;
    }

    public static final class EventConstants{
        //In mm.
        public static final float DISTANCE_FOR_SWIPE_MM = 12;
        public static final float DISTANCE_MAX_TAP_MM = 4;

        /**
         * Declared as a long while the two initial delays below are ints.
         */
        public static final long DELAY_TAP = 150;

        public static final int INITIAL_DELAY_LONG_TAP = 500;

        public static final int INITIAL_DELAY_MULTIPLE_TAP = 200;
    }

    public static final class TTSUtteranceID{
        //To initiate a desired behavior.
        public static final String UTTERANCE_ID_END = "utteranceEnd";
        public static final String EXIT_AFTER_SPEECH = "ExitApp";
        public static final String UTTERANCE_ID_NEXT = "utteranceNext";
        public static final String UTTERANCE_ID_NEXT_ITERATION = "utteranceNextIteration";
        public static final String CLOSE_MENU_AFTER_SPEECH = "CloseMenuSound";
    }

    public static final class MenuOptionConstants {
        public static final int PADDING_LEFT = 60;
        public static final int PADDING_TOP = 60;
        public static final int PADDING_RIGHT = 0;
        public static final int PADDING_BOTTOM = 60;

        public static final int TEXT_SIZE = 40;
        public static final float SIDE_MENU_SIZE_ONLY_ICON_MM = 50;

        /**
         * Color here is the nested holder above, not the platform class, so these take the
         * project's own colour values.
         */
        public static final int COLOR_BORDER_INACTIVE = Color.MAIN_COLOR;
        public static final int COLOR_BACKGROUND_INACTIVE = Color.GRAY;

        public static final int COLOR_BORDER_ACTIVE = Color.MAIN_COLOR;
        /**
         * Border and background share MAIN_COLOR when active, so the border is not visually
         * distinct from the fill in that state.
         */
        public static final int COLOR_BACKGROUND_ACTIVE = Color.MAIN_COLOR;

        public static final int BORDER_THICKNESS = 5;

        public static final int BACKGROUND_CORNER_RADIUS = 30;

        /**
         * The leading space and parentheses let these be appended directly to an option label; the
         * speech variants below carry neither.
         */
        public static final String SUBSTRING_ACTIVATED = " (activé)";
        public static final String SUBSTRING_UNACTIVATED = " (désactivé)";

        public static final String SUBSTRING_TTS_ACTIVATED = "activé";
        public static final String SUBSTRING_TTS_UNACTIVATED = "désactivé";

        public static final int SPACE_BETWEEN_OPTIONS = 15; // In pixel.
    }

    public static final class DERiLaunchImageViewConstant {
        public static final int STROKE_WIDTH = 10;

        /**
         * Display duration in milliseconds, 1250 being one and a quarter seconds.
         */
        public static final int DISPLAY_TIME_MS = 1250;
    }

    public static final class IntentExtrasID{
        /**
         * Sender and receiver must use the same key string; a mismatch makes the extra read back
         * as absent rather than fail.
         */
        public static final String FILE = "File";
        public static final String TYPE = "Type";
        public static final String POS_X = "PosX";
        public static final String POS_Y = "PosY";
        public static final String SCALE = "Scale";
        public static final String DESCRIPTION_CONTENT = "DescriptionContent";
        public static final String ID = "Identifiant";
    }

    public static final class TypeOfFile{
        /**
         * File types are identified by these plain strings, so comparisons are case-sensitive
         * against exactly "SVG" and "PNG".
         */
        public static final String SVG = "SVG";
        public static final String PNG = "PNG";
    }

    public static final class InformationTextTTS{
        public static final String LOGO_CPV = "Logo cherchons pour voir";
        public static final String LOGO_DERI = "Logo déri";
        public static final String INFO_VERSION = "Version de l'application : 1 point 0 point 1";
        public static final String INFO_CPV = "Le laboratoire Cherchons Pour Voir est un laboratoire commun entre l'Institut de Recherche en Informatique de Toulouse et le Centre d'Education Spécialisée pour Déficients Visuels Institut des Jeunes Aveugles. Il est spécialisé dans la recherche de solutions innovantes pour l'aide aux personnes déficientes visuelles.";
        public static final String INFO_APP = "Cette application permet de lire des déri : Documents en Relief Interactifs.";
        public static final String INFO_QUIT = "Double-cliquez pour quitter";
    }

    public static final class DescriptionConstants{
        public static final String TEXT_TITLE = "Description :";
        /**
         * Built by concatenating compile-time constants, so it is itself a constant holding the
         * quit instruction in parentheses, while TTS_QUIT keeps the bare text for speech.
         */
        public static final String TEXT_QUIT = "(" + InformationTextTTS.INFO_QUIT + ")";
        public static final String TTS_QUIT = InformationTextTTS.INFO_QUIT;
    }

    //Known screen dimensions in mm, keyed by device model.
    public static final Map<String, PointF> predefinedTabletDimension;
    static{
        // Filled through a temporary map so the public field is only ever seen in its read-only
        // wrapped form.
        HashMap<String, PointF> tmp = new HashMap<>();
        // Each point holds the larger side in x and the smaller in y, e.g. 226 by 141 mm for this
        // model.
        tmp.put("SM-T590", new PointF(226, 141));
        tmp.put("SM-T580", new PointF(216, 136));
        tmp.put("SM-T510", new PointF(216.5f, 135.5f));
        tmp.put("BAH2-W19", new PointF(217, 135.5f));
        
        // The wrapper rejects any later put or remove; a lookup for a model not listed returns
        // null.
        predefinedTabletDimension = Collections.unmodifiableMap(tmp);
    }
}
