/*
 * Shows a document image, fits it the first time a given identifier is shown, and flashes touch
 * feedback over it. uploadImage records the identifier and loads the image. For non-SVG files it
 * also sets refreshNeeded, so the next onDraw computes a scale and translation from the file's
 * physical size. Those values are stored in shared preferences under the identifier and then
 * applied. Later uploads whose identifier already has a saved position just reapply the saved
 * values. Feedback shapes are drawn on copies of originalBitmap, and a main-thread handler puts
 * the plain image back after a fixed delay.
 */
package fr.rendatro.elipse.derireader.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.pixplicity.sharp.Sharp;

import fr.rendatro.elipse.derireader.utils.ApplicationConstants;
import fr.rendatro.elipse.derireader.utils.ApplicationFunctionalities;

import java.io.File;

public class DERiLaunchImageView extends AppCompatImageView
{
    private final AppCompatActivity activity;
    private final SharedPreferences sharedPreferences;

    /**
     * Current view scale and translation in pixels, persisted per identifier under id plus the
     * SUFFIX_* keys.
     */
    private float scale;
    private int translationX, translationY;

    /**
     * The image as loaded. Feedback only ever draws on copies of it, so it can be shown again
     * unchanged.
     */
    private Bitmap originalBitmap;
    /**
     * Prefix for the preference keys; null until uploadImage sets it.
     */
    private String id;
    /**
     * Restores originalBitmap after a feedback shape. A single handler is kept so that a pending
     * restore can be cancelled.
     */
    private final Runnable drawOriginal;
    private final Handler drawOriginalHandler;

    /**
     * Set only for non-SVG files; onDraw reads the file's bounds from this path.
     */
    private String pathImage = null;
    /**
     * Set by uploadImage and cleared by the first onDraw that sees it, so the fit runs at most
     * once per upload.
     */
    private boolean refreshNeeded = false;

    public DERiLaunchImageView(Context context)
    {
        super(context);

        // The context must be an AppCompatActivity, or this cast throws. The activity is later
        // handed to PixelConverter.
        this.activity = (AppCompatActivity) context;
        this.sharedPreferences = context.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.id = null;

        this.drawOriginal = new Runnable()
        {
            @Override
            public void run()
            {
                setImageBitmap(originalBitmap);
            }
        };
        this.drawOriginalHandler = new Handler(Looper.getMainLooper());

        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setBackgroundColor(Color.WHITE);
        this.setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Permet d'appeler directement la méthode de la classe parent.
        super.onDraw(canvas);

        if(this.refreshNeeded)
        {
            // Cleared before any work, so only one draw per upload enters this block.
            refreshNeeded = false;

            // A missing horizontal position for this identifier is taken to mean the image was
            // never fitted; that one key stands for all three.
            if(!this.sharedPreferences.contains(id + ApplicationConstants.SharedPreferencesConfigurationPositionScale.SUFFIX_POSX))
            {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the dimensions; no pixel data is decoded.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(this.pathImage, options);
                int widthImage = options.outWidth;
                int heightImage = options.outHeight;

                // Converts file pixels to millimetres using the fixed file density, then
                // millimetres to screen pixels, so the image is sized by its physical size.
                float widthImageMM = widthImage / ApplicationConstants.General.DENSITY_OF_IMG_FILE_PIXEL_BY_MM;
                float heightImageMM = heightImage / ApplicationConstants.General.DENSITY_OF_IMG_FILE_PIXEL_BY_MM;

                PointF dimensionsImageMM = new PointF(widthImageMM, heightImageMM);

                float widthImageLayout = this.getWidth();
                float heightImageLayout = this.getHeight();

                ApplicationFunctionalities.PixelConverter pixelConverter = new ApplicationFunctionalities.PixelConverter(activity);
                Point dimensionsImagePixel = pixelConverter.fromMmToPixel(dimensionsImageMM);
                float widthImagePixel = dimensionsImagePixel.x;
                float heightImagePixel = dimensionsImagePixel.y;

                // Ratios of the image's physical size on screen to the view's current size, one
                // per axis.
                float widthImageDiff = widthImagePixel / widthImageLayout;
                float heightImageDiff = heightImagePixel / heightImageLayout;

                // Rapport entre la taille de l'image native et la taille du LayOut.
                this.scale = Math.min(widthImageDiff, heightImageDiff);
                // With the default centre pivot, a translation of (scale - 1) × size / 2 keeps the
                // scaled left and top edges where the unscaled ones were. Example: an 800×1200 px
                // physical image in a 1000×1000 view gives ratios 0.8 and 1.2, so scale is 0.8 and
                // both translations are -100. The 800 px result then spans 0 to 800.
                float translationXFloat = (scale * widthImageLayout) / 2 - widthImageLayout / 2;
                float translationYFloat = (scale * heightImageLayout) / 2 - heightImageLayout / 2;

                this.translationX = Math.round(translationXFloat);
                this.translationY = Math.round(translationYFloat);

                // The values are saved and then read back by updatePositionScale, so a first fit
                // and a later reload take the same path.
                this.saveImageParameters();
                this.updatePositionScale();
            }

            else
            {
                this.updatePositionScale();
            }
        }
    }

