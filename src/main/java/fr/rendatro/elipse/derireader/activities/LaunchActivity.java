package fr.rendatro.elipse.derireader.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import fr.rendatro.elipse.cpv.deri.application.IODCore;
import fr.rendatro.elipse.cpv.deri.application.block.Layer;
import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriEvent;
import fr.rendatro.elipse.cpv.deri.application.utils.Gesture;
import fr.rendatro.elipse.cpv.deri.application.utils.ImageType;
import fr.rendatro.elipse.cpv.deri.application.utils.Resource;
import fr.rendatro.elipse.cpv.deri.output.OutputListener;
import fr.rendatro.elipse.derireader.R;
import fr.rendatro.elipse.derireader.components.DERiLaunchImageView;
import fr.rendatro.elipse.derireader.components.LayerMenuOption;
import fr.rendatro.elipse.derireader.components.MenuScrollViewManager;
import fr.rendatro.elipse.derireader.components.StandardMenuOption;
import fr.rendatro.elipse.derireader.controls.ObservableIODReader;
import fr.rendatro.elipse.derireader.eventshandler.BoardMultiTouchEventListener;
import fr.rendatro.elipse.derireader.eventshandler.NavigationControlListener;
import fr.rendatro.elipse.derireader.utils.ApplicationConstants;
import fr.rendatro.elipse.derireader.utils.ApplicationFunctionalities;
import fr.rendatro.elipse.tangiblebox.utils.POI;
import fr.rendatro.elipse.tangiblebox.utils.ShapeOfPOI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Main activity of the application.
 */
public class LaunchActivity extends AppCompatActivity implements OutputListener {

    /** Layout containing the DERi view. */
    private LinearLayout launchDERiLayout;

    /** Layout of the menu. */
    private LinearLayout launchMenuLayout;

    /** View for the DERi. */
    private DERiLaunchImageView launchDERiImageView;

    /** View displayed when no DERi is launched.*/
    private TextView launchDERiNotLaunchedTextView;

    /** View of the menu. */
    private MenuScrollViewManager menuScrollView;

    /** The type of the menu (main menu, settings...). */
    private int menuType;

    /** Manager of the shared preferences. */
    private SharedPreferences sharedPreferences;

    /** The current resources used. */
    private Resources resources;

    /** The current theme used. */
    private Resources.Theme theme;

    /** Indicates whether a DERi is opened.*/
    private boolean deriLaunched;

    /** Indicates whether the side menu is enabled.*/
    private boolean sideMenuActivated;

    /** Indicates whether the menu is with sound.*/
    private boolean soundMenuActivated;

    /** Path of the DERi opened (empty if no DERI is opened). */
    private String pathLaunched;

    /** ID of the DERi opened (empty if no DERI is opened). */
    private String idLaunched;

    /** Type of the DERi opened (empty if no DERI is opened). */
    private String typeLaunched;

    /** Application Observer. */
    private ObservableIODReader applicationObserver;

    /** Listener used with the menu layout. */
    private NavigationControlListener listenerMenu;

    /** Object of listener used with the DER image. */
    private BoardMultiTouchEventListener listenerImageView;

    /** Media player used to read some sound. */
    private MediaPlayer mediaPlayer;

    /** Audio manager used to control sound. */
    private AudioManager audioManager;

    /** Text-To-Speech engine for the menu. */
    private TextToSpeech ttsEngine;

    /** Indicates whether the request to show the layer menu is from menu.*/
    private boolean layerMenuCalledFromMenu;

    /** Indicates whether the request to show description is from menu.*/
    private boolean descriptionCalledFromMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationFunctionalities.activityConfigureFullScreen(this);
        ApplicationFunctionalities.loadViewToActivity(this, R.layout.launch_layout);

        // Used for managing sound
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // SAX driver used for XML parsing
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

        // Common values used in application
        sharedPreferences = this.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        resources = this.getResources();
        theme = this.getTheme();
        // The side menu is off and menu sound is on unless stored otherwise.
        sideMenuActivated = sharedPreferences.getBoolean(ApplicationConstants.SharedPreferencesKey.SIDE_MENU_ACTIVATED, false);
        
        // Default values
        deriLaunched = false;
        soundMenuActivated = sharedPreferences.getBoolean(ApplicationConstants.SharedPreferencesKey.SOUND_MENU_ACTIVATED, true);
        pathLaunched = "";
        idLaunched = "";
        typeLaunched = "";
        // The activity starts on the main menu.
        menuType = ApplicationConstants.MenuType.MAIN_MENU;

        // Initialisation of the view components
        launchDERiLayout = findViewById(R.id.launchDERiLayout);
        launchMenuLayout = findViewById(R.id.launchMenuLayout);

        launchDERiImageView = new DERiLaunchImageView(this);
        launchDERiLayout.addView(launchDERiImageView);

        launchDERiNotLaunchedTextView = findViewById(R.id.launchDERiNotLaunchedTextView);

        // Looks up the same layout id as the field assigned above. The scroll view added to it
        // below is therefore the one whose width activateMenu and deactivateMenu change.
        LinearLayout launchMenuLayout = findViewById(R.id.launchMenuLayout);

        menuScrollView = new MenuScrollViewManager(this);

