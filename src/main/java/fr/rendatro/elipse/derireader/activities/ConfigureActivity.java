/*
 * Lets the user shift one image horizontally and vertically and zoom it, with each change
 * previewed live on an ImageView, and hands the chosen values back to the calling activity.
 * onCreate reads the file path, file type and identifier from the launching intent, draws the
 * image as SVG through Sharp or as a decoded bitmap, then restores any settings stored for that
 * identifier in shared preferences. Each of the twelve step buttons changes one of the three
 * fields and calls updateImageView, which copies them onto the view. A double tap on the validate
 * button returns the identifier and the three values with RESULT_OK, while back returns
 * RESULT_CANCELED with no data.
 */
package fr.rendatro.elipse.derireader.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.pixplicity.sharp.Sharp;

import fr.rendatro.elipse.derireader.R;
import fr.rendatro.elipse.derireader.eventshandler.NavigationControlListener;
import fr.rendatro.elipse.derireader.utils.ApplicationConstants;
import fr.rendatro.elipse.derireader.utils.ApplicationFunctionalities;

import java.io.File;
import java.util.Locale;

/**
 * Dans ConfigureActivity, il y a la possibilité de définir les mouvements de l'image
 */

public class ConfigureActivity extends AppCompatActivity {

    /**
     * Preview view that every adjustment is applied to; it is never reloaded, only translated and
     * scaled.
     */
    private ImageView configureImageView;
    /**
     * Offsets in pixels, passed straight to setTranslationX/Y; being ints, repeated steps add up
     * exactly with no rounding drift.
     */
    private int translationX, translationY;
    /**
     * Zoom factor applied equally to both axes, where 1 shows the image at its laid-out size.
     */
    private float scale;
    /**
     * Identifier received from the caller, returned unchanged on validation and used as the prefix
     * of the preference keys read at the end of onCreate.
     */
    private String id;
    private TextToSpeech ttsEngine;
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Configuration de l'activité en mode "full screen"
        ApplicationFunctionalities.activityConfigureFullScreen(this);
        ApplicationFunctionalities.loadViewToActivity(this, R.layout.configure_layout);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //Récupération de l'intent ayant appelé cette activité
        Intent intent = getIntent();

        //Elément graphiques de la page
        configureImageView = findViewById(R.id.configureImageView);
        final Button configureButtonBigMinusHorizontal = findViewById(R.id.configureButtonBigMinusHorizontal);
        final Button configureButtonMinusHorizontal = findViewById(R.id.configureButtonMinusHorizontal);
        final Button configureButtonPlusHorizontal = findViewById(R.id.configureButtonPlusHorizontal);
        final Button configureButtonBigPlusHorizontal = findViewById(R.id.configureButtonBigPlusHorizontal);
        final Button configureButtonBigMinusVertical = findViewById(R.id.configureButtonBigMinusVertical);
        final Button configureButtonMinusVertical = findViewById(R.id.configureButtonMinusVertical);
        final Button configureButtonPlusVertical = findViewById(R.id.configureButtonPlusVertical);
        final Button configureButtonBigPlusVertical = findViewById(R.id.configureButtonBigPlusVertical);
        final Button configureButtonBigMinusScale = findViewById(R.id.configureButtonBigMinusScale);
        final Button configureButtonMinusScale = findViewById(R.id.configureButtonMinusScale);
        final Button configureButtonPlusScale = findViewById(R.id.configureButtonPlusScale);
        final Button configureButtonBigPlusScale = findViewById(R.id.configureButtonBigPlusScale);
        final Button configureButtonValidate = findViewById(R.id.configureButtonValidate);

        //Récupération des données transmises et valeurs par défaut des réglages de l'image
        String pathFile = intent.getStringExtra(ApplicationConstants.IntentExtrasID.FILE);
        id = intent.getStringExtra(ApplicationConstants.IntentExtrasID.ID);
        // These defaults only hold until the stored values are read at the end of onCreate, which
        // fall back to the same 0, 0 and 1 when nothing is stored for this identifier.
        translationX = 0;
        translationY = 0;
        scale = 1;

