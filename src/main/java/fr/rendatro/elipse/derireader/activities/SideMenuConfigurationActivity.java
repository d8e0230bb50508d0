/*
 * Lets the user choose how the screen is split between the map part and the side menu, and saves
 * the resulting menu width. The screen width in pixels comes from shared preferences, and the
 * millimetre limits are turned into pixel bounds once in onCreate. A touch on either part goes
 * through actionForDERiLayout or actionForMenuLayout. Both clamp the result and set only the map
 * view's width. The menu width is never set directly: a delayed update Runnable reads both
 * measured widths into the fields and the labels. A double tap on validate stores the last
 * measured menu width and returns RESULT_OK, while cancel, back and a double tap on cancel return
 * RESULT_CANCELED and write nothing.
 */
package fr.rendatro.elipse.derireader.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import fr.rendatro.elipse.derireader.R;
import fr.rendatro.elipse.derireader.eventshandler.NavigationControlListener;
import fr.rendatro.elipse.derireader.eventshandler.SizeSideMenuListener;
import fr.rendatro.elipse.derireader.utils.ApplicationConstants;
import fr.rendatro.elipse.derireader.utils.ApplicationFunctionalities;

import java.util.Locale;

public class SideMenuConfigurationActivity extends AppCompatActivity
{
    private Button sideMenuConfigurationButtonValidate, sideMenuConfigurationButtonCancel;
    private TextView sideMenuConfigurationTextViewDERiVisualisation, sideMenuConfigurationTextViewMenuVisualisation;

    private ApplicationFunctionalities.PixelConverter pixelConverter;
    private AudioManager audioManager;

    private TextToSpeech ttsEngine;

    /**
     * Screen width read from preferences. All three widths are in pixels, and the min and max
     * values bound the menu width that any touch can produce.
     */
    private int screenWidthPixel;
    private int minMenuWidthPixel;
    private int maxMenuWidthPixel;

    /**
     * Widths last measured by update. menuPixelWidth is the value validate saves, so it is only as
     * current as the last update run.
     */
    private int iodPixelWidth;
    private int menuPixelWidth;

    /**
     * Main-thread handler. After each width change, update is posted with a short delay so that
     * getWidth() is read once the new layout params are in effect.
     */
    private Handler updateHandler;
    private Runnable update;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ApplicationFunctionalities.activityConfigureFullScreen(this);
        ApplicationFunctionalities.loadViewToActivity(this, R.layout.side_menu_configuration_layout);

        this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        this.sideMenuConfigurationButtonValidate = findViewById(R.id.sideMenuConfigurationButtonValidate);
        this.sideMenuConfigurationButtonCancel = findViewById(R.id.sideMenuConfigurationButtonCancel);

        this.sideMenuConfigurationTextViewDERiVisualisation = findViewById(R.id.sideMenuConfigurationTextViewDERiVisualisation);
        this.sideMenuConfigurationTextViewMenuVisualisation = findViewById(R.id.sideMenuConfigurationTextViewMenuVisualisation);

        // Stored as a float, truncated to int here, and falls back to -1 when the key was never
        // written.
        this.screenWidthPixel = (int) this.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getFloat(ApplicationConstants.SharedPreferencesKey.SIZE_SCREEN_WIDTH_PIXEL, -1);

        this.pixelConverter = new ApplicationFunctionalities.PixelConverter(this);
        // Only the x of the converted point is used; a y of 0 keeps each conversion
        // one-dimensional.
        this.minMenuWidthPixel = this.pixelConverter.fromMmToPixel(new PointF(ApplicationConstants.SideMenu.MINIMAL_MENU_WIDTH_MM, 0)).x;
        // The widest allowed menu still leaves MINIMAL_BOARD_WIDTH_MM of map. For example, a 2000
        // px screen with a 600 px board minimum gives a 1400 px maximum.
        this.maxMenuWidthPixel = this.screenWidthPixel - this.pixelConverter.fromMmToPixel(new PointF(ApplicationConstants.SideMenu.MINIMAL_BOARD_WIDTH_MM, 0)).x;

