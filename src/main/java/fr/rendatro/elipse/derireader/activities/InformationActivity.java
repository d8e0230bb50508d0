/*
 * Reads a fixed list of information sentences aloud with the platform TextToSpeech engine, driven
 * by the same gestures as the description screen. A tap plays or pauses, a swipe up or down moves
 * one sentence, and a double tap or back closes with RESULT_OK. The gesture methods queue
 * utterances through launchSpeaking, and the engine's completion callbacks, run on the main
 * thread, advance or reset indexSpeech and the flags they share.
 */
package fr.rendatro.elipse.derireader.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;

import fr.rendatro.elipse.derireader.R;
import fr.rendatro.elipse.derireader.eventshandler.NavigationControlListener;
import fr.rendatro.elipse.derireader.utils.ApplicationConstants;
import fr.rendatro.elipse.derireader.utils.ApplicationFunctionalities;

import java.util.ArrayList;
import java.util.Locale;

public class InformationActivity extends AppCompatActivity {
    //Android vars
    private AudioManager audioManager;

    //Navigation vars
    private TextToSpeech ttsEngine;
    /**
     * Six fixed sentences. The last is the quit prompt, so size()-1 is 5.
     */
    private ArrayList<String> sentencesToSpeech;
    /**
     * The current sentence, kept within 0..5 by the wrap-around in next and previous.
     */
    private int indexSpeech;
    /**
     * Speech has been launched and has not yet finished or been paused. The tap handler reads it.
     */
    private boolean isSpeaking;
    /**
     * Continuous reading is on, so each finished sentence advances the index.
     */
    private boolean isPlaying;
    /**
     * Set by pause, so that a swipe down afterwards skips the interrupted sentence.
     */
    private boolean lastActionIsPause;

    //Life Cycle functions
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationFunctionalities.activityConfigureFullScreen(this);
        ApplicationFunctionalities.loadViewToActivity(this, R.layout.information_layout);

