package fr.rendatro.elipse.derireader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.Objects;

public final class ApplicationFunctionalities {

    /**
     * Throws so that even a reflective call cannot create an instance of this holder of static
     * helpers.
     */
    private ApplicationFunctionalities(){
        throw new AssertionError();
    }

    //Used recursion in order to make sure that everything is deleted.
    private static void deleteDirectoryAndContent(File dir){
        // Children go first because File.delete fails on a directory that still holds entries.
        if (dir.isDirectory())
        {
            // listFiles returns null on an I/O error, which turns into a NullPointerException
            // here.
            for (File children : Objects.requireNonNull(dir.listFiles()))
            {
                deleteDirectoryAndContent(children);
            }
        }
        //Still deleted even if not directory.
        dir.delete();
    }

    public static void emptyTemporaryDirectory(AppCompatActivity activity){
        // getDir creates the directory when it is missing; only its contents are removed and the
        // directory itself is kept.
        File dir =  activity.getDir(ApplicationConstants.PATH_TO_TEMPORARY_DIRECTORY, Context.MODE_PRIVATE);
        for (File file : Objects.requireNonNull(dir.listFiles()))
        {
            deleteDirectoryAndContent(file);
        }
    }

    public static void activityConfigureFullScreen(final AppCompatActivity activity){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            // Lets content draw under the system bars instead of being inset by them.
            activity.getWindow().setDecorFitsSystemWindows(false);

            Handler mainHandler = new Handler(Looper.getMainLooper());
            AppCompatActivity fullScreenActivity = activity;
            Runnable myRunnable = new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.R)
                @Override
                public void run() {
                    WindowInsetsController insetsController = fullScreenActivity.getWindow().getInsetsController();

                    if(insetsController != null){
                        insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());

                        // A swipe brings the bars back only briefly, after which they hide again.
                        insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    }
                }
            };
            // Posted to the main looper so the hiding runs on the UI thread after the current
            // work; if the controller is still null then, the bars stay shown.
            mainHandler.post(myRunnable);
        }
        else{
            final View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    //Keep the navigation buttons hidden.
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    //Ensure everything keeps in "immersive mode" even after hiding and showing the UI again.
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    //Ensure we are in fullscreen and hide the status bar.
            );
            //Reapply the flags whenever the system UI visibility changes.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {

                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            //Keep the navigation buttons hidden.
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            //Ensure everything keeps in "immersive mode" even after hiding and showing the UI again.
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            //Ensure we are in fullscreen and hide the status bar.
                    );
                }
            });
        }
    }

    public static void loadViewToActivity(AppCompatActivity activity, int layoutId){
        activity.setContentView(layoutId);

        //Landscape only, in either direction following the sensor.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Converts between screen pixels and millimetres using the calibration values, each axis with
     * its own ratio.
     */
    public static final class PixelConverter {
        /**
         * Dimension of the screen in Mm, gotten from the calibration preferences.
         */
        private final float widthMm;
        private final float heightMm;
        //Dimension of the screen in pixels, gotten from the calibration preferences.
        private final float widthPixel;
        private final float heightPixel;

        public PixelConverter(AppCompatActivity activity){
            SharedPreferences sharedPref = activity.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

            //A value of -1 means the preference is missing.
            widthMm = sharedPref.getFloat(ApplicationConstants.SharedPreferencesKey.SIZE_SCREEN_WIDTH_MM, -1);
            heightMm = sharedPref.getFloat(ApplicationConstants.SharedPreferencesKey.SIZE_SCREEN_HEIGHT_MM, -1);
            widthPixel = sharedPref.getFloat(ApplicationConstants.SharedPreferencesKey.SIZE_SCREEN_WIDTH_PIXEL, -1);
            heightPixel = sharedPref.getFloat(ApplicationConstants.SharedPreferencesKey.SIZE_SCREEN_HEIGHT_PIXEL, -1);
            // When any value is missing, a message is shown and the activity is finished with
            // RESULT_CANCELED.
            if(widthMm == -1 || heightMm == -1 || widthPixel == -1 || heightPixel == -1) {
                Toast.makeText(activity, "Error in calibration information of the device (access denied or not calibrated) !", Toast.LENGTH_LONG).show();
                activity.setResult(Activity.RESULT_CANCELED, null);
                activity.finish();
            }
        }

        public PointF fromPixelToMm(Point point){
            PointF result = new PointF();
            // With 216 mm over 1920 pixels, 100 pixels give 11.25 mm.
            result.x = (point.x * (widthMm / widthPixel));
            result.y = (point.y * (heightMm / heightPixel));

            return result;
        }

        public Point fromMmToPixel(PointF point){
            Point result = new Point();
            // Rounds to the nearest pixel, so 11.25 mm on 1920 pixels over 216 mm gives 100, and a
            // round trip can shift a point by up to half a pixel.
            result.x = Math.round(point.x * (widthPixel / widthMm));
            result.y = Math.round(point.y * (heightPixel / heightMm));

            return result;
        }
    }
}