        final ViewGroup.LayoutParams sideMenuParameters = this.sideMenuConfigurationTextViewDERiVisualisation.getLayoutParams();
        // The map view is sized as the screen minus the saved menu width. When no width was saved,
        // INITIAL_WIDTH_MM converted to pixels is used instead.
        sideMenuParameters.width = this.screenWidthPixel - this.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getInt(ApplicationConstants.SharedPreferencesKey.SIDE_MENU_MENU_LAYOUT_SIZE, this.pixelConverter.fromMmToPixel(new PointF(ApplicationConstants.SideMenu.INITIAL_WIDTH_MM, 0)).x);
        this.sideMenuConfigurationTextViewDERiVisualisation.setLayoutParams(sideMenuParameters);

        // Measures both views, rounds their widths to millimetres for the labels, and refreshes
        // iodPixelWidth and menuPixelWidth.
        this.update = new Runnable()
        {
            @Override
            public void run()
            {
                iodPixelWidth = sideMenuConfigurationTextViewDERiVisualisation.getWidth();
                menuPixelWidth = sideMenuConfigurationTextViewMenuVisualisation.getWidth();

                int IOD_WIDTH_MM = Math.round(pixelConverter.fromPixelToMm(new Point(iodPixelWidth, 0)).x);
                int MENU_WIDTH_MM = Math.round(pixelConverter.fromPixelToMm(new Point(menuPixelWidth, 0)).x);

                sideMenuConfigurationTextViewDERiVisualisation.setText("Partie carte : \n" + IOD_WIDTH_MM + " mm");
                sideMenuConfigurationTextViewMenuVisualisation.setText("Partie menu : \n" + MENU_WIDTH_MM + " mm");
            }
        };
        this.updateHandler = new Handler(Looper.getMainLooper());
        // Runs after a delay rather than at once, since getWidth() is 0 until the views have been
        // laid out.
        this.updateHandler.postDelayed(this.update, 60);

        this.ttsEngine = new TextToSpeech(this.getApplicationContext(), new TextToSpeech.OnInitListener()
        {
            @Override
            public void onInit(int status)
            {
                // The language can be set only once the engine is bound.
                if (status == TextToSpeech.SUCCESS)
                    SideMenuConfigurationActivity.this.ttsEngine.setLanguage(Locale.FRANCE);
            }
        });

        // On the map part, the touch x is passed to actionForDERiLayout, which treats it as the
        // new right edge of the map.
        this.sideMenuConfigurationTextViewDERiVisualisation.setOnTouchListener(new SizeSideMenuListener(SideMenuConfigurationActivity.this)
        {
            @Override
            public void singleTap(Point point)
            {
                actionForDERiLayout(point);
            }

            @Override
            public void move(Point point)
            {
                actionForDERiLayout(point);
            }
        });

        // On the menu part, the touch x is passed to actionForMenuLayout, which treats it as a
        // shift of the boundary.
        this.sideMenuConfigurationTextViewMenuVisualisation.setOnTouchListener(new SizeSideMenuListener(SideMenuConfigurationActivity.this)
        {
            @Override
            public void singleTap(Point point)
            {
                actionForMenuLayout(point);
            }

            @Override
            public void move(Point point)
            {
                actionForMenuLayout(point);
            }
        });

        this.sideMenuConfigurationButtonValidate.setOnTouchListener(new NavigationControlListener(this)
        {
            @Override
            public void singleTap()
            {
                // A single tap only speaks the label, cutting off any speech in progress; the
                // action itself needs a double tap.
                ttsEngine.stop();
                ttsEngine.speak(sideMenuConfigurationButtonValidate.getText(), TextToSpeech.QUEUE_FLUSH, null, null);
            }

            @Override
            public void doubleTap()
            {
                ttsEngine.stop();

                // Marks the side menu as enabled and stores the width last measured by update, not
                // the width a touch just requested.
                SharedPreferences.Editor editor = getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();

                editor.putBoolean(ApplicationConstants.SharedPreferencesKey.SIDE_MENU_ACTIVATED, true);
                editor.putInt(ApplicationConstants.SharedPreferencesKey.SIDE_MENU_MENU_LAYOUT_SIZE, menuPixelWidth);

                editor.apply();

                SideMenuConfigurationActivity.this.setResult(RESULT_OK);
                SideMenuConfigurationActivity.this.finish();
            }
        });

