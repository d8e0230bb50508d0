package fr.rendatro.elipse.derireader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import fr.rendatro.elipse.derireader.activities.CalibrationActivity;
import fr.rendatro.elipse.derireader.activities.LaunchActivity;
import fr.rendatro.elipse.derireader.utils.ApplicationConstants;

/**
 * Dans MainActivity il y a l'initialisation des préférences et la vérification des dimensions spécifiques
 * pour certain dispositif
 */

public class MainActivity extends AppCompatActivity {

    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for onKeyDown, which adjusts the volume.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //Initialisation d'une variable système
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

        //Récupération des préférences de l'application
        SharedPreferences sharedPref = getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        //On initialiser la vitesse de lecture si elle n'a jamais été initialisé
        if (!sharedPref.contains(ApplicationConstants.SharedPreferencesKey.TTS_SPEECH_RATE)) {

            //Création du SharedPreference
            SharedPreferences.Editor editor = sharedPref.edit();

            //Définition des données
            editor.putFloat(ApplicationConstants.SharedPreferencesKey.TTS_SPEECH_RATE, 1f);
            // All three defaults are written together, and only when TtsSpeechRate is missing. A
            // missing delay key alone is never refilled here.
            editor.putInt(ApplicationConstants.SharedPreferencesKey.DELAY_MULTIPLE_TAP, ApplicationConstants.EventConstants.INITIAL_DELAY_MULTIPLE_TAP);
            editor.putInt(ApplicationConstants.SharedPreferencesKey.DELAY_LONG_TAP, ApplicationConstants.EventConstants.INITIAL_DELAY_LONG_TAP);

            //Application des modifications effectuées
            editor.apply();
        }

        //Vérification si les préférences "SizeScreenWidthInMm" existe
        if (sharedPref.contains(ApplicationConstants.SharedPreferencesKey.SIZE_SCREEN_WIDTH_MM)) {

            //Si les préférences existe, alors l'utilisateur a déjà calibré l'application
            //On ouvre la LaunchActivity
            Intent i = new Intent(MainActivity.this, LaunchActivity.class);
            // finish() runs right away, so the result of request 1 never comes back here.
            // onActivityResult only acts on request 3.
            startActivityForResult(i, ApplicationConstants.RequestCode.MAIN_LAUNCH);
            finish();
        } else {

            //Sinon, l'utilisateur n'a jamais lancé l'application
            //On commence par sauvegarder les dimensions en pixel
            SharedPreferences.Editor editor = sharedPref.edit();

            //Récupération de la taille de l'écran
            Point size = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                getDisplay().getRealSize(size);
                // The swap always leaves the longer side in x, so the width is the landscape
                // width. For example, 1080 x 2340 becomes x = 3420, y = 1080, then x = 2340. This
                // only happens on this branch.
                if (size.x < size.y) {
                    size.x += size.y;
                    size.y = size.x - size.y;
                    size.x -= size.y;
                }
            } else {
                WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                manager.getDefaultDisplay().getRealSize(size);
            }

            //Sauvegarde de la largeur et de la longueur de l'écran
            editor.putFloat(ApplicationConstants.SharedPreferencesKey.SIZE_SCREEN_WIDTH_PIXEL, size.x);
            // Pixel sizes are stored as floats, even though Point holds ints.
            editor.putFloat(ApplicationConstants.SharedPreferencesKey.SIZE_SCREEN_HEIGHT_PIXEL, size.y);

            //Vérification si l'appareil a une dimension prédéfini
            if (ApplicationConstants.predefinedTabletDimension.containsKey(Build.MODEL)) {

                //Récupération de la dimension prédéfini de l'écran
                PointF dim = ApplicationConstants.predefinedTabletDimension.get(Build.MODEL);

                //Sauvegarde de la largeur et de la longueur de l'écran
                if (dim != null) {
                    // Writing the mm width also marks the device as calibrated, so later launches
                    // skip calibration.
                    editor.putFloat(ApplicationConstants.SharedPreferencesKey.SIZE_SCREEN_WIDTH_MM, dim.x);
                    editor.putFloat(ApplicationConstants.SharedPreferencesKey.SIZE_SCREEN_HEIGHT_MM, dim.y);
                    editor.apply();
                }

                //On ouvre la LaunchActivity
                Intent i = new Intent(MainActivity.this, LaunchActivity.class);
                startActivityForResult(i, ApplicationConstants.RequestCode.MAIN_LAUNCH);
                finish();
            } else {

                //La dimension n'a pas de dimension en mm prédéfini, on lance donc la calibration tout en sauvegardant les valeurs qui ont été calculé
                editor.apply();
                Intent i = new Intent(MainActivity.this, CalibrationActivity.class);
                // There is no finish() here, so this activity stays alive to receive request 3 and
                // open LaunchActivity once calibration succeeds.
                startActivityForResult(i, ApplicationConstants.RequestCode.CALIBRATION_LAUNCH);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Si le résultat de l'activité est un succès et si le code est 3
        //On ouvre la LaunchActivity
        if (resultCode == RESULT_OK && requestCode == ApplicationConstants.RequestCode.CALIBRATION_LAUNCH) {
            Intent i = new Intent(MainActivity.this, LaunchActivity.class);
            startActivityForResult(i, ApplicationConstants.RequestCode.MAIN_LAUNCH);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //Changement du volume de l'application
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Both volume keys drive the music stream. Returning true consumes the key, so the
                // system does not also apply its own volume change.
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