        // Creation of the text-to-speech engine
        ttsEngine = new TextToSpeech(this.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The language can be set only once the engine is bound.
                if (status == TextToSpeech.SUCCESS)
                    ttsEngine.setLanguage(Locale.FRANCE);
            }
        });

        // Get the previous speech rate
        ttsEngine.setSpeechRate(sharedPreferences.getFloat(ApplicationConstants.SharedPreferencesKey.TTS_SPEECH_RATE, 1f));

        // Callback used to interact with the text-to-speech engine.
        UtteranceProgressListener ttsUtteranceListener = new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                switch (utteranceId) {
                    // This id must match the one passed to speak() by the layer options in
                    // displayLayerMenu. The menu closes only after that spoken state has finished.
                    case ApplicationConstants.TTSUtteranceID.CLOSE_MENU_AFTER_SPEECH:
                        // Used to close the menu after saying its name
                        Handler handlerClose = new Handler(Looper.getMainLooper());
                        handlerClose.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                deactivateMenu();
                            }
                        }, 1);
                        break;
                    // This id must match the "Confirmer" option of the quit menu. The application
                    // exits only after "Au revoir" has been spoken in full. onError is empty, so a
                    // failed utterance does not lead to exit().
                    case ApplicationConstants.TTSUtteranceID.EXIT_AFTER_SPEECH:
                        // Used to exit the application after saying a message
                        Handler handlerExit = new Handler(Looper.getMainLooper());
                        handlerExit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                exit();
                            }
                        }, 1);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(String utteranceId) {
            }
        };
        ttsEngine.setOnUtteranceProgressListener(ttsUtteranceListener);

        // Creation of the media player used to play sound.
        mediaPlayer = null;

        // Creation of the application controller
        applicationObserver = new ObservableIODReader();
        IODCore iodCore = new IODCore();
        iodCore.addOutputListener(this);
        applicationObserver.addObserver(iodCore);

        layerMenuCalledFromMenu = false;
        descriptionCalledFromMenu =false;

        // Configuration of the view
        configureIODLayout();
        launchMenuLayout.addView(menuScrollView);
        configureMenuLayout();

        // Creation of the listener used on the menu layout
        listenerMenu = new NavigationControlListener(LaunchActivity.this) {
            @Override
            public void swipeTop() {
                menuScrollView.previousOption();
                if (soundMenuActivated) {
                    stopAudio();

                    // Used on settings with speech rate to control text-to-speech engine
                    if (menuType == ApplicationConstants.MenuType.TTS_SPEECH_RATE_MENU) {
                        // Scrolling through the speech-rate menu previews each rate on the engine
                        // without storing it. Landing on "Retour" puts back the stored rate, so
                        // the preview does not outlive the menu.
                        if (menuScrollView.getSelectedOption().getText().equals("Retour")) {
                            ttsEngine.setSpeechRate(sharedPreferences.getFloat(ApplicationConstants.SharedPreferencesKey.TTS_SPEECH_RATE, 1f));
                        } else {
                            // Update the speech rate from the selection
                            float speechRateSelected = Float.parseFloat(menuScrollView.getSelectedOption().getText().replaceAll("[^\\d.]", "")) / 100f;
                            ttsEngine.setSpeechRate(speechRateSelected);
                        }
                    }

                    // Use the text-to-speech engine call
                    ttsEngine.speak(menuScrollView.getTextToSay(), TextToSpeech.QUEUE_FLUSH, null, null);
                }
            }

            @Override
            public void swipeBottom() {
                menuScrollView.nextOption();
                if (soundMenuActivated) {
                    stopAudio();

                    // Used on settings with speech rate to control the text-to-speech engine
                    if (menuType == ApplicationConstants.MenuType.TTS_SPEECH_RATE_MENU) {
                        if (menuScrollView.getSelectedOption().getText().equals("Retour")) {
                            ttsEngine.setSpeechRate(sharedPreferences.getFloat(ApplicationConstants.SharedPreferencesKey.TTS_SPEECH_RATE, 1f));
                        } else {
                            // Update the speech rate from the selection
                            float speechRateSelected = Float.parseFloat(menuScrollView.getSelectedOption().getText().replaceAll("[^\\d.]", "")) / 100f;
                            ttsEngine.setSpeechRate(speechRateSelected);
                        }
                    }

                    // Use the text-to-speech engine call
                    ttsEngine.speak(menuScrollView.getTextToSay(), TextToSpeech.QUEUE_FLUSH, null, null);
                }
            }

            @Override
            public void singleTap() {
                stopAudio();

                // Used on settings with speech rate to control the text-to-speech engine
                if (menuType == ApplicationConstants.MenuType.TTS_SPEECH_RATE_MENU) {
                    if (menuScrollView.getSelectedOption().getText().equals("Retour")) {
                        ttsEngine.setSpeechRate(sharedPreferences.getFloat(ApplicationConstants.SharedPreferencesKey.TTS_SPEECH_RATE, 1f));
                    } else {
                        // Update the speech rate from the selection
                        float speechRateSelected = Float.parseFloat(menuScrollView.getSelectedOption().getText().replaceAll("[^\\d.]", "")) / 100f;
                        ttsEngine.setSpeechRate(speechRateSelected);
                    }
                }

                // Use the text-to-speech engine call
                ttsEngine.speak(menuScrollView.getTextToSay(), TextToSpeech.QUEUE_FLUSH, null, null);
            }

            @Override
            public void doubleTap() {
                // A double tap runs the selected option. This is the only way to trigger an option
                // from touch.
                menuScrollView.selectedOptionActionPerform();
            }
        };
        menuScrollView.setOnTouchListener(listenerMenu);

        // A stored side-menu configuration is applied at start.
        configureViewForSideMenu();

        // Creation of the listener to the DERi view
        listenerImageView = new BoardMultiTouchEventListener(LaunchActivity.this) {
            // Each gesture becomes a map with the event type, an optional direction and the
            // normalized position, and is sent to IODCore through the observer.
            @Override
            public void swipeRight(Point src) {
                // Coordinates are sent as fractions of the view size. A touch at x = 540 on a
                // 1080-pixel-wide view gives 0.5. Each gesture below uses the same conversion. A
                // view of zero width or height yields an infinite or NaN double, not an exception.
                double x = (double) src.x / launchDERiImageView.getWidth();
                double y = (double) src.y / launchDERiImageView.getHeight();

                HashMap<Attribute,Object> event = new HashMap<>();
                event.put(Attribute.EVENT_TYPE, DeriEvent.SWIPE);
                event.put(Attribute.GESTURE, Gesture.RIGHT);
                event.put(Attribute.X, x);
                event.put(Attribute.Y, y);

                applicationObserver.send(event);
            }

            @Override
            public void swipeLeft(Point src) {
                double x = (double) src.x / launchDERiImageView.getWidth();
                double y = (double) src.y / launchDERiImageView.getHeight();

                HashMap<Attribute,Object> event = new HashMap<>();
                event.put(Attribute.EVENT_TYPE, DeriEvent.SWIPE);
                event.put(Attribute.GESTURE, Gesture.LEFT);
                event.put(Attribute.X, x);
                event.put(Attribute.Y, y);

                applicationObserver.send(event);
            }

            @Override
            public void swipeTop(Point src) {
                double x = (double) src.x / launchDERiImageView.getWidth();
                double y = (double) src.y / launchDERiImageView.getHeight();

                HashMap<Attribute,Object> event = new HashMap<>();
                event.put(Attribute.EVENT_TYPE, DeriEvent.SWIPE);
                event.put(Attribute.GESTURE, Gesture.UP);
                event.put(Attribute.X, x);
                event.put(Attribute.Y, y);

                applicationObserver.send(event);
            }

            @Override
            public void swipeBottom(Point src) {
                double x = (double) src.x / launchDERiImageView.getWidth();
                double y = (double) src.y / launchDERiImageView.getHeight();

                HashMap<Attribute,Object> event = new HashMap<>();
                event.put(Attribute.EVENT_TYPE, DeriEvent.SWIPE);
                event.put(Attribute.GESTURE, Gesture.DOWN);
                event.put(Attribute.X, x);
                event.put(Attribute.Y, y);

                applicationObserver.send(event);
            }

            @Override
            public void singleTap(Point src) {
                double x = (double) src.x / launchDERiImageView.getWidth();
                double y = (double) src.y / launchDERiImageView.getHeight();

                HashMap<Attribute,Object> event = new HashMap<>();
                event.put(Attribute.EVENT_TYPE, DeriEvent.TAP);
                event.put(Attribute.X, x);
                event.put(Attribute.Y, y);

                applicationObserver.send(event);
            }

            @Override
            public void doubleTap(Point src) {
                double x = (double) src.x / launchDERiImageView.getWidth();
                double y = (double) src.y / launchDERiImageView.getHeight();

                HashMap<Attribute,Object> event = new HashMap<>();
                event.put(Attribute.EVENT_TYPE, DeriEvent.DOUBLE_TAP);
                event.put(Attribute.X, x);
                event.put(Attribute.Y, y);

                applicationObserver.send(event);
            }

            @Override
            public void press(Point src) {
                double x = (double) src.x / launchDERiImageView.getWidth();
                double y = (double) src.y / launchDERiImageView.getHeight();

                HashMap<Attribute,Object> event = new HashMap<>();
                event.put(Attribute.EVENT_TYPE, DeriEvent.LONG_TAP);
                event.put(Attribute.X, x);
                event.put(Attribute.Y, y);

                applicationObserver.send(event);
            }

            @Override
            public void tapAndPress(Point src) {
                double x = (double) src.x / launchDERiImageView.getWidth();
                double y = (double) src.y / launchDERiImageView.getHeight();

                HashMap<Attribute,Object> event = new HashMap<>();
                event.put(Attribute.EVENT_TYPE, DeriEvent.TAP_LONG_TAP);
                event.put(Attribute.X, x);
                event.put(Attribute.Y, y);

                applicationObserver.send(event);
            }
        };

        // Speaks the selected option 1.5 s after creation. stopAudio drops whatever
        // configureMenuLayout queued during onCreate, so only this announcement plays.
        Handler handlerInit = new Handler(Looper.getMainLooper());
        handlerInit.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopAudio();
                if (soundMenuActivated) {
                    ttsEngine.speak(menuScrollView.getTextToSay(), TextToSpeech.QUEUE_FLUSH, null, null);
                }
            }
        }, 1500);
    }

    /**
     * Used on the back button.
     */
    @Override
    protected void onDestroy() {
        // The speech engine's service is released with the screen.
        ttsEngine.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back follows the menu tree one level up. The main menu closes only when a DERi is open.
        // Other types do nothing.
        switch (menuType) {
            // Main menu
            case ApplicationConstants.MenuType.MAIN_MENU:
                if (deriLaunched) {
                    deactivateMenu();
                }
                break;

            // Settings, DERi properties and quit menus
            case ApplicationConstants.MenuType.PARAMETER_MENU:
            case ApplicationConstants.MenuType.DOCUMENT_PROPERTIES:
            case ApplicationConstants.MenuType.QUIT_VALIDATION:
                menuType = ApplicationConstants.MenuType.MAIN_MENU;
                configureMenuLayout();
                break;

            // Sub-menus of the settings
            case ApplicationConstants.MenuType.SIDE_MENU_CHOICE_ACTIVATION:
            case ApplicationConstants.MenuType.SOUND_ACTIVATION:
            case ApplicationConstants.MenuType.MULTIPLE_TAP_CONFIGURATION:
            case ApplicationConstants.MenuType.LONG_TAP_CONFIGURATION:
                menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                configureMenuLayout();
                break;

            // Side menu configuration menu
            case ApplicationConstants.MenuType.SIDE_MENU_STEP_VALIDATION:
                menuType = ApplicationConstants.MenuType.SIDE_MENU_CHOICE_ACTIVATION;
                configureMenuLayout();
                break;

            // Speed menu
            case ApplicationConstants.MenuType.TTS_SPEECH_RATE_MENU:
                // Back from the rate menu drops any previewed rate and restores the stored one.
                ttsEngine.setSpeechRate(sharedPreferences.getFloat(ApplicationConstants.SharedPreferencesKey.TTS_SPEECH_RATE, 1f));
                menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                configureMenuLayout();
                break;

            // Layer menu
            case ApplicationConstants.MenuType.LAYER_MENU:
                // Leaving the layer menu by back needs an open DERi and no side menu. The
                // properties menu becomes the current type, and the menu is then hidden. Its
                // spoken text is cut by the closing sound.
                if (!sideMenuActivated && deriLaunched) {
                    menuType = ApplicationConstants.MenuType.DOCUMENT_PROPERTIES;
                    configureMenuLayout();
                    deactivateMenu();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Custom behavior of buttons.
     * @param keyCode The value in event.getKeyCode().
     * @param event Description of the key event.
     * @return True if the listener has consumed the event, false otherwise.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys drive STREAM_MUSIC, which speech and the MediaPlayer use here.
                // Returning true keeps the system from also changing another stream.
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Method which add the listener to the DER image view.
     */
    private void addListenerToImageView() {
        launchDERiImageView.setOnTouchListener(listenerImageView);
    }

    /**
     * Configure the visibility of the DERi image or text.
     */
    private void configureIODLayout() {
        // Hide all view
        launchDERiImageView.setVisibility(View.GONE);
        // Both views are hidden first, so exactly one of them ends up visible.
        launchDERiNotLaunchedTextView.setVisibility(View.GONE);

        // Configure the visibility depending if a DERi is launched
        if (deriLaunched) {
            launchDERiImageView.setVisibility(View.VISIBLE);
        } else {
            launchDERiNotLaunchedTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Configure the current menu to be displayed from the menu type. This method add all options
     * needed depending the type.
     * Generic : MenuOption(String title (String to say),
     * Drawable image (unselected version), Drawable imageSelected (selected version), String text to say (if different))
     */
    private void configureMenuLayout() {
        // Remove all previous components from the view
        if (menuType != ApplicationConstants.MenuType.LAYER_MENU) {
            // Layer options are added by displayLayerMenu before it calls this method with LAYER_MENU.
            // Clearing the list for that type would leave only an empty menu.
            menuScrollView.removeAll();
        }

        // Add all options depending the type
        switch (menuType) {
            // Any other value finishes the activity.
            case ApplicationConstants.MenuType.MAIN_MENU:
                // Dynamic menu option depending if a DERi is launched or not
                if (deriLaunched) {
                    // Option for DERi properties
                    menuScrollView.addMenuOption(new StandardMenuOption(this, "Propriétés du DERi", resources.getDrawable(R.drawable.menu_ic_document_unselected, theme), resources.getDrawable(R.drawable.menu_ic_document_selected, theme), "Propriétés du déri") {
                        @Override
                        public void actionPerform() {
                            // Configure the menu for properties
                            menuType = ApplicationConstants.MenuType.DOCUMENT_PROPERTIES;
                            configureMenuLayout();
                        }
                    });
                }

                // Option for load a DERi
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Charger un DERi", resources.getDrawable(R.drawable.menu_ic_load_unselected, theme), resources.getDrawable(R.drawable.menu_ic_load_selected, theme), "Charger un déri") {
                    @Override
                    public void actionPerform() {
                        // Start a file picker
                        Intent intent = new Intent().setType("*/*").setAction(Intent.ACTION_OPEN_DOCUMENT);
                        // The chosen document comes back in onActivityResult. Any MIME type is
                        // accepted here.
                        startActivityForResult(Intent.createChooser(intent, "Sélectionnez un fichier"), ApplicationConstants.RequestCode.FILE_LOAD);
                    }
                });

                // Option for settings
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Paramètres", resources.getDrawable(R.drawable.menu_ic_parameters_unselected, theme), resources.getDrawable(R.drawable.menu_ic_parameters_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                });

                // Option for quit the reader
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Quitter Lecteur", resources.getDrawable(R.drawable.menu_ic_quit_unselected, theme), resources.getDrawable(R.drawable.menu_ic_quit_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        menuType = ApplicationConstants.MenuType.QUIT_VALIDATION;
                        configureMenuLayout();
                    }
                });


                // Add an option for return if a DERi is launched and if the side menu option is not enabled
                if (deriLaunched && !sideMenuActivated) {
                    menuScrollView.addMenuOption(new StandardMenuOption(this, "Retour", resources.getDrawable(R.drawable.menu_ic_return_unselected, theme), resources.getDrawable(R.drawable.menu_ic_return_selected, theme)) {
                        @Override
                        public void actionPerform() {
                            deactivateMenu();
                        }
                    });
                }
                break;

            case ApplicationConstants.MenuType.PARAMETER_MENU:
                // Option for enable the side menu
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Menu latéral", resources.getDrawable(R.drawable.menu_ic_side_menu_unselected, theme), resources.getDrawable(R.drawable.menu_ic_side_menu_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        menuType = ApplicationConstants.MenuType.SIDE_MENU_CHOICE_ACTIVATION;
                        configureMenuLayout();
                    }
                });

                // Option for configure the speech rate
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Vitesse de diction", resources.getDrawable(R.drawable.menu_ic_speech_rate_unselected, theme), resources.getDrawable(R.drawable.menu_ic_speech_rate_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        menuType = ApplicationConstants.MenuType.TTS_SPEECH_RATE_MENU;
                        configureMenuLayout();
                    }
                });

                // Option for configure the menu sound
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Son des menus", resources.getDrawable(R.drawable.menu_ic_menu_sound_unselected, theme), resources.getDrawable(R.drawable.menu_ic_menu_sound_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        menuType = ApplicationConstants.MenuType.SOUND_ACTIVATION;
                        configureMenuLayout();
                    }
                });

                // Option for configure the delay for the double tap
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Délai taps multiples", resources.getDrawable(R.drawable.menu_ic_delay_multiple_tap_unselected, theme), resources.getDrawable(R.drawable.menu_ic_delay_multiple_tap_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        menuType = ApplicationConstants.MenuType.MULTIPLE_TAP_CONFIGURATION;
                        configureMenuLayout();
                    }
                });

                // Option for configure the delay for the long tap
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Délai taps longs", resources.getDrawable(R.drawable.menu_ic_delay_long_tap_unselected, theme), resources.getDrawable(R.drawable.menu_ic_delay_long_tap_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        menuType = ApplicationConstants.MenuType.LONG_TAP_CONFIGURATION;
                        configureMenuLayout();
                    }
                });

                // Option for calibrate the screen
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Calibrage", resources.getDrawable(R.drawable.menu_ic_calibration_unselected, theme), resources.getDrawable(R.drawable.menu_ic_calibration_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        Intent i = new Intent(LaunchActivity.this, CalibrationActivity.class);
                        startActivityForResult(i, ApplicationConstants.RequestCode.CALIBRATION_LAUNCH);
                    }
                });

                // Option for about the reader
                menuScrollView.addMenuOption(new StandardMenuOption(this, "A propos", resources.getDrawable(R.drawable.menu_ic_information_unselected, theme), resources.getDrawable(R.drawable.menu_ic_information_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        Intent i = new Intent(LaunchActivity.this, InformationActivity.class);
                        startActivityForResult(i, ApplicationConstants.RequestCode.INFORMATION_LAUNCH);
                    }
                });


                // Option for return
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Retour", resources.getDrawable(R.drawable.menu_ic_return_unselected, theme), resources.getDrawable(R.drawable.menu_ic_return_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        menuType = ApplicationConstants.MenuType.MAIN_MENU;
                        configureMenuLayout();
                    }
                });
                break;

            case ApplicationConstants.MenuType.SIDE_MENU_CHOICE_ACTIVATION:
                // Option for activate the side menu : redirect on the side menu configuration
                StandardMenuOption optionEnableSideMenu = new StandardMenuOption(this, "Activer", resources.getDrawable(R.drawable.menu_ic_enable_unselected, theme), resources.getDrawable(R.drawable.menu_ic_enable_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        // If the configuration has already been performed, display a menu for reconfigure. Otherwise, redirect to the configuration menu
                        if (sharedPreferences.contains(ApplicationConstants.SharedPreferencesKey.SIDE_MENU_MENU_LAYOUT_SIZE)) {
                            menuType = ApplicationConstants.MenuType.SIDE_MENU_STEP_VALIDATION;
                            configureMenuLayout();
                        } else {
                            Intent i = new Intent(LaunchActivity.this, SideMenuConfigurationActivity.class);
                            startActivityForResult(i, ApplicationConstants.RequestCode.SIDE_MENU_CONFIGURE_LAUNCH);
                        }
                    }
                };
                menuScrollView.addMenuOption(optionEnableSideMenu);

                // Option for disable the side menu
                StandardMenuOption optionDisableSideMenu = new StandardMenuOption(this, "Désactiver", resources.getDrawable(R.drawable.menu_ic_disable_unselected, theme), resources.getDrawable(R.drawable.menu_ic_disable_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        // Update shared preferences
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(ApplicationConstants.SharedPreferencesKey.SIDE_MENU_ACTIVATED, false);
                        editor.apply();
                        sideMenuActivated = false;

                        // Activate the single space menu
                        activateMenu();

                        // Return to the settings menu
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                };
                menuScrollView.addMenuOption(optionDisableSideMenu);

                // Set the selected option depending the side status
                if (!sideMenuActivated) {
                    menuScrollView.setSelectedOption(optionDisableSideMenu);
                }
                break;

            case ApplicationConstants.MenuType.SIDE_MENU_STEP_VALIDATION:
                // Option for validate the current size
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Valider", resources.getDrawable(R.drawable.menu_ic_enable_unselected, theme), resources.getDrawable(R.drawable.menu_ic_enable_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        // Update shared preferences
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(ApplicationConstants.SharedPreferencesKey.SIDE_MENU_ACTIVATED, true);
                        editor.apply();
                        sideMenuActivated = true;

                        // Configure the view
                        configureViewForSideMenu();

                        // Return to the settings menu
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                });

                // Option for reconfigure the size
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Reconfigurer la taille", resources.getDrawable(R.drawable.menu_ic_configure_side_menu_unselected, theme), resources.getDrawable(R.drawable.menu_ic_configure_side_menu_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        Intent i = new Intent(LaunchActivity.this, SideMenuConfigurationActivity.class);
                        startActivityForResult(i, ApplicationConstants.RequestCode.SIDE_MENU_CONFIGURE_LAUNCH);
                    }
                });

                // Option for return
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Retour", resources.getDrawable(R.drawable.menu_ic_return_unselected, theme), resources.getDrawable(R.drawable.menu_ic_return_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        menuType = ApplicationConstants.MenuType.SIDE_MENU_CHOICE_ACTIVATION;
                        configureMenuLayout();
                    }
                });
                break;

            case ApplicationConstants.MenuType.TTS_SPEECH_RATE_MENU:
                // Option for change the speech rate to 100
                StandardMenuOption option100 = new StandardMenuOption(this, "100 %", resources.getDrawable(R.drawable.menu_ic_100_unselected, theme), resources.getDrawable(R.drawable.menu_ic_100_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        // Update shared preferences
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putFloat(ApplicationConstants.SharedPreferencesKey.TTS_SPEECH_RATE, 1f);
                        editor.apply();
                        ttsEngine.setSpeechRate(1f);

                        // Return to the settings menu
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                };

                // Option for change the speech rate to 150
                StandardMenuOption option150 = new StandardMenuOption(this, "150 %", resources.getDrawable(R.drawable.menu_ic_150_unselected, theme), resources.getDrawable(R.drawable.menu_ic_150_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        // Update shared preferences
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putFloat(ApplicationConstants.SharedPreferencesKey.TTS_SPEECH_RATE, 1.5f);
                        editor.apply();
                        ttsEngine.setSpeechRate(1.5f);

                        // Return to the settings menu
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                };

                // Option for change the speech rate to 200
                StandardMenuOption option200 = new StandardMenuOption(this, "200 %", resources.getDrawable(R.drawable.menu_ic_200_unselected, theme), resources.getDrawable(R.drawable.menu_ic_200_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        // Update shared preferences
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putFloat(ApplicationConstants.SharedPreferencesKey.TTS_SPEECH_RATE, 2f);
                        editor.apply();
                        ttsEngine.setSpeechRate(2f);

                        // Return to the settings menu
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                };

                // Option for change the speech rate to 250
                StandardMenuOption option250 = new StandardMenuOption(this, "250 %", resources.getDrawable(R.drawable.menu_ic_250_unselected, theme), resources.getDrawable(R.drawable.menu_ic_250_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        // Update shared preferences
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putFloat(ApplicationConstants.SharedPreferencesKey.TTS_SPEECH_RATE, 2.5f);
                        editor.apply();
                        ttsEngine.setSpeechRate(2.5f);

                        // Return to the settings menu
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                };

                // Option for change the speech rate to 300
                StandardMenuOption option300 = new StandardMenuOption(this, "300 %", resources.getDrawable(R.drawable.menu_ic_300_unselected, theme), resources.getDrawable(R.drawable.menu_ic_300_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        // Update shared preferences
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putFloat(ApplicationConstants.SharedPreferencesKey.TTS_SPEECH_RATE, 3f);
                        editor.apply();
                        ttsEngine.setSpeechRate(3f);

                        // Return to the settings menu
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                };

                menuScrollView.addMenuOption(option100);
                menuScrollView.addMenuOption(option150);
                menuScrollView.addMenuOption(option200);
                menuScrollView.addMenuOption(option250);
                menuScrollView.addMenuOption(option300);

                // Option for return
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Retour", resources.getDrawable(R.drawable.menu_ic_return_unselected, theme), resources.getDrawable(R.drawable.menu_ic_return_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        ttsEngine.setSpeechRate(sharedPreferences.getFloat(ApplicationConstants.SharedPreferencesKey.TTS_SPEECH_RATE, 1f));
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                });

                // Set the selected option depending the speech rate
                float actualSpeed = sharedPreferences.getFloat(ApplicationConstants.SharedPreferencesKey.TTS_SPEECH_RATE, 0f);
                if (actualSpeed == 1f) {
                    menuScrollView.setSelectedOption(option100);
                } else if (actualSpeed == 1.5f) {
                    menuScrollView.setSelectedOption(option150);
                } else if (actualSpeed == 2f) {
                    menuScrollView.setSelectedOption(option200);
                } else if (actualSpeed == 2.5f) {
                    menuScrollView.setSelectedOption(option250);
                } else if (actualSpeed == 3f) {
                    menuScrollView.setSelectedOption(option300);
                }
                break;

            case ApplicationConstants.MenuType.SOUND_ACTIVATION:
                // Option for activate the menu sound
                StandardMenuOption optionEnableSound = new StandardMenuOption(this, "Activer", resources.getDrawable(R.drawable.menu_ic_enable_unselected, theme), resources.getDrawable(R.drawable.menu_ic_enable_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        // Update shared preferences
                        soundMenuActivated = true;
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(ApplicationConstants.SharedPreferencesKey.SOUND_MENU_ACTIVATED, soundMenuActivated);
                        editor.apply();

                        // Return to the settings menu
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                };
                menuScrollView.addMenuOption(optionEnableSound);

                // Option for disable the menu sound
                StandardMenuOption optionDisableSound = new StandardMenuOption(this, "Désactiver", resources.getDrawable(R.drawable.menu_ic_disable_unselected, theme), resources.getDrawable(R.drawable.menu_ic_disable_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        // Update shared preferences
                        soundMenuActivated = false;
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean(ApplicationConstants.SharedPreferencesKey.SOUND_MENU_ACTIVATED, soundMenuActivated);
                        editor.apply();

                        // Return to the settings menu
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                };
                menuScrollView.addMenuOption(optionDisableSound);

                // Set the selected option depending the sound menu status
                if (!soundMenuActivated) {
                    // When menu sound is on, the scroll view's default selection is kept.
                    menuScrollView.setSelectedOption(optionDisableSound);
                }
                break;

            case ApplicationConstants.MenuType.MULTIPLE_TAP_CONFIGURATION:
                // Option for change the delay to 150 ms
                StandardMenuOption multipleTapOption150 = new StandardMenuOption(this, "150 ms", resources.getDrawable(R.drawable.menu_ic_150_unselected, theme), resources.getDrawable(R.drawable.menu_ic_150_selected, theme), "150 millisecondes") {
                    @Override
                    public void actionPerform() {
                        // Update shared preferences
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(ApplicationConstants.SharedPreferencesKey.DELAY_MULTIPLE_TAP, 150);
                        editor.apply();

                        // Update the application to this delay
                        updateMultipleTapDelay(150);

                        // Return to the settings menu
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                };

                // Option for change the delay to 200 ms
                StandardMenuOption multipleTapOption200 = new StandardMenuOption(this, "200 ms", resources.getDrawable(R.drawable.menu_ic_200_unselected, theme), resources.getDrawable(R.drawable.menu_ic_200_selected, theme), "200 millisecondes") {
                    @Override
                    public void actionPerform() {
                        // Update shared preferences
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(ApplicationConstants.SharedPreferencesKey.DELAY_MULTIPLE_TAP, 200);
                        editor.apply();

                        // Update the application to this delay
                        updateMultipleTapDelay(200);

                        // Return to the settings menu
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                };

                // Option for change the delay to 250 ms
                StandardMenuOption multipleTapOption250 = new StandardMenuOption(this, "250 ms", resources.getDrawable(R.drawable.menu_ic_250_unselected, theme), resources.getDrawable(R.drawable.menu_ic_250_selected, theme), "250 millisecondes") {
                    @Override
                    public void actionPerform() {
                        // Update shared preferences
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(ApplicationConstants.SharedPreferencesKey.DELAY_MULTIPLE_TAP, 250);
                        editor.apply();

                        // Update the application to this delay
                        updateMultipleTapDelay(250);

                        // Return to the settings menu
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                };

                // Option for change the delay to 300 ms
                StandardMenuOption multipleTapOption300 = new StandardMenuOption(this, "300 ms", resources.getDrawable(R.drawable.menu_ic_300_unselected, theme), resources.getDrawable(R.drawable.menu_ic_300_selected, theme), "300 millisecondes") {
                    @Override
                    public void actionPerform() {
                        // Update shared preferences
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(ApplicationConstants.SharedPreferencesKey.DELAY_MULTIPLE_TAP, 300);
                        editor.apply();

                        // Update the application to this delay
                        updateMultipleTapDelay(300);

                        // Return to the settings menu
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                };

                // Option for change the delay to 350 ms
                StandardMenuOption multipleTapOption350 = new StandardMenuOption(this, "350 ms", resources.getDrawable(R.drawable.menu_ic_350_unselected, theme), resources.getDrawable(R.drawable.menu_ic_350_selected, theme), "350 millisecondes") {
                    @Override
                    public void actionPerform() {
                        // Update shared preferences
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(ApplicationConstants.SharedPreferencesKey.DELAY_MULTIPLE_TAP, 350);
                        editor.apply();

                        // Update the application to this delay
                        updateMultipleTapDelay(350);

                        // Return to the settings menu
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                };

                menuScrollView.addMenuOption(multipleTapOption150);
                menuScrollView.addMenuOption(multipleTapOption200);
                menuScrollView.addMenuOption(multipleTapOption250);
                menuScrollView.addMenuOption(multipleTapOption300);
                menuScrollView.addMenuOption(multipleTapOption350);

                // Option for return
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Retour", resources.getDrawable(R.drawable.menu_ic_return_unselected, theme), resources.getDrawable(R.drawable.menu_ic_return_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                });

                // Set the selected option depending the delay
                int actualMultipleTapDelay = sharedPreferences.getInt(ApplicationConstants.SharedPreferencesKey.DELAY_MULTIPLE_TAP, ApplicationConstants.EventConstants.INITIAL_DELAY_MULTIPLE_TAP);
                if (actualMultipleTapDelay == 150) {
                    menuScrollView.setSelectedOption(multipleTapOption150);
                } else if (actualMultipleTapDelay == 200) {
                    menuScrollView.setSelectedOption(multipleTapOption200);
                } else if (actualMultipleTapDelay == 250) {
                    menuScrollView.setSelectedOption(multipleTapOption250);
                } else if (actualMultipleTapDelay == 300) {
                    menuScrollView.setSelectedOption(multipleTapOption300);
                } else if (actualMultipleTapDelay == 350) {
                    menuScrollView.setSelectedOption(multipleTapOption350);
                }
                break;

            case ApplicationConstants.MenuType.LONG_TAP_CONFIGURATION:
                // Option for change the delay to 350 ms
                StandardMenuOption longTapOption350 = new StandardMenuOption(this, "350 ms", resources.getDrawable(R.drawable.menu_ic_350_unselected, theme), resources.getDrawable(R.drawable.menu_ic_350_selected, theme), "350 millisecondes") {
                    @Override
                    public void actionPerform() {
                        // Update shared preferences
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(ApplicationConstants.SharedPreferencesKey.DELAY_LONG_TAP, 350);
                        editor.apply();

                        // Update the application to this delay
                        updateLongTapDelay(350);

                        // Return to the settings menu
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                };

                // Option for change the delay to 500 ms
                StandardMenuOption longTapOption500 = new StandardMenuOption(this, "500 ms", resources.getDrawable(R.drawable.menu_ic_500_unselected, theme), resources.getDrawable(R.drawable.menu_ic_500_selected, theme), "500 millisecondes") {
                    @Override
                    public void actionPerform() {
                        // Update shared preferences
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(ApplicationConstants.SharedPreferencesKey.DELAY_LONG_TAP, 500);
                        editor.apply();

                        // Update the application to this delay
                        updateLongTapDelay(500);

                        // Return to the settings menu
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                };

                // Option for change the delay to 650 ms
                StandardMenuOption longTapOption650 = new StandardMenuOption(this, "650 ms", resources.getDrawable(R.drawable.menu_ic_650_unselected, theme), resources.getDrawable(R.drawable.menu_ic_650_selected, theme), "650 millisecondes") {
                    @Override
                    public void actionPerform() {
                        // Update shared preferences
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(ApplicationConstants.SharedPreferencesKey.DELAY_LONG_TAP, 650);
                        editor.apply();

                        // Update the application to this delay
                        updateLongTapDelay(650);

                        // Return to the settings menu
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                };

                menuScrollView.addMenuOption(longTapOption350);
                menuScrollView.addMenuOption(longTapOption500);
                menuScrollView.addMenuOption(longTapOption650);

                // Option for return
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Retour", resources.getDrawable(R.drawable.menu_ic_return_unselected, theme), resources.getDrawable(R.drawable.menu_ic_return_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                        configureMenuLayout();
                    }
                });

                // Set the selected option depending the delay
                int actualLongTapDelay = sharedPreferences.getInt(ApplicationConstants.SharedPreferencesKey.DELAY_LONG_TAP, ApplicationConstants.EventConstants.INITIAL_DELAY_LONG_TAP);
                if (actualLongTapDelay == 350) {
                    menuScrollView.setSelectedOption(longTapOption350);
                } else if (actualLongTapDelay == 500) {
                    menuScrollView.setSelectedOption(longTapOption500);
                } else if (actualLongTapDelay == 650) {
                    menuScrollView.setSelectedOption(longTapOption650);
                }
                break;

            case ApplicationConstants.MenuType.DOCUMENT_PROPERTIES:
                // Option for the layer menu
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Calques", resources.getDrawable(R.drawable.menu_ic_layer_unselected, theme), resources.getDrawable(R.drawable.menu_ic_layer_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        // Must be set before the event is sent. displayLayerMenu reads it to
                        // choose what to say and where "Retour" leads.
                        layerMenuCalledFromMenu = true;
                        HashMap<Attribute,Object> event = new HashMap<>();
                        event.put(Attribute.EVENT_TYPE, DeriEvent.SWITCH_TO_LAYER_MENU);
                        applicationObserver.send(event);
                    }
                });

                // Option for the DERi description
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Description", resources.getDrawable(R.drawable.menu_ic_description_unselected, theme), resources.getDrawable(R.drawable.menu_ic_description_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        // Must be set before the event is sent. displayDescription reads it to
                        // choose between opening DescriptionActivity and reading the text aloud,
                        // and then resets it.
                        descriptionCalledFromMenu = true;
                        HashMap<Attribute,Object> event = new HashMap<>();
                        event.put(Attribute.EVENT_TYPE, DeriEvent.GET_DESCRIPTION);
                        applicationObserver.send(event);
                    }
                });

                // Option for configure the scale and the position of the DERi
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Échelle et position", resources.getDrawable(R.drawable.menu_ic_scale_and_position_unselected, theme), resources.getDrawable(R.drawable.menu_ic_scale_and_position_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        Intent i = new Intent(LaunchActivity.this, ConfigureActivity.class);
                        // ConfigureActivity receives the open DERi under "File", "Identifiant" and
                        // "Type". Its result is read back by CONFIGURE_POSITION_SCALE_LAUNCH.
                        i.putExtra(ApplicationConstants.IntentExtrasID.FILE, pathLaunched);
                        i.putExtra(ApplicationConstants.IntentExtrasID.ID, idLaunched);
                        i.putExtra(ApplicationConstants.IntentExtrasID.TYPE, typeLaunched);
                        startActivityForResult(i, ApplicationConstants.RequestCode.CONFIGURE_POSITION_SCALE_LAUNCH);
                    }
                });

                // Add an option for return
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Retour", resources.getDrawable(R.drawable.menu_ic_return_unselected, theme), resources.getDrawable(R.drawable.menu_ic_return_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        menuType = ApplicationConstants.MenuType.MAIN_MENU;
                        configureMenuLayout();
                    }
                });

                break;

            // Layers menu, added during runtime (see displayLayerMenu())
            case ApplicationConstants.MenuType.LAYER_MENU:
                break;

            case ApplicationConstants.MenuType.QUIT_VALIDATION:
                // Option for confirming to quit the reader
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Confirmer", resources.getDrawable(R.drawable.menu_ic_enable_unselected, theme), resources.getDrawable(R.drawable.menu_ic_enable_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        stopAudio();
                        // exit() is not called directly. The "ExitApp" utterance id triggers it
                        // from onDone.
                        ttsEngine.speak("Au revoir", TextToSpeech.QUEUE_FLUSH, null, ApplicationConstants.TTSUtteranceID.EXIT_AFTER_SPEECH);
                    }
                });

                // Option for cancelling to quit the reader
                menuScrollView.addMenuOption(new StandardMenuOption(this, "Annuler", resources.getDrawable(R.drawable.menu_ic_disable_unselected, theme), resources.getDrawable(R.drawable.menu_ic_disable_selected, theme)) {
                    @Override
                    public void actionPerform() {
                        // Return to the main menu
                        menuType = ApplicationConstants.MenuType.MAIN_MENU;
                        configureMenuLayout();
                    }
                });
                break;

            default:
                // An unknown menu type ends the activity with RESULT_CANCELED.
                setResult(RESULT_CANCELED, null);
                finish();
        }

        // Resizing runs after the options change. The selected option is then spoken only when
        // menu sound is on.
        menuScrollView.updateScrollViewSize();

        stopAudio();
        if (soundMenuActivated) {
            ttsEngine.speak(menuScrollView.getTextToSay(), TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }

    /**
     * Update the delay for the multiple tap delay for all listeners.
     * @param delay The new delay.
     */
    private void updateMultipleTapDelay(int delay) {
        // The double-tap delay applies to both the menu and the DERi view, so one setting covers
        // both gestures.
        listenerMenu.setDelayDoubleTap(delay);
        listenerImageView.setDelayMultipleTap(delay);
    }

    /**
     * Update the delay for the long tap delay for all listeners.
     * @param delay The new delay.
     */
    private void updateLongTapDelay(int delay) {
        // Only the DERi view listener has a press gesture, so the menu listener is left unchanged.
        listenerImageView.setDelayPress(delay);
    }

    /**
     * Play a sound indicating that the menu is closed.
     */
    private void playSoundQuitMenu() {
        // Any previous sound or speech stops before the closing sound starts.
        stopAudio();
        mediaPlayer = MediaPlayer.create(this, R.raw.menu_quit_sound);
        mediaPlayer.start();
    }

    /**
     * Configure the view to display the menu depending the side menu activation or not.
     */
    private void activateMenu() {
        // Without a side menu the screen shows either the menu or the DERi, each at full width,
        // with the other set to width 0. With a side menu both stay visible and this does nothing.
        if (!sideMenuActivated) {
            // Update the width of the layouts
            ViewGroup.LayoutParams paramsDERi = launchDERiLayout.getLayoutParams();
            paramsDERi.width = 0;
            launchDERiLayout.setLayoutParams(paramsDERi);

            ViewGroup.LayoutParams paramsMenu = launchMenuLayout.getLayoutParams();
            paramsMenu.width = ViewGroup.LayoutParams.MATCH_PARENT;
            launchMenuLayout.setLayoutParams(paramsMenu);
        }
    }

    /**
     * Configure the view to display the DERi (or text) depending the side menu activation or not.
     */
    private void deactivateMenu() {
        // Mirror of activateMenu. It also plays the closing sound, which through stopAudio cuts
        // any speech in progress. It does nothing when the side menu is on.
        if (!sideMenuActivated) {
            // Update the width of the layouts
            ViewGroup.LayoutParams paramsDERi = launchDERiLayout.getLayoutParams();
            paramsDERi.width = ViewGroup.LayoutParams.MATCH_PARENT;
            launchDERiLayout.setLayoutParams(paramsDERi);

            ViewGroup.LayoutParams paramsMenu = launchMenuLayout.getLayoutParams();
            paramsMenu.width = 0;
            launchMenuLayout.setLayoutParams(paramsMenu);

            // Play a sound indicating to close the menu
            playSoundQuitMenu();
        }
    }

    /**
     * Method to stop all sound.
     */
    private void stopAudio() {
        // The player is released and set to null, so a later call never stops a released player.
        // Speech is stopped each time, so calls made before speaking keep sounds from overlapping.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        ttsEngine.stop();
    }

    /**
     * Configure the view for the side menu (activate or disable).
     */
    private void configureViewForSideMenu() {
        if (sideMenuActivated) {
            // Update the width of the layouts
            ViewGroup.LayoutParams paramsDERi = launchDERiLayout.getLayoutParams();
            paramsDERi.width = ViewGroup.LayoutParams.MATCH_PARENT;
            launchDERiLayout.setLayoutParams(paramsDERi);

            ViewGroup.LayoutParams paramsMenu = launchMenuLayout.getLayoutParams();
            // The width is in pixels and comes from the side-menu configuration. If the key was
            // never written, the menu layout gets a width of 0.
            paramsMenu.width = sharedPreferences.getInt(ApplicationConstants.SharedPreferencesKey.SIDE_MENU_MENU_LAYOUT_SIZE, 0);
            launchMenuLayout.setLayoutParams(paramsMenu);
        }
    }

    /**
     * Method to quit the DERi.
     */
    private void quitDERi() {
        // This does nothing when no DERi is open, so exit() and the file-picker result can call it
        // unconditionally.
        if (deriLaunched) {
            // Tell the I/O to close the DERi
            HashMap<Attribute,Object> event = new HashMap<>();
            // IODCore is told to close before the local state is cleared.
            event.put(Attribute.EVENT_TYPE, DeriEvent.CLOSE_IOD);
            applicationObserver.send(event);

            // The background is reset so the closed image does not stay on screen.
            launchDERiImageView.setBackgroundColor(Color.WHITE);

            // Update informations
            deriLaunched = false;
            pathLaunched = "";
            idLaunched = "";
            typeLaunched = "";
            menuType = ApplicationConstants.MenuType.MAIN_MENU;
            configureMenuLayout();
            configureIODLayout();
            // With no DERi left to show, the menu takes the full width again.
            activateMenu();
            ApplicationFunctionalities.emptyTemporaryDirectory(this);
        }
    }

    /**
     * Method to exit the application.
     */
    private void exit() {
        // The DERi is closed and the temporary directory emptied before the EXIT event is sent.
        quitDERi();

        // Tell the I/O to exit the application
        HashMap<Attribute,Object> event = new HashMap<>();
        event.put(Attribute.EVENT_TYPE, DeriEvent.EXIT);
        applicationObserver.send(event);

        // Stop sound
        stopAudio();

        // Observers are removed only after EXIT has been sent, so IODCore still receives it.
        applicationObserver.deleteObservers();

        // End the application
        finish();
    }

    /**
     * Display the DERi image to the view with the scale and position configuration.
     * @param path Path of the image to display.
     * @param type Type of the image (SVG or PNG).
     * @param id ID of the image (used for configuration).
     */
    private void displayImageWithConfiguration(String path, String type, String id) {
        launchDERiImageView.uploadImage(path, type, id);
        // The touch listener is attached only after an image is uploaded. Until then, gestures on
        // the DERi area are not sent to IODCore.
        addListenerToImageView();
    }

    /**
     * Used as a callback of other activity.
     * @param requestCode Code for the request.
     * @param resultCode Code for the end of the request. It must be one of the following values :
     * <ul>
     * <li>RESULT_OK : operation succeeded.
     * <li>RESULT_CANCELED : operation error.
     * </ul>
     * @param data Returned data (stored in a Intent object).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK and RESULT_CANCELED are handled. Any other result code is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ApplicationConstants.RequestCode.FILE_LOAD:
                    // DERi file is selected
                    if (data != null) {
                        // Any open DERi is closed before the new file is loaded by LoadingActivity
                        // (LOADING_LAUNCH).
                        quitDERi();

                        Intent intentLoading = new Intent(this, LoadingActivity.class);
                        intentLoading.setData(data.getData());
                        startActivityForResult(intentLoading, ApplicationConstants.RequestCode.LOADING_LAUNCH);
                    }
                    break;

                // LoadingActivity returns the path to open under "File". IODCore is asked to open
                // it.
                case ApplicationConstants.RequestCode.LOADING_LAUNCH:
                    // DERi is loaded
                    if (data != null) {
                        String pathToIOD = data.getStringExtra(ApplicationConstants.IntentExtrasID.FILE);
                        HashMap<Attribute,Object> event = new HashMap<>();
                        event.put(Attribute.EVENT_TYPE, DeriEvent.OPEN_IOD);
                        event.put(Attribute.FILENAME, pathToIOD);
                        applicationObserver.send(event);

                        // Update the informations about the DERi
                        deriLaunched = true;
                        // With the side menu the menu stays on screen, so it is rebuilt to show
                        // options that depend on deriLaunched.
                        if (sideMenuActivated) {
                            configureMenuLayout();
                        }
                        configureIODLayout();

                        // Indicate to use the open menu
                        deactivateMenu();
                    }
                    break;

                case ApplicationConstants.RequestCode.CONFIGURE_POSITION_SCALE_LAUNCH:
                    // Scale and position are configured
                    if (data != null) {
                        // A missing extra gives null, and the keys below then begin with "null".
                        String id = data.getStringExtra(ApplicationConstants.IntentExtrasID.ID);
                        
                        // Get the image configuration informations
                        int posX = data.getIntExtra(ApplicationConstants.IntentExtrasID.POS_X, 0);
                        int posY = data.getIntExtra(ApplicationConstants.IntentExtrasID.POS_Y, 0);
                        float scale = data.getFloatExtra(ApplicationConstants.IntentExtrasID.SCALE, 1f);

                        // Save these informations into the shared preferences
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Keys are derived from the DERi id. For example, id "map1" gives "map1 -
                        // x", "map1 - y" and "map1 - scale".
                        editor.putInt(id + ApplicationConstants.SharedPreferencesConfigurationPositionScale.SUFFIX_POSX, posX);
                        editor.putInt(id + ApplicationConstants.SharedPreferencesConfigurationPositionScale.SUFFIX_POSY, posY);
                        editor.putFloat(id + ApplicationConstants.SharedPreferencesConfigurationPositionScale.SUFFIX_SCALE, scale);
                        editor.apply();

                        // Update the displayed image with that configuration
                        launchDERiImageView.updatePositionScale();

                        // Indicate to use the open menu
                        deactivateMenu();

                    } else {
                        // No configuration returned
                        Toast.makeText(this, "Échec de la configuration!", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case ApplicationConstants.RequestCode.CALIBRATION_LAUNCH:
                case ApplicationConstants.RequestCode.INFORMATION_LAUNCH:
                case ApplicationConstants.RequestCode.DESCRIPTION_LAUNCH:
                    // Return to the menu for these returns
                    configureMenuLayout();
                    break;

                case ApplicationConstants.RequestCode.SIDE_MENU_CONFIGURE_LAUNCH:
                    // The size of the side menu is configured : update the view and display the settings menu
                    sideMenuActivated = true;
                    configureViewForSideMenu();

                    menuType = ApplicationConstants.MenuType.PARAMETER_MENU;
                    configureMenuLayout();
                    break;

                default:
                    // The codes above are all started by this activity. Any other code
                    // returning OK throws.
                    throw new IllegalStateException("Unexpected value : " + requestCode);
            }
        } else if (resultCode == RESULT_CANCELED) {
            // Operations that must be done for each returns
            if (requestCode == ApplicationConstants.RequestCode.FILE_LOAD) {
                Toast.makeText(this, "Aucun DERi chargé", Toast.LENGTH_SHORT).show();
                configureMenuLayout();
            } else if (requestCode == ApplicationConstants.RequestCode.CALIBRATION_LAUNCH) {
                Toast.makeText(this, "Calibrage annulée !", Toast.LENGTH_SHORT).show();
                configureMenuLayout();
            } else if (requestCode == ApplicationConstants.RequestCode.SIDE_MENU_CONFIGURE_LAUNCH) {
                Toast.makeText(this, "Configuration du menu latéral annulée !", Toast.LENGTH_SHORT).show();
                configureMenuLayout();
            } else if (requestCode == ApplicationConstants.RequestCode.CONFIGURE_POSITION_SCALE_LAUNCH) {
                Toast.makeText(this, "Configuration de la position et de l'échelle annulée !", Toast.LENGTH_SHORT).show();
                configureMenuLayout();
            } else if (requestCode == ApplicationConstants.RequestCode.LOADING_LAUNCH) {
                Toast.makeText(this, "Erreur lors du chargement", Toast.LENGTH_SHORT).show();
                configureMenuLayout();
            } else {
                // Return to the menu
                configureMenuLayout();
            }
        }
    }

    //======================================================================================
    //=================================== IODRESOURCEMANAGER ===============================
    //======================================================================================

    @Override
    public void addPoi(ShapeOfPOI pShape, POI poi) {
    }

    @Override
    public void displayMenu() {
        // Display the main menu
        menuType = ApplicationConstants.MenuType.MAIN_MENU;
        configureMenuLayout();

        stopAudio();
        if (soundMenuActivated) {
            if (!sideMenuActivated) {
                // Say that we are displaying the menu, pause, then say the first menu option
                ttsEngine.speak("Menu principal", TextToSpeech.QUEUE_FLUSH, null, null);

                // A 500 ms silence separates the menu title from the first option. QUEUE_ADD keeps
                // the three in order.
                ttsEngine.playSilentUtterance(500, TextToSpeech.QUEUE_ADD, null);
                ttsEngine.speak(menuScrollView.getTextToSay(), TextToSpeech.QUEUE_ADD, null, null);

            } else {
                // Say that we are displaying the menu on the side menu
                ttsEngine.speak("Menu principal activé sur le menu latéral", TextToSpeech.QUEUE_FLUSH, null, null);
            }
        }

        // Without a side menu, the menu takes the full width.
        activateMenu();
    }

    @Override
    public void displayLayerMenu(ArrayList<Layer> activatedLayerList) {
        // Display the layer menu
        menuType = ApplicationConstants.MenuType.LAYER_MENU;

        // Remove all previous components from the view
        menuScrollView.removeAll();

        // Creation of each layer menu option
        for (Layer layer : activatedLayerList) {
            LayerMenuOption tmp = new LayerMenuOption(this, layer.getName(), layer.getId(), layer.isEnabled(), applicationObserver) {
                @Override
                public void actionPerform() {
                    // Call the parent action perform (update the activation)
                    super.actionPerform();

                    // Say the new state of the layer, then close the menu if activated and not called from the menu
                    if (isActivated() && !layerMenuCalledFromMenu) {
                        ttsEngine.speak(getTextToSayState(), TextToSpeech.QUEUE_FLUSH, null, ApplicationConstants.TTSUtteranceID.CLOSE_MENU_AFTER_SPEECH);
                        layerMenuCalledFromMenu = false;
                    } else {
                        ttsEngine.speak(getTextToSayState(), TextToSpeech.QUEUE_FLUSH, null, null);
                    }
                }
            };
            menuScrollView.addMenuOption(tmp);

            // Set the activated layers as selected options
            if (tmp.isActivated()) {
                menuScrollView.setSelectedOption(tmp);
            }
        }

        // Option for return
        menuScrollView.addMenuOption(new StandardMenuOption(this, "Retour", resources.getDrawable(R.drawable.menu_ic_return_unselected, theme), resources.getDrawable(R.drawable.menu_ic_return_selected, theme)) {
            @Override
            public void actionPerform() {
                // Return to the previous menu or deactivate the menu (depend if called from the menu or not)
                if (!sideMenuActivated && !layerMenuCalledFromMenu) {
                    deactivateMenu();
                } else {
                    menuType = ApplicationConstants.MenuType.DOCUMENT_PROPERTIES;
                    configureMenuLayout();
                }
                layerMenuCalledFromMenu = false;
            }
        });

        // With LAYER_MENU this keeps the layer options already added. It resizes the scroll view
        // and queues the selected option's text. The stopAudio call just below cuts that speech,
        // so the announcement that follows replaces it.
        configureMenuLayout();

        stopAudio();
        if (soundMenuActivated) {
            if (!layerMenuCalledFromMenu) {
                if (!sideMenuActivated) {
                    // Say that we are displaying the menu, then the name of the first option
                    ttsEngine.speak("Menu calques", TextToSpeech.QUEUE_FLUSH, null, null);

                    ttsEngine.playSilentUtterance(500, TextToSpeech.QUEUE_ADD, null);
                    ttsEngine.speak(menuScrollView.getTextToSay(), TextToSpeech.QUEUE_ADD, null, null);
                } else {
                    // Say that we are displaying the menu on the side menu
                    ttsEngine.speak("Menu calques activé sur le menu latéral", TextToSpeech.QUEUE_FLUSH, null, null);
                }
            } else {
                // When called from the menu, say just directly the first option
                ttsEngine.speak(menuScrollView.getTextToSay(), TextToSpeech.QUEUE_ADD, null, null);
            }
        }

        activateMenu();
    }

    @Override
    public void displayRectangle(String rectangleId, double x, double y, double width, double height, boolean projection, boolean poi) {
        launchDERiImageView.drawTemporaryRectangle(x, y, width, height, projection, poi);
    }

    @Override
    public void displayEllipse(String ellipseId, double x, double y, double width, double height, boolean projection, boolean poi) {
        launchDERiImageView.drawTemporaryEllipse(x, y, width, height, projection, poi);
    }

    @Override
    public void displayPolygon(String polygonId, double[] xs, double[] ys, boolean system) {
        if (system) {
            System.out.println("Call display POLYGON for interactions !");
        }
    }

    @Override
    public void displayImage(String imagePath, ImageType type, String id, HashMap<Attribute, Object> dim_mm) {
        // Types other than PNG and SVG leave this empty, and that is what gets stored and passed
        // on.
        String typeString = "";
        switch (type) {
            case PNG:
                typeString = ApplicationConstants.TypeOfFile.PNG;
                break;

            case SVG:
                typeString = ApplicationConstants.TypeOfFile.SVG;
                break;

            default:
                break;
        }
        // These are kept for ConfigureActivity, which receives them as extras.
        idLaunched = id;
        pathLaunched = imagePath;
        typeLaunched = typeString;

        displayImageWithConfiguration(imagePath, typeString, id);
    }

    @Override
    public void displayDescription(String text) {
        // The flag is reset after either branch, so the next description requested by gesture is
        // read aloud.
        if (descriptionCalledFromMenu) {
            // Start the activity interpreting the text description
            Intent intentLoading = new Intent(this, DescriptionActivity.class);
            intentLoading.putExtra(ApplicationConstants.IntentExtrasID.DESCRIPTION_CONTENT, text);
            startActivityForResult(intentLoading, ApplicationConstants.RequestCode.DESCRIPTION_LAUNCH);
        } else {
            // Read the description and display it
            stopAudio();
            ttsEngine.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
        descriptionCalledFromMenu = false;
    }

    @Override
    public void iodClosed() {
    }

    @Override
    public void playText(String s) {
        stopAudio();
        ttsEngine.speak(s, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    @Override
    public void playSound(String s) {
        stopAudio();
        // The string is parsed as a URI. Any sound or speech in progress is stopped first. A sound
        // that cannot be opened or decoded gives no player and is not played.
        mediaPlayer = MediaPlayer.create(this, Uri.parse(s));
        if (mediaPlayer != null)
            mediaPlayer.start();
    }

    @Override
    public void displayEvent() {
        // Nothing to do
    }

    @Override
    public void play(ArrayList<Resource> arrayList) {
    }

    @Override
    public void setXMLFile(String s) {
    }

    @Override
    public void setTitle(String s) {
    }

    @Override
    public void setDescription(String s) {
    }

    @Override
    public void throwException(String e) {
        // Display the exception and close the reader
        Toast.makeText(this, "Error : " + e, Toast.LENGTH_SHORT).show();
        // The message is shown, then the DERi is closed and the activity finished.
        exit();
    }

    @Override
    public void updateLayer(String layerId, boolean activate) {
        // Layer states are updated only while the layer menu is shown. An unknown id returns null
        // and is ignored.
        if (menuType == ApplicationConstants.MenuType.LAYER_MENU) {
            // Retrieve the layer option
            LayerMenuOption tmp = menuScrollView.getLayerOption(layerId);
            if (tmp != null) {
                // Update the layer and his view if side menu
                tmp.setActivated(activate);
                // With a side menu the menu is visible next to the DERi, so the selection moves to
                // the updated layer.
                if (sideMenuActivated) {
                    menuScrollView.getSelectedOption().setSelected(false);
                    menuScrollView.setSelectedOption(tmp);
                }
            }
        }
    }
}