        //Récupération de la variable globale "SharedPreferences"
        SharedPreferences sharedPreferences = getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        //Initialisation du Tts
        ttsEngine = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The language can be set only once the engine is bound.
                if (status == TextToSpeech.SUCCESS)
                    ttsEngine.setLanguage(Locale.FRANCE);
            }
        });

        //Affichage de l'image, comme dans le lecteur selon son type
        if (intent.getStringExtra(ApplicationConstants.IntentExtrasID.TYPE).equals(ApplicationConstants.TypeOfFile.SVG)) {
            Sharp.loadFile(new File(pathFile)).into(configureImageView);
        } else {
            // decodeFile returns null when the file cannot be decoded, and the view then shows
            // nothing.
            Bitmap image = BitmapFactory.decodeFile(pathFile);
            configureImageView.setImageBitmap(image);
        }

        // The horizontal buttons move by a small or a big pitch in either direction; for example
        // two small plus presses followed by one big minus leave translationX at 2 ×
        // POSITION_PITCH − POSITION_BIG_PITCH.
        configureButtonBigMinusHorizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translationX -= ApplicationConstants.ConfigurePositionScale.POSITION_BIG_PITCH;
                updateImageView();
            }
        });
        configureButtonMinusHorizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translationX -= ApplicationConstants.ConfigurePositionScale.POSITION_PITCH;
                updateImageView();
            }
        });
        configureButtonPlusHorizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translationX += ApplicationConstants.ConfigurePositionScale.POSITION_PITCH;
                updateImageView();
            }
        });
        configureButtonBigPlusHorizontal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translationX += ApplicationConstants.ConfigurePositionScale.POSITION_BIG_PITCH;
                updateImageView();
            }
        });
        // Same pattern on the vertical axis; on Android a positive translationY moves the image
        // down.
        configureButtonBigMinusVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translationY -= ApplicationConstants.ConfigurePositionScale.POSITION_BIG_PITCH;
                updateImageView();
            }
        });
        configureButtonMinusVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translationY -= ApplicationConstants.ConfigurePositionScale.POSITION_PITCH;
                updateImageView();
            }
        });
        configureButtonPlusVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translationY += ApplicationConstants.ConfigurePositionScale.POSITION_PITCH;
                updateImageView();
            }
        });
        configureButtonBigPlusVertical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                translationY += ApplicationConstants.ConfigurePositionScale.POSITION_BIG_PITCH;
                updateImageView();
            }
        });
        // Scale steps work the same way: starting from 1, one big minus press then one small plus
        // press gives 1 − SCALE_BIG_PITCH + SCALE_PITCH.
        configureButtonBigMinusScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scale -= ApplicationConstants.ConfigurePositionScale.SCALE_BIG_PITCH;
                updateImageView();
            }
        });
        configureButtonMinusScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scale -= ApplicationConstants.ConfigurePositionScale.SCALE_PITCH;
                updateImageView();
            }
        });
        configureButtonPlusScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scale += ApplicationConstants.ConfigurePositionScale.SCALE_PITCH;
                updateImageView();
            }
        });
        configureButtonBigPlusScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scale += ApplicationConstants.ConfigurePositionScale.SCALE_BIG_PITCH;
                updateImageView();
            }
        });
        // Unlike the step buttons, validation goes through the tap listener, so a single tap only
        // reads the label aloud and a double tap is needed to confirm.
        configureButtonValidate.setOnTouchListener(new NavigationControlListener(this) {
            @Override
            public void singleTap() {
                ttsEngine.stop();
                ttsEngine.speak(configureButtonValidate.getText(), TextToSpeech.QUEUE_FLUSH, null, null);
            }

            @Override
            public void doubleTap() {
                ttsEngine.stop();

                //Envoie des préférences à l'activité hôte
                Intent res = new Intent();
                // The caller gets the positions as int extras and the scale as a float extra, so
                // it must read them with the matching getter types or receive the default instead.
                res.putExtra(ApplicationConstants.IntentExtrasID.ID, id);
                res.putExtra(ApplicationConstants.IntentExtrasID.POS_X, translationX);
                res.putExtra(ApplicationConstants.IntentExtrasID.POS_Y, translationY);
                res.putExtra(ApplicationConstants.IntentExtrasID.SCALE, scale);
                setResult(RESULT_OK, res);

                finish();
            }
        });

        // Restoring runs after the listeners are set and before the first updateImageView, so the
        // preview opens at the stored settings; keys are the identifier followed by a suffix,
        // giving each image its own entries.
        translationX = sharedPreferences.getInt(id + ApplicationConstants.SharedPreferencesConfigurationPositionScale.SUFFIX_POSX, 0);
        translationY = sharedPreferences.getInt(id + ApplicationConstants.SharedPreferencesConfigurationPositionScale.SUFFIX_POSY, 0);
        scale = sharedPreferences.getFloat(id + ApplicationConstants.SharedPreferencesConfigurationPositionScale.SUFFIX_SCALE, 1);

        // Without this call the restored values would stay in the fields and not reach the view
        // until the first button press.
        updateImageView();
    }

    /**
     * The view's translation and scale are replaced, not added to, so the view always shows
     * exactly the current fields; with the default pivot at the view's center, zoom grows or
     * shrinks the image around its middle.
     */
    private void updateImageView() {
        configureImageView.setTranslationX(translationX);
        configureImageView.setTranslationY(translationY);
        configureImageView.setScaleX(scale);
        configureImageView.setScaleY(scale);
    }

    @Override
    protected void onDestroy() {
        // The speech engine's service is released with the screen.
        ttsEngine.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // No result intent is set here, so the caller receives RESULT_CANCELED with null data.
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Volume keys are consumed here and always act on the music stream with the system volume
     * panel shown; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //Changement du volume de l'application
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
