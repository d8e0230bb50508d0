/*
 * Copies the file behind the intent's content URI into the app's private storage and shows the
 * copy's progress. onCreate starts a worker thread, which writes the data to a fixed temporary
 * file while updating the progress bar. It then finishes with RESULT_OK and the file's absolute
 * path, or with RESULT_CANCELED when there is no URI, no stream, or a read or write error. Back is
 * ignored, so the screen ends only through exitSuccess or exitCancel.
 */
package fr.rendatro.elipse.derireader.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import fr.rendatro.elipse.derireader.R;
import fr.rendatro.elipse.derireader.utils.ApplicationConstants;
import fr.rendatro.elipse.derireader.utils.ApplicationFunctionalities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity to tell the user that the application is loading a file
 * (very useful with heavy files)
 */
public class LoadingActivity extends AppCompatActivity {

    //Android vars
    private AudioManager audioManager;

    //Data vars
    private Uri uri;

    //Design vars
    private ProgressBar loadingProgressBar;

    //Life Cycle functions
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationFunctionalities.activityConfigureFullScreen(this);
        ApplicationFunctionalities.loadViewToActivity(this, R.layout.loading_layout);

        //Used to adjust the volume with the volume keys
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //Get data to load
        uri = getIntent().getData();

        loadingProgressBar = findViewById(R.id.loadingProgressBar);

        // Runs off the main thread so that a long copy does not block the screen. Every path
        // through it ends in exitSuccess or exitCancel.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (uri != null) {
                    try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                        if (inputStream != null) {
                            //We load the file in a tmp file (called "app.deri")
                            File temporaryDirectory = getDir(ApplicationConstants.PATH_TO_TEMPORARY_DIRECTORY, MODE_PRIVATE);
                            // Uses the same name on every load, so each copy replaces the previous
                            // one.
                            File temporaryFileDeri = new File(temporaryDirectory, "app.deri");

                            //Remove a previous temporary file
                            if(temporaryFileDeri.exists()) {
                                //delete the file
                                temporaryFileDeri.delete();
                            }

                            //Copy the file
                            try (OutputStream out = new FileOutputStream(temporaryFileDeri)) {
                                byte[] buf = new byte[1024];
                                int len;
                                // The total is the stream's available() count, taken once before
                                // copying. With 4096 available, the first 1024-byte block shows 25
                                // on the bar.
                                float inputStreamLength = inputStream.available();
                                float inputStreamDoneLength = 0;

                                //While there is byte to be read
                                while ((len = inputStream.read(buf)) > 0) {
                                    out.write(buf, 0, len);
                                    inputStreamDoneLength += len;
                                    loadingProgressBar.setProgress(Math.round((inputStreamDoneLength / inputStreamLength) * 100));
                                }
                            }

                            // The output stream has already been closed by its try block, so the
                            // file is complete before its path is returned.
                            final String pathToIOD = temporaryFileDeri.getAbsolutePath();
                            exitSuccess(pathToIOD);
                        }
                        else
                            exitCancel();
                    }
                    catch (IOException e) {
                        // Any I/O failure while opening, reading or writing ends the screen as
                        // cancelled.
                        e.printStackTrace();
                        exitCancel();
                    }

                }
                else
                    exitCancel();
            }
        };

        // Nothing keeps a reference to the thread. It ends when the copy and the call to finish
        // are done.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed and change the music stream, and the panel is shown.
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
    public void onBackPressed() {
        // Avoid exit app with back button
    }

    //Exit functions
    private void exitCancel(){
        // No result data is set here. The caller sees only RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void exitSuccess(String pathToIOD){
        Intent res = new Intent();
        // The absolute path of the copy, under the FILE extra, is the only data returned.
        res.putExtra(ApplicationConstants.IntentExtrasID.FILE, pathToIOD);
        setResult(Activity.RESULT_OK, res);
        finish();
    }
}