        this.sideMenuConfigurationButtonCancel.setOnTouchListener(new NavigationControlListener(this)
        {
            @Override
            public void singleTap()
            {
                ttsEngine.stop();
                ttsEngine.speak(sideMenuConfigurationButtonCancel.getText(), TextToSpeech.QUEUE_FLUSH, null, null);
            }

            @Override
            public void doubleTap()
            {
                // Leaves preferences untouched, so the previously saved width stays in force.
                SideMenuConfigurationActivity.this.setResult(RESULT_CANCELED);
                SideMenuConfigurationActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // The speech engine's service is released with the screen.
        this.ttsEngine.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // Back behaves exactly like a double tap on cancel.
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event)
    {
        // Volume keys adjust the media stream with the system volume UI shown, and return true so
        // the event goes no further.
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
                this.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                this.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The menu width this touch would leave is the screen width minus x. Within [min, max] the map
     * width becomes x; otherwise the map is sized so the menu is exactly min or max wide. Example
     * with a 2000 px screen, min 300 and max 1400: x=1900 leaves 100 < 300, so the map becomes
     * 1700; x=400 leaves 1600 > 1400, so the map becomes 600.
     */
    private void actionForDERiLayout(Point point)
    {
        int layParWidth = this.screenWidthPixel - point.x;

        if(layParWidth >= minMenuWidthPixel && layParWidth <= maxMenuWidthPixel)
        {
            ViewGroup.LayoutParams sideMenuParameters = sideMenuConfigurationTextViewDERiVisualisation.getLayoutParams();
            sideMenuParameters.width = point.x;
            sideMenuConfigurationTextViewDERiVisualisation.setLayoutParams(sideMenuParameters);
            // Every branch schedules update so that the labels and menuPixelWidth follow the new
            // width.
            updateHandler.postDelayed(update, 50);
        }

        else if(layParWidth < minMenuWidthPixel)
        {
            ViewGroup.LayoutParams sideMenuParameters = sideMenuConfigurationTextViewDERiVisualisation.getLayoutParams();
            sideMenuParameters.width = screenWidthPixel - minMenuWidthPixel;
            sideMenuConfigurationTextViewDERiVisualisation.setLayoutParams(sideMenuParameters);
            updateHandler.postDelayed(update, 50);
        }

        else
        {
            ViewGroup.LayoutParams sideMenuParameters = sideMenuConfigurationTextViewDERiVisualisation.getLayoutParams();
            sideMenuParameters.width = screenWidthPixel - maxMenuWidthPixel;
            sideMenuConfigurationTextViewDERiVisualisation.setLayoutParams(sideMenuParameters);
            updateHandler.postDelayed(update, 50);
        }
    }

    /**
     * The menu width that would remain is the menu view's current width minus x, so a positive x
     * narrows the menu and widens the map. Example: a 500 px menu touched at x=100 leaves 400; if
     * that is in range, the map grows by 100. Results out of range use the same clamps as
     * actionForDERiLayout.
     */
    private void actionForMenuLayout(Point point)
    {
        int layParWidth = sideMenuConfigurationTextViewMenuVisualisation.getWidth() - point.x;

        if(layParWidth >= minMenuWidthPixel && layParWidth <= maxMenuWidthPixel)
        {
            ViewGroup.LayoutParams sideMenuParameters = sideMenuConfigurationTextViewDERiVisualisation.getLayoutParams();
            // Adds x to the width held in the layout params instead of setting an absolute value,
            // so successive move events add up.
            sideMenuParameters.width += point.x;
            sideMenuConfigurationTextViewDERiVisualisation.setLayoutParams(sideMenuParameters);
            updateHandler.postDelayed(update, 50);
        }

        else if(layParWidth < minMenuWidthPixel)
        {
            ViewGroup.LayoutParams sideMenuParameters = sideMenuConfigurationTextViewDERiVisualisation.getLayoutParams();
            sideMenuParameters.width = screenWidthPixel - minMenuWidthPixel;
            sideMenuConfigurationTextViewDERiVisualisation.setLayoutParams(sideMenuParameters);
            updateHandler.postDelayed(update, 50);
        }

        else
        {
            ViewGroup.LayoutParams sideMenuParameters = sideMenuConfigurationTextViewDERiVisualisation.getLayoutParams();
            sideMenuParameters.width = screenWidthPixel - maxMenuWidthPixel;
            sideMenuConfigurationTextViewDERiVisualisation.setLayoutParams(sideMenuParameters);
            updateHandler.postDelayed(update, 50);
        }
    }
}
