package fr.rendatro.elipse.derireader.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import fr.rendatro.elipse.derireader.R;
import fr.rendatro.elipse.derireader.eventshandler.CalibrationNavigationListener;
import fr.rendatro.elipse.derireader.utils.ApplicationConstants;
import fr.rendatro.elipse.derireader.utils.ApplicationFunctionalities;

import java.util.Locale;

/**
 * Dans CalibrationActivity, il y a plein de vérification d'intégrité des dimensions
 * et la possibilité de calibrer l'application
 */

public class CalibrationActivity extends AppCompatActivity {

    private boolean firstCalibration;
    private EditText calibrationEditWidth, calibrationEditHeight;
    private AudioManager audioManager;
    private TextToSpeech ttsEngine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Configuration de l'activité en mode "full screen"
        ApplicationFunctionalities.activityConfigureFullScreen(this);
        ApplicationFunctionalities.loadViewToActivity(this, R.layout.calibration_layout);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //Accès aux préférences de l'application
        SharedPreferences sharedPref = getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        //Elément graphiques de la page
        final Button calibrationButtonValidate = findViewById(R.id.calibrationButtonValidate);
        final Button calibrationButtonCancel = findViewById(R.id.calibrationButtonCancel);
        calibrationEditWidth = findViewById(R.id.calibrationEditWidth);
        calibrationEditWidth.setTransformationMethod(null);
        calibrationEditHeight = findViewById(R.id.calibrationEditHeight);
        calibrationEditHeight.setTransformationMethod(null);

        //Vérification du premier calibrage
        firstCalibration = !sharedPref.contains(ApplicationConstants.SharedPreferencesKey.SIZE_SCREEN_WIDTH_MM);

        //Initialisation du Tts
        ttsEngine = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The language can be set only once the engine is bound.
                if (status == TextToSpeech.SUCCESS)
                    ttsEngine.setLanguage(Locale.FRANCE);
            }
        });

        //Interaction de navigation avec le bouton de validation
        calibrationButtonValidate.setOnTouchListener(new CalibrationNavigationListener(this) {
            @Override
            public void singleTap() {
                // Stopping first, together with QUEUE_FLUSH, means only the latest tapped label is
                // spoken.
                ttsEngine.stop();
                ttsEngine.speak(calibrationButtonValidate.getText(), TextToSpeech.QUEUE_FLUSH, null, null);
            }

            @Override
            public void doubleTap() {
                ttsEngine.stop();


                // If either field is empty, only a toast is shown and neither value is parsed.
                if (calibrationEditWidth.getText().toString().equals("") || calibrationEditHeight.getText().toString().equals(""))
                    Toast.makeText(CalibrationActivity.this, "Si vous souhaitez valider, il vous faut rentrer les dimensions de l'écran !", Toast.LENGTH_LONG).show();
                else {

                    //Vérifications des valeurs rentrées
                    float mmWidth, mmHeight;
                    try {
                        mmWidth = Float.parseFloat(calibrationEditWidth.getText().toString());
                        mmHeight = Float.parseFloat(calibrationEditHeight.getText().toString());
                    } catch (NumberFormatException e) {
                        // A text that is no number, such as a lone ".", counts as not entered.
                        Toast.makeText(CalibrationActivity.this, ApplicationConstants.Calibration.MESSAGE_EMPTY, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Both sides are accepted only from 30 to 1000 mm inclusive. Anything outside
                    // shows a toast and nothing is saved.
                    if (mmWidth < ApplicationConstants.Calibration.MINIMAL_WIDTH || mmWidth > ApplicationConstants.Calibration.MAXIMAL_WIDTH)
                        Toast.makeText(CalibrationActivity.this, ApplicationConstants.Calibration.MESSAGE_WIDTH, Toast.LENGTH_LONG).show();
                    else if (mmHeight < ApplicationConstants.Calibration.MINIMAL_HEIGHT || mmHeight > ApplicationConstants.Calibration.MAXIMAL_HEIGHT)
                        Toast.makeText(CalibrationActivity.this, ApplicationConstants.Calibration.MESSAGE_HEIGHT, Toast.LENGTH_LONG).show();
                    else
                        validate(mmWidth, mmHeight);
                }
            }
        });

        //Interaction de navigation avec le bouton d'annulation
        calibrationButtonCancel.setOnTouchListener(new CalibrationNavigationListener(this) {
            @Override
            public void singleTap() {
                ttsEngine.stop();
                ttsEngine.speak(calibrationButtonCancel.getText(), TextToSpeech.QUEUE_FLUSH, null, null);
            }

            @Override
            public void doubleTap() {
                ttsEngine.stop();
                cancel();
            }
        });

        //Vérification si c'est le premier calibrage ou non
        if (firstCalibration)
            calibrationButtonCancel.setVisibility(View.GONE);
        else {
            // Locale.US forces a '.' decimal separator, which Float.parseFloat reads back on
            // validation. A French locale would write "215,3" instead of "215.3".
            calibrationEditWidth.setText(String.format(Locale.US, "%.1f", sharedPref.getFloat(ApplicationConstants.SharedPreferencesKey.SIZE_SCREEN_WIDTH_MM, 0)));
            calibrationEditHeight.setText(String.format(Locale.US, "%.1f", sharedPref.getFloat(ApplicationConstants.SharedPreferencesKey.SIZE_SCREEN_HEIGHT_MM, 0)));
        }
    }

    @Override
    protected void onDestroy() {
        // The speech engine's service is released with the screen.
        ttsEngine.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back goes through cancel(), so it is blocked on a first calibration just like the cancel
        // button.
        cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        //Changement de volume de l'application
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

    private void cancel() {

        //Si le premier calibrage n'a jamais été effectué, on ne peut annuler
        //Sinon, on peut annuler
        if (firstCalibration)
            Toast.makeText(this, ApplicationConstants.Calibration.MESSAGE_IMPOSSIBLE_CANCEL, Toast.LENGTH_LONG).show();
        else {


            //On informe l'activité parente que nous sommes sorti de cette page
            setResult(RESULT_CANCELED);
            // Nothing is written on cancel, and the previously saved sizes stay in place.
            finish();
        }
    }

    private void validate(float mmWidth, float mmHeight) {

        //Accès au préférence de l'application
        SharedPreferences sharedPref = getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        //Validation des informations rentrées
        editor.putFloat(ApplicationConstants.SharedPreferencesKey.SIZE_SCREEN_WIDTH_MM, mmWidth);
        editor.putFloat(ApplicationConstants.SharedPreferencesKey.SIZE_SCREEN_HEIGHT_MM, mmHeight);

        // apply() writes asynchronously, but the new values are visible in memory to any reader
        // right away.
        editor.apply();

        //On informe l'activité parente que nous sommes sorti de cette page
        setResult(RESULT_OK);
        finish();
    }
}