        //Used to adjust the volume with the volume keys
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //Init TTS
        ttsEngine = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The language can be set only once the engine is bound.
                if (status == TextToSpeech.SUCCESS)
                    ttsEngine.setLanguage(Locale.FRANCE);
            }
        });

        //Get saved values
        SharedPreferences applicationPreferencesSharedPreferences = getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The saved speech rate, or the engine's normal 1.0f when none was saved.
        float ttsSpeechRate = applicationPreferencesSharedPreferences.getFloat(ApplicationConstants.SharedPreferencesKey.TTS_SPEECH_RATE, 1.0f);

        //Init values
        ttsEngine.setSpeechRate(ttsSpeechRate);

        ttsEngine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) { }

            @Override
            public void onDone(String utteranceId) {
                // The engine calls back on its own thread: the index and flags are changed on
                // the main thread, as the gestures change them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (utteranceId) {
                            case ApplicationConstants.TTSUtteranceID.UTTERANCE_ID_NEXT:
                                actionUtteranceNext();
                                break;
                            case ApplicationConstants.TTSUtteranceID.UTTERANCE_ID_NEXT_ITERATION:
                                actionUtteranceNextIteration();
                                break;
                            case ApplicationConstants.TTSUtteranceID.UTTERANCE_ID_END:
                                actionUtteranceEnd();
                                break;
                        }
                    }
                });
            }

            @Override
            public void onError(String utteranceId) { }
        });

        //Set sentences to speech
        sentencesToSpeech = new ArrayList<>();
        // The order of these additions is the reading order. The quit prompt must stay last,
        // because launchSpeaking gives the last entry the END id.
        sentencesToSpeech.add(ApplicationConstants.InformationTextTTS.LOGO_DERI);
        sentencesToSpeech.add(ApplicationConstants.InformationTextTTS.INFO_APP);
        sentencesToSpeech.add(ApplicationConstants.InformationTextTTS.INFO_VERSION);
        sentencesToSpeech.add(ApplicationConstants.InformationTextTTS.LOGO_CPV);
        sentencesToSpeech.add(ApplicationConstants.InformationTextTTS.INFO_CPV);
        sentencesToSpeech.add(ApplicationConstants.InformationTextTTS.INFO_QUIT);

        indexSpeech = 0;
        isSpeaking = false;
        isPlaying = false;
        lastActionIsPause = false;

        //Add listener
        NavigationControlListener onNavigationControlListener = new NavigationControlListener(this) {
            @Override
            public void singleTap() {
                // Pauses while speech runs, and otherwise starts continuous reading from
                // indexSpeech.
                if (isSpeaking)
                    pause();
                else
                    play();
            }

            @Override
            public void doubleTap() {
                exit();
            }

            @Override
            public void swipeTop() {
                previous();
            }

            @Override
            public void swipeBottom() {
                next();
            }
        };

        LinearLayout mainLinearLayout = findViewById(R.id.informationMainLayout);
        ScrollView mainScrollViewLayout = findViewById(R.id.informationScrollViewLayout);
        // The same listener on both containers means a gesture over either one acts on one shared
        // state.
        mainLinearLayout.setOnTouchListener(onNavigationControlListener);
        mainScrollViewLayout.setOnTouchListener(onNavigationControlListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys are consumed and act on the music stream, the one TextToSpeech uses by
        // default.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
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
        // Back ends the screen like a double tap, with RESULT_OK.
        exit();
    }

    //Navigation functions
    private void exit() {
        ttsEngine.stop();
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void launchSpeaking(){
        isSpeaking = true;

        // Continuous mode: from index 3, entries 3 and 4 are queued with NEXT and entry 5 with
        // END, each followed by 500 ms of silence. The NEXT completions move the index to 4, then
        // 5, and the END completion resets it to 0.
        if (isPlaying) {
            //Add every utterance
            for (int i = indexSpeech; i < sentencesToSpeech.size()-1; i++) {
                ttsEngine.speak(sentencesToSpeech.get(i), TextToSpeech.QUEUE_ADD, null, ApplicationConstants.TTSUtteranceID.UTTERANCE_ID_NEXT);
                ttsEngine.playSilentUtterance(500, TextToSpeech.QUEUE_ADD, null);
            }
            ttsEngine.speak(sentencesToSpeech.get(sentencesToSpeech.size()-1), TextToSpeech.QUEUE_ADD, null, ApplicationConstants.TTSUtteranceID.UTTERANCE_ID_END);
            ttsEngine.playSilentUtterance(500, TextToSpeech.QUEUE_ADD, null);
        }
        else {
            // Step mode queues just the current entry. Its completion moves the index on, or
            // resets it to 0 after the quit prompt.
            if (indexSpeech != sentencesToSpeech.size()-1)
                ttsEngine.speak(sentencesToSpeech.get(indexSpeech), TextToSpeech.QUEUE_ADD, null, ApplicationConstants.TTSUtteranceID.UTTERANCE_ID_NEXT_ITERATION);
            else
                ttsEngine.speak(sentencesToSpeech.get(indexSpeech), TextToSpeech.QUEUE_ADD, null, ApplicationConstants.TTSUtteranceID.UTTERANCE_ID_END);
        }
    }

    private void actionUtteranceNext(){
        indexSpeech++;
    }

    private void actionUtteranceNextIteration(){
        indexSpeech++;
        isSpeaking = false;
    }

    private void actionUtteranceEnd(){
        indexSpeech = 0;
        isSpeaking = false;
        isPlaying = false;
        lastActionIsPause = false;
    }

    private void pause(){
        // onDone does not arrive for the stopped sentence, so the index stays on it and a later
        // play repeats it from its start.
        ttsEngine.stop();
        isSpeaking = false;
        isPlaying = false;
        lastActionIsPause = true;
    }

    private void play(){
        // Stopping first makes the queue start empty. Continuous reading then runs from the
        // current index to the quit prompt.
        ttsEngine.stop();
        isPlaying = true;
        lastActionIsPause = false;
        launchSpeaking();
    }

    private void next(){
        ttsEngine.stop();

        // The index advances only while it still names the sentence just heard. After a step-mode
        // sentence ends, onDone has already advanced it. At index 5 it wraps to 0.
        if (isSpeaking || lastActionIsPause) {
            if (indexSpeech != sentencesToSpeech.size()-1)
                indexSpeech++;
            else
                indexSpeech = 0;
        }

        lastActionIsPause = false;
        launchSpeaking();
    }

    private void previous(){
        ttsEngine.stop();

        // Steps back with a wrap from 0 to 5, whatever the speaking state.
        if (indexSpeech != 0)
            indexSpeech--;
        else
            indexSpeech = sentencesToSpeech.size()-1;

        lastActionIsPause = false;
        launchSpeaking();
    }
}
