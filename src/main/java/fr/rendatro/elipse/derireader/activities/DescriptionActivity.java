/*
 * Reads a description aloud, sentence by sentence, with the platform TextToSpeech engine and shows
 * the same lines on screen. onCreate splits the text passed in the intent into sentences and
 * appends the spoken quit prompt. It then builds one TextView per line and binds a gesture
 * listener: a tap plays or pauses, a vertical swipe steps through the sentences, and a double tap
 * closes with RESULT_OK. The gesture methods queue speech through launchSpeaking. The engine's
 * completion callbacks move indexSpeech and clear the flags on the main thread, so both sides
 * share one position and state.
 */
package fr.rendatro.elipse.derireader.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fr.rendatro.elipse.derireader.R;
import fr.rendatro.elipse.derireader.eventshandler.NavigationControlListener;
import fr.rendatro.elipse.derireader.utils.ApplicationConstants;
import fr.rendatro.elipse.derireader.utils.ApplicationFunctionalities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class DescriptionActivity extends AppCompatActivity {

    //Android vars
    private AudioManager audioManager;

    //Navigation vars
    private TextToSpeech ttsEngine;
    /**
     * Sentences in speaking order. The last entry is always the spoken quit prompt, so the list is
     * never empty and size()-1 is always a valid index.
     */
    private ArrayList<String> sentencesToSpeech;
    /**
     * The sentence being spoken, or the next one to speak. next and previous wrap it so it stays
     * within 0..size()-1.
     */
    private int indexSpeech;
    /**
     * True from launchSpeaking until the sentence or run finishes or is paused. A single tap reads
     * it to choose between pause and play.
     */
    private boolean isSpeaking;
    /**
     * True during continuous reading started by a tap. In that mode each finished sentence
     * advances the index instead of stopping.
     */
    private boolean isPlaying;
    /**
     * Set only by pause, so that the next swipe down moves past the interrupted sentence instead
     * of repeating it.
     */
    private boolean lastActionIsPause;

    //Life Cycle functions
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationFunctionalities.activityConfigureFullScreen(this);
        ApplicationFunctionalities.loadViewToActivity(this, R.layout.description_layout);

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
        // Uses the rate saved in the app's preferences, or 1.0f, the engine's normal rate, when
        // none was saved.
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
        String descriptionText = getIntent().getStringExtra(ApplicationConstants.IntentExtrasID.DESCRIPTION_CONTENT);
        System.out.println(descriptionText);

        if (descriptionText != null) {
            // Each line becomes one sentence, and every line that is exactly "", "\n", "\r", "\t"
            // or a single space is dropped. For "A\n\nB" the split gives A, empty, B, and the list
            // becomes A, B, then the quit prompt. A line of two spaces is kept.
            String[] splitDescriptionText = descriptionText.split("\n");
            Collections.addAll(sentencesToSpeech, splitDescriptionText);
            sentencesToSpeech.removeAll(Arrays.asList("", "\n", "\r", "\t", " "));
        }

        //Add "Double-cliquez pour quitter" every time
        sentencesToSpeech.add(ApplicationConstants.DescriptionConstants.TTS_QUIT);

        indexSpeech = 0;
        isSpeaking = false;
        isPlaying = false;
        lastActionIsPause = false;

        //Set description text
        LinearLayout descriptionContentLinearLayout = findViewById(R.id.descriptionContentLinearLayout);
        LinearLayout.LayoutParams tvLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvLayoutParam.setMargins(0, 0, 0,15);
        TextView tmp;

        //Add title
        tmp = new TextView(this);
        tmp.setText(ApplicationConstants.DescriptionConstants.TEXT_TITLE);
        tmp.setTextSize(30.0f);
        tmp.setTextColor(ApplicationConstants.Color.MAIN_COLOR);
        tmp.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tmp.setGravity(Gravity.CENTER);
        tmp.setTypeface(Typeface.DEFAULT_BOLD);
        tmp.setBackgroundColor(ApplicationConstants.Color.GRAY);
        descriptionContentLinearLayout.addView(tmp, tvLayoutParam);

        // Stops before the last entry: the spoken quit prompt gets no view here, and the on-screen
        // quit text is added after the loop instead.
        for (int i = 0; i < sentencesToSpeech.size()-1 ; i++) {
            tmp = new TextView(this);
            tmp.setText(sentencesToSpeech.get(i));
            tmp.setTextSize(30.0f);
            tmp.setTextColor(ApplicationConstants.Color.MAIN_COLOR);
            tmp.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tmp.setGravity(Gravity.CENTER);

            tmp.setBackgroundColor(ApplicationConstants.Color.GRAY);
            descriptionContentLinearLayout.addView(tmp, tvLayoutParam);
        }

        tmp = new TextView(this);
        tmp.setText(ApplicationConstants.DescriptionConstants.TEXT_QUIT);
        tmp.setTextSize(30.0f);
        tmp.setTextColor(ApplicationConstants.Color.MAIN_COLOR);
        tmp.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tmp.setGravity(Gravity.CENTER);
        tmp.setBackgroundColor(ApplicationConstants.Color.GRAY);
        descriptionContentLinearLayout.addView(tmp);

        //Add listener
        NavigationControlListener onNavigationControlListener = new NavigationControlListener(this) {
            @Override
            public void singleTap() {
                // A tap during speech pauses. Otherwise it starts continuous reading from
                // indexSpeech.
                if (isSpeaking) {
                    pause();
                }
                else {
                    play();
                }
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

        LinearLayout descriptionMainLinearLayout = findViewById(R.id.descriptionMainLayout);
        ScrollView descriptionScrollViewLayout = findViewById(R.id.descriptionScrollViewLayout);
        // Both containers share one listener, so a gesture over either drives the same state.
        descriptionMainLinearLayout.setOnTouchListener(onNavigationControlListener);
        descriptionScrollViewLayout.setOnTouchListener(onNavigationControlListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys are consumed and always adjust the music stream, which TextToSpeech uses
        // by default. Other keys keep their normal handling.
        switch(keyCode) {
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
        // Back acts like a double tap: speech stops and the result is RESULT_OK.
        exit();
    }

    //Navigation functions
    private void exit(){
        ttsEngine.stop();
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Adds to the engine queue without flushing it. Every caller stops the engine first, so
     * nothing from an earlier launch is still queued.
     */
    private void launchSpeaking(){
        isSpeaking = true;

        // Continuous mode queues every remaining sentence with the NEXT id and the quit prompt
        // with END, each followed by 500 ms of silence. From index 1 of A, B, Q, it queues B then
        // Q. Finishing B sets the index to 2, and finishing Q resets it to 0.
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
            // Step mode speaks one sentence. Its NEXT_ITERATION completion moves the index on and
            // clears isSpeaking, and the quit prompt's END sends the index back to 0.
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

    /**
     * A stopped utterance reports no onDone, so the index stays on the interrupted sentence and
     * play restarts that sentence from its start.
     */
    private void pause(){
        ttsEngine.stop();
        isSpeaking = false;
        isPlaying = false;
        lastActionIsPause = true;
    }

    /**
     * isPlaying is not cleared by swipes, so stepping during continuous reading keeps continuous
     * reading going.
     */
    private void play(){
        ttsEngine.stop();
        isPlaying = true;
        lastActionIsPause = false;
        launchSpeaking();
    }

    private void next(){
        ttsEngine.stop();

        // Advances only while the index still points at the sentence just heard, that is, during
        // speech or after a pause. In step mode, onDone has already advanced it. With A, B, Q: a
        // swipe speaks A, and once A ends the next swipe speaks B. A swipe during A also speaks B.
        // At the quit prompt the index wraps to 0.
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

        // Wraps from the first sentence to the quit prompt. Once a step-mode sentence has
        // finished, the index has already moved on, so a swipe up replays the sentence just heard.
        if (indexSpeech != 0)
            indexSpeech--;
        else
            indexSpeech = sentencesToSpeech.size()-1;

        lastActionIsPause = false;
        launchSpeaking();
    }
}