    /**
     * typeImage picks the loader: SVG files are rendered by Sharp into this view, and any other
     * file is decoded as a bitmap.
     */
    public void uploadImage(String pathImageFile, String typeImage, String fileIdentifier)
    {
        this.id = fileIdentifier;

        // The SVG branch does not set pathImage or refreshNeeded, so no fit is computed here. The
        // bitmap it shows becomes originalBitmap, the base of the touch feedback.
        if(typeImage.equals(ApplicationConstants.TypeOfFile.SVG))
        {
            File file = new File(pathImageFile);
            Sharp.loadFile(file).into(DERiLaunchImageView.this);
            // Takes the bitmap from the drawable Sharp just set, which is cast to BitmapDrawable.
            originalBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        }

        else
        {
            this.pathImage = pathImageFile;
            // BitmapFactory.decodeFile returns null if the file cannot be decoded.
            originalBitmap = BitmapFactory.decodeFile(pathImageFile);
            // Set before setImageBitmap so that the draw which follows runs the fit.
            refreshNeeded = true;
            setImageBitmap(originalBitmap);
        }
    }

    /**
     * Writes the three values under id plus each suffix. apply() updates the in-memory preferences
     * at once, so updatePositionScale can read them straight after.
     */
    private void saveImageParameters()
    {
        SharedPreferences.Editor editor = this.sharedPreferences.edit();

        editor.putInt(this.id + ApplicationConstants.SharedPreferencesConfigurationPositionScale.SUFFIX_POSX, this.translationX);
        editor.putInt(this.id + ApplicationConstants.SharedPreferencesConfigurationPositionScale.SUFFIX_POSY, this.translationY);
        editor.putFloat(this.id + ApplicationConstants.SharedPreferencesConfigurationPositionScale.SUFFIX_SCALE, this.scale);

        editor.apply();
    }

    /**
     * Reads the saved values for id, defaulting to no translation and scale 1, and applies them to
     * the view's translation and to both scale axes.
     */
    public void updatePositionScale()
    {
        this.translationX = this.sharedPreferences.getInt(this.id + ApplicationConstants.SharedPreferencesConfigurationPositionScale.SUFFIX_POSX, 0);
        this.translationY = this.sharedPreferences.getInt(this.id + ApplicationConstants.SharedPreferencesConfigurationPositionScale.SUFFIX_POSY, 0);
        this.scale = this.sharedPreferences.getFloat(this.id + ApplicationConstants.SharedPreferencesConfigurationPositionScale.SUFFIX_SCALE, 1.0f);

        this.setTranslationX(this.translationX);
        this.setTranslationY(this.translationY);
        this.setScaleX(this.scale);
        this.setScaleY(this.scale);
    }

    /**
     * x, y, w and h are fractions of the bitmap's width and height, with (x, y) as the top-left
     * corner. Nothing happens unless hit, and enabled picks green over red. Example: x=0.25 and
     * w=0.5 on an 800 px wide bitmap give left 200 and right 600.
     */
    public void drawTemporaryRectangle(double x, double y, double w, double h, boolean hit, boolean enabled)
    {
        if (hit)
        {
            // On supprime le drawOriginal en cas de superposition d'interaction
            this.drawOriginalHandler.removeCallbacks(this.drawOriginal);

            if (enabled)
            {
                // Draws on a mutable copy so that originalBitmap stays unchanged for the restore.
                Bitmap toDraw = this.originalBitmap.copy(this.originalBitmap.getConfig(), true);
                Canvas canvas = new Canvas(toDraw);

                Paint outlineGreen = new Paint();
                outlineGreen.setStyle(Paint.Style.STROKE);
                outlineGreen.setColor(Color.GREEN);
                outlineGreen.setStrokeWidth(ApplicationConstants.DERiLaunchImageViewConstant.STROKE_WIDTH);

                Paint contentGreen = new Paint();
                contentGreen.setStyle(Paint.Style.FILL);
                contentGreen.setColor(ApplicationConstants.Color.TRANSPARENT_GREEN);

                float left = (float) x * this.originalBitmap.getWidth();
                float top = (float) y * this.originalBitmap.getHeight();
                float right = (float) (x + w) * this.originalBitmap.getWidth();
                float bottom = (float) (y + h) * this.originalBitmap.getHeight();

                RectF rect = new RectF(left, top, right, bottom);
                // Translucent fill first and stroke second, so the outline sits on top of the
                // fill.
                canvas.drawRect(rect, contentGreen);
                canvas.drawRect(rect, outlineGreen);

                this.setImageBitmap(toDraw);

                // Shows the plain image again after DISPLAY_TIME_MS, unless a later hit cancels
                // this first.
                this.drawOriginalHandler.postDelayed(this.drawOriginal, ApplicationConstants.DERiLaunchImageViewConstant.DISPLAY_TIME_MS);
            }
            else
            {
                // Same drawing with red paints, for a hit on an element that is not enabled.
                Bitmap toDraw = this.originalBitmap.copy(this.originalBitmap.getConfig(), true);
                Canvas canvas = new Canvas(toDraw);

                Paint outlineRed = new Paint();
                outlineRed.setStyle(Paint.Style.STROKE);
                outlineRed.setColor(Color.RED);
                outlineRed.setStrokeWidth(ApplicationConstants.DERiLaunchImageViewConstant.STROKE_WIDTH);

                Paint contentRed = new Paint();
                contentRed.setStyle(Paint.Style.FILL);
                contentRed.setColor(ApplicationConstants.Color.TRANSPARENT_RED);

                float left = (float) x * this.originalBitmap.getWidth();
                float top = (float) y * this.originalBitmap.getHeight();
                float right = (float) (x + w) * this.originalBitmap.getWidth();
                float bottom = (float) (y + h) * this.originalBitmap.getHeight();

                RectF rect = new RectF(left, top, right, bottom);
                canvas.drawRect(rect, contentRed);
                canvas.drawRect(rect, outlineRed);

                this.setImageBitmap(toDraw);

                this.drawOriginalHandler.postDelayed(this.drawOriginal, ApplicationConstants.DERiLaunchImageViewConstant.DISPLAY_TIME_MS);
            }
        }
    }

    /**
     * Same inputs and timing as drawTemporaryRectangle, but draws the ellipse inscribed in the
     * rectangle given by the fractions.
     */
    public void drawTemporaryEllipse(double x, double y, double w, double h, boolean hit, boolean enabled)
    {
        if (hit)
        {
            // On supprime le drawOriginal en cas de superposition d'interaction
            this.drawOriginalHandler.removeCallbacks(this.drawOriginal);

            if(enabled)
            {
                Bitmap toDraw = this.originalBitmap.copy(this.originalBitmap.getConfig(), true);
                Canvas canvas = new Canvas(toDraw);

                Paint outlineGreen = new Paint();
                outlineGreen.setStyle(Paint.Style.STROKE);
                outlineGreen.setColor(Color.GREEN);
                outlineGreen.setStrokeWidth(ApplicationConstants.DERiLaunchImageViewConstant.STROKE_WIDTH);

                Paint contentGreen = new Paint();
                contentGreen.setStyle(Paint.Style.FILL);
                contentGreen.setColor(ApplicationConstants.Color.TRANSPARENT_GREEN);

                float left = (float) x * this.originalBitmap.getWidth();
                float top = (float) y * this.originalBitmap.getHeight();
                float right = (float) (x + w) * this.originalBitmap.getWidth();
                float bottom = (float) (y + h) * this.originalBitmap.getHeight();

                RectF oval = new RectF(left, top, right, bottom);
                canvas.drawOval(oval, contentGreen);
                canvas.drawOval(oval, outlineGreen);

                this.setImageBitmap(toDraw);

                this.drawOriginalHandler.postDelayed(this.drawOriginal, ApplicationConstants.DERiLaunchImageViewConstant.DISPLAY_TIME_MS);
            }

            else
            {
                // Red variant, for a hit on an element that is not enabled.
                Bitmap toDraw = this.originalBitmap.copy(this.originalBitmap.getConfig(), true);
                Canvas canvas = new Canvas(toDraw);

                Paint outlineRed = new Paint();
                outlineRed.setStyle(Paint.Style.STROKE);
                outlineRed.setColor(Color.RED);
                outlineRed.setStrokeWidth(ApplicationConstants.DERiLaunchImageViewConstant.STROKE_WIDTH);

                Paint contentRed = new Paint();
                contentRed.setStyle(Paint.Style.FILL);
                contentRed.setColor(ApplicationConstants.Color.TRANSPARENT_RED);

                float left = (float) x * this.originalBitmap.getWidth();
                float top = (float) y * this.originalBitmap.getHeight();
                float right = (float) (x + w) * this.originalBitmap.getWidth();
                float bottom = (float) (y + h) * this.originalBitmap.getHeight();

                RectF oval = new RectF(left, top, right, bottom);
                canvas.drawOval(oval, contentRed);
                canvas.drawOval(oval, outlineRed);

                this.setImageBitmap(toDraw);

                this.drawOriginalHandler.postDelayed(this.drawOriginal, ApplicationConstants.DERiLaunchImageViewConstant.DISPLAY_TIME_MS);
            }
        }
    }
}
