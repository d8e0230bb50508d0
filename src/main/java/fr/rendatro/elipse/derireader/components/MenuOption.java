/*
 * Builds one entry of the app's scrollable menu: a horizontal row that holds an optional icon
 * followed by a text label. When setSelected is called, the row swaps its text colour, its rounded
 * background and its icon between two prepared states. The four constructors differ only in
 * whether they receive a spoken text and a pair of icons; each one builds both backgrounds up
 * front and leaves the entry unselected. For icon entries, updateViewWidth reads the side-menu
 * width from shared preferences and hides the label when that width is at or below a millimetre
 * threshold, and getOptionHeight then reports the icon height instead of the text height.
 * MenuScrollViewManager calls updateViewWidth and then getOptionHeight on each entry to size its
 * list, and it calls setSelected and actionPerform as the selection moves.
 */
package fr.rendatro.elipse.derireader.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import fr.rendatro.elipse.derireader.utils.ApplicationConstants;
import fr.rendatro.elipse.derireader.utils.ApplicationFunctionalities;

public class MenuOption extends LinearLayout {

    /**
     * Attributs
     */

    private final AppCompatTextView textView;
    /**
     * Icon shown to the left of the label, fixed at 150 by 150 pixels; the text-only constructors
     * keep it GONE so it takes no space.
     */
    private final ImageView imageView;
    /**
     * Both are assigned in every constructor before updateViewWidth can run, because that method
     * reads them.
     */
    private final SharedPreferences sharedPreferences;
    private final ApplicationFunctionalities.PixelConverter pixelConverter;

    /**
     * Colours as the code applies them: a selected entry gets textColorInactive (gray) on
     * backgroundActive, and an unselected one gets textColorActive (main colour) on
     * backgroundInactive.
     */
    private final int textColorActive;
    private final int textColorInactive;

    /**
     * Spoken text; it is null in the constructors that take none, and getTextToSay then falls back
     * to the label's current text.
     */
    private final String textToSay;

    /**
     * Built once per entry and reused on every selection change, so switching state only swaps
     * references and allocates nothing.
     */
    private final GradientDrawable backgroundActive;
    private final GradientDrawable backgroundInactive;

    /**
     * Stored exactly as passed in; they are applied to imageView only when hasIcon is true.
     */
    private final Drawable drawableUnselected;
    private final Drawable drawableSelected;

    /**
     * Selection flag read back by isEnabled; it replaces the View's own enabled meaning for this
     * class.
     */
    private boolean enabled;
    /**
     * Written by updateViewWidth and read by getOptionHeight; it starts false and stays false when
     * hasIcon is false.
     */
    private boolean isReduced;

    /**
     * True only in the two constructors that receive drawables; it gates both icon swapping and
     * label hiding.
     */
    private final boolean hasIcon;

    public MenuOption(Context context) {
        super(context);
        setBackgroundColor(ApplicationConstants.Color.GRAY);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setGravity(Gravity.CENTER);

        sharedPreferences = context.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The cast requires the context to be an AppCompatActivity; any other Context throws
        // ClassCastException here.
        pixelConverter = new ApplicationFunctionalities.PixelConverter((AppCompatActivity) context);

        textView = new AppCompatTextView(context);
        textColorActive = ApplicationConstants.Color.MAIN_COLOR;
        textColorInactive = ApplicationConstants.Color.GRAY;

        backgroundActive = new GradientDrawable();
        backgroundActive.setColor(ApplicationConstants.MenuOptionConstants.COLOR_BACKGROUND_ACTIVE);
        backgroundActive.setCornerRadius(ApplicationConstants.MenuOptionConstants.BACKGROUND_CORNER_RADIUS);
        backgroundActive.setStroke(ApplicationConstants.MenuOptionConstants.BORDER_THICKNESS, ApplicationConstants.MenuOptionConstants.COLOR_BORDER_ACTIVE);

        backgroundInactive = new GradientDrawable();
        backgroundInactive.setColor(ApplicationConstants.MenuOptionConstants.COLOR_BACKGROUND_INACTIVE);
        backgroundInactive.setCornerRadius(ApplicationConstants.MenuOptionConstants.BACKGROUND_CORNER_RADIUS);
        backgroundInactive.setStroke(ApplicationConstants.MenuOptionConstants.BORDER_THICKNESS, ApplicationConstants.MenuOptionConstants.COLOR_BORDER_INACTIVE);

        enabled = false;
        textToSay = null;

        imageView = new ImageView(context);
        drawableUnselected = null;
        drawableSelected = null;
        hasIcon = false;
        isReduced = false;


        imageView.setBackground(new ColorDrawable(ApplicationConstants.Color.TRANSPARENT));
        // The size is given in raw pixels, so the icon's physical size depends on screen density.
        LinearLayout.LayoutParams paramsImageView = new LinearLayout.LayoutParams(150, 150);
        imageView.setLayoutParams(paramsImageView);
        imageView.requestLayout();
        // GONE rather than INVISIBLE, so the 150-pixel square does not push the label to the
        // right.
        imageView.setVisibility(GONE);

        textView.setGravity(Gravity.LEFT);
        // The label reuses the row's MATCH_PARENT width params and fills whatever width the icon
        // leaves.
        textView.setLayoutParams(params);
        textView.setTextSize(ApplicationConstants.MenuOptionConstants.TEXT_SIZE);
        textView.setPadding(ApplicationConstants.MenuOptionConstants.PADDING_LEFT, ApplicationConstants.MenuOptionConstants.PADDING_TOP, ApplicationConstants.MenuOptionConstants.PADDING_RIGHT, ApplicationConstants.MenuOptionConstants.PADDING_BOTTOM);
        // enabled was set to false just above, so this always takes the else branch and the entry
        // starts unselected; setSelected applies the other branch later.
        if (enabled) {
            textView.setTextColor(textColorInactive);
            textView.setBackground(backgroundActive);
        } else {
            textView.setTextColor(textColorActive);
            textView.setBackground(backgroundInactive);
        }

        // The order of children puts the icon before the label in the horizontal row.
        addView(imageView);
        addView(textView);
    }

    /**
     * Same setup as the first constructor, but it keeps the given spoken text; unlike the others,
     * it does not centre the row's gravity.
     */
    public MenuOption(Context context, String textToSay) {
        super(context);
        setBackgroundColor(ApplicationConstants.Color.GRAY);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        sharedPreferences = context.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        pixelConverter = new ApplicationFunctionalities.PixelConverter((AppCompatActivity) context);

        textView = new AppCompatTextView(context);
        textColorActive = ApplicationConstants.Color.MAIN_COLOR;
        textColorInactive = ApplicationConstants.Color.GRAY;

        backgroundActive = new GradientDrawable();
        backgroundActive.setColor(ApplicationConstants.MenuOptionConstants.COLOR_BACKGROUND_ACTIVE);
        backgroundActive.setCornerRadius(ApplicationConstants.MenuOptionConstants.BACKGROUND_CORNER_RADIUS);
        backgroundActive.setStroke(ApplicationConstants.MenuOptionConstants.BORDER_THICKNESS, ApplicationConstants.MenuOptionConstants.COLOR_BORDER_ACTIVE);

        backgroundInactive = new GradientDrawable();
        backgroundInactive.setColor(ApplicationConstants.MenuOptionConstants.COLOR_BACKGROUND_INACTIVE);
        backgroundInactive.setCornerRadius(ApplicationConstants.MenuOptionConstants.BACKGROUND_CORNER_RADIUS);
        backgroundInactive.setStroke(ApplicationConstants.MenuOptionConstants.BORDER_THICKNESS, ApplicationConstants.MenuOptionConstants.COLOR_BORDER_INACTIVE);

        enabled = false;
        this.textToSay = textToSay;

        imageView = new ImageView(context);
        drawableUnselected = null;
        drawableSelected = null;
        hasIcon = false;
        isReduced = false;


        imageView.setBackground(new ColorDrawable(ApplicationConstants.Color.TRANSPARENT));
        LinearLayout.LayoutParams paramsImageView = new LinearLayout.LayoutParams(150, 150);
        imageView.setLayoutParams(paramsImageView);
        imageView.requestLayout();
        imageView.setVisibility(GONE);

        textView.setGravity(Gravity.LEFT);
        textView.setLayoutParams(params);
        textView.setTextSize(ApplicationConstants.MenuOptionConstants.TEXT_SIZE);
        textView.setPadding(ApplicationConstants.MenuOptionConstants.PADDING_LEFT, ApplicationConstants.MenuOptionConstants.PADDING_TOP, ApplicationConstants.MenuOptionConstants.PADDING_RIGHT, ApplicationConstants.MenuOptionConstants.PADDING_BOTTOM);
        if (enabled) {
            textView.setTextColor(textColorInactive);
            textView.setBackground(backgroundActive);
        } else {
            textView.setTextColor(textColorActive);
            textView.setBackground(backgroundInactive);
        }

        addView(imageView);
        addView(textView);
    }


    /**
     * Icon variant: the image view stays visible with 20-pixel side margins, and the unselected
     * drawable is shown at once.
     */
    public MenuOption(Context context, Drawable drawableUnselected, Drawable drawableSelected) {
        super(context);
        setBackgroundColor(ApplicationConstants.Color.GRAY);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setGravity(Gravity.CENTER);

        sharedPreferences = context.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        pixelConverter = new ApplicationFunctionalities.PixelConverter((AppCompatActivity) context);

        textView = new AppCompatTextView(context);
        textColorActive = ApplicationConstants.Color.MAIN_COLOR;
        textColorInactive = ApplicationConstants.Color.GRAY;

        backgroundActive = new GradientDrawable();
        backgroundActive.setColor(ApplicationConstants.MenuOptionConstants.COLOR_BACKGROUND_ACTIVE);
        backgroundActive.setCornerRadius(ApplicationConstants.MenuOptionConstants.BACKGROUND_CORNER_RADIUS);
        backgroundActive.setStroke(ApplicationConstants.MenuOptionConstants.BORDER_THICKNESS, ApplicationConstants.MenuOptionConstants.COLOR_BORDER_ACTIVE);

        backgroundInactive = new GradientDrawable();
        backgroundInactive.setColor(ApplicationConstants.MenuOptionConstants.COLOR_BACKGROUND_INACTIVE);
        backgroundInactive.setCornerRadius(ApplicationConstants.MenuOptionConstants.BACKGROUND_CORNER_RADIUS);
        backgroundInactive.setStroke(ApplicationConstants.MenuOptionConstants.BORDER_THICKNESS, ApplicationConstants.MenuOptionConstants.COLOR_BORDER_INACTIVE);

        enabled = false;
        textToSay = null;

        imageView = new ImageView(context);
        this.drawableUnselected = drawableUnselected;
        this.drawableSelected = drawableSelected;
        hasIcon = true;
        isReduced = false;


        imageView.setBackground(new ColorDrawable(ApplicationConstants.Color.TRANSPARENT));
        LinearLayout.LayoutParams paramsImageView = new LinearLayout.LayoutParams(150, 150);
        paramsImageView.setMargins(20, 0, 20, 0);
        imageView.setLayoutParams(paramsImageView);
        imageView.requestLayout();

        textView.setGravity(Gravity.LEFT);
        textView.setLayoutParams(params);
        textView.setTextSize(ApplicationConstants.MenuOptionConstants.TEXT_SIZE);
        textView.setPadding(ApplicationConstants.MenuOptionConstants.PADDING_LEFT, ApplicationConstants.MenuOptionConstants.PADDING_TOP, ApplicationConstants.MenuOptionConstants.PADDING_RIGHT, ApplicationConstants.MenuOptionConstants.PADDING_BOTTOM);
        if (enabled) {
            textView.setTextColor(textColorInactive);
            textView.setBackground(backgroundActive);
            imageView.setImageDrawable(this.drawableSelected);
        } else {
            textView.setTextColor(textColorActive);
            textView.setBackground(backgroundInactive);
            imageView.setImageDrawable(this.drawableUnselected);
        }
        // Runs after sharedPreferences, pixelConverter and hasIcon are assigned; placed above
        // those assignments, it would dereference null preference and converter fields.
        updateViewWidth();
        addView(imageView);
        addView(textView);
    }


    /**
     * Same as the icon constructor above, plus a spoken text that getTextToSay returns in place of
     * the label.
     */
    public MenuOption(Context context, Drawable drawableUnselected, Drawable drawableSelected, String textToSay) {
        super(context);
        setBackgroundColor(ApplicationConstants.Color.GRAY);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setGravity(Gravity.CENTER);

        sharedPreferences = context.getSharedPreferences(ApplicationConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        pixelConverter = new ApplicationFunctionalities.PixelConverter((AppCompatActivity) context);

        textView = new AppCompatTextView(context);
        textColorActive = ApplicationConstants.Color.MAIN_COLOR;
        textColorInactive = ApplicationConstants.Color.GRAY;

        backgroundActive = new GradientDrawable();
        backgroundActive.setColor(ApplicationConstants.MenuOptionConstants.COLOR_BACKGROUND_ACTIVE);
        backgroundActive.setCornerRadius(ApplicationConstants.MenuOptionConstants.BACKGROUND_CORNER_RADIUS);
        backgroundActive.setStroke(ApplicationConstants.MenuOptionConstants.BORDER_THICKNESS, ApplicationConstants.MenuOptionConstants.COLOR_BORDER_ACTIVE);

        backgroundInactive = new GradientDrawable();
        backgroundInactive.setColor(ApplicationConstants.MenuOptionConstants.COLOR_BACKGROUND_INACTIVE);
        backgroundInactive.setCornerRadius(ApplicationConstants.MenuOptionConstants.BACKGROUND_CORNER_RADIUS);
        backgroundInactive.setStroke(ApplicationConstants.MenuOptionConstants.BORDER_THICKNESS, ApplicationConstants.MenuOptionConstants.COLOR_BORDER_INACTIVE);

        enabled = false;
        this.textToSay = textToSay;

        imageView = new ImageView(context);
        this.drawableUnselected = drawableUnselected;
        this.drawableSelected = drawableSelected;
        hasIcon = true;
        isReduced = false;


        imageView.setBackground(new ColorDrawable(ApplicationConstants.Color.TRANSPARENT));
        LinearLayout.LayoutParams paramsImageView = new LinearLayout.LayoutParams(150, 150);
        paramsImageView.setMargins(20, 0, 20, 0);
        imageView.setLayoutParams(paramsImageView);
        imageView.requestLayout();

        textView.setGravity(Gravity.LEFT);
        textView.setLayoutParams(params);
        textView.setTextSize(ApplicationConstants.MenuOptionConstants.TEXT_SIZE);
        textView.setPadding(ApplicationConstants.MenuOptionConstants.PADDING_LEFT, ApplicationConstants.MenuOptionConstants.PADDING_TOP, ApplicationConstants.MenuOptionConstants.PADDING_RIGHT, ApplicationConstants.MenuOptionConstants.PADDING_BOTTOM);
        if (enabled) {
            textView.setTextColor(textColorInactive);
            textView.setBackground(backgroundActive);
            imageView.setImageDrawable(this.drawableSelected);
        } else {
            textView.setTextColor(textColorActive);
            textView.setBackground(backgroundInactive);
            imageView.setImageDrawable(this.drawableUnselected);
        }
        updateViewWidth();
        addView(imageView);
        addView(textView);
    }

    /**
     * Does nothing in this class; MenuScrollViewManager.selectedOptionActionPerform calls it on
     * the selected entry, so a subclass that overrides it supplies the action.
     */
    public void actionPerform() {

    }

    /**
     * Retourne la hauteur de l'option pour les calculs de positions
     * @return une hauteur
     */

    public int getOptionHeight() {
        int height = 0;
        // A reduced entry shows only its icon, so its height is the icon's measured height, which
        // stays 0 until the view has been laid out.
        if (isReduced) {
            height += imageView.getHeight();
        } else {
            int nbRows = textView.getLineCount();
            // Each text line counts as the rounded font height (bottom minus top of the font
            // metrics), plus a fixed 130 pixels. For example, 2 lines with bottom − top = 52.4
            // give 2 × 52 + 130 = 234. getLineCount is 0 before layout, which gives just 130.
            height += nbRows * Math.round(textView.getPaint().getFontMetrics().bottom - textView.getPaint().getFontMetrics().top) + 120 + 10;
        }
        return height;
    }

    /**
     * Adapater la largeur si nécessaire
     */

    public void updateViewWidth() {
        // Entries without an icon skip this check entirely, so a text-only entry keeps its label
        // even in a narrow menu.
        if (hasIcon) {
            // Missing keys keep the full label: menuActivated defaults to false, and the width
            // defaults to Integer.MAX_VALUE, which no threshold reaches.
            boolean menuActivated = sharedPreferences.getBoolean(ApplicationConstants.SharedPreferencesKey.SIDE_MENU_ACTIVATED, false);
            float menuLayoutSize = sharedPreferences.getInt(ApplicationConstants.SharedPreferencesKey.SIDE_MENU_MENU_LAYOUT_SIZE, Integer.MAX_VALUE);
            // The threshold is the millimetre constant converted to pixels along x, and equality
            // already counts as too narrow. For example, if the threshold converts to 200 pixels,
            // a stored width of 200 hides the label while 201 shows it.
            if (menuActivated && menuLayoutSize <= pixelConverter.fromMmToPixel(new PointF(ApplicationConstants.MenuOptionConstants.SIDE_MENU_SIZE_ONLY_ICON_MM, 0.0F)).x) {
                isReduced = true;
                textView.setVisibility(GONE);
            } else {
                isReduced = false;
                textView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * @param enabled Etat de l'option du menu (sélectionné ou non)
     */
    @Override
    public void setSelected(boolean enabled) {
        this.enabled = enabled;
        // Applies the same colour and background pairing as the constructors; the icon is swapped
        // only for icon entries, so text-only entries keep their hidden, empty image view.
        if (enabled) {
            textView.setTextColor(textColorInactive);
            textView.setBackground(backgroundActive);
            if (hasIcon) {
                imageView.setImageDrawable(drawableSelected);
            }
        } else {
            textView.setTextColor(textColorActive);
            textView.setBackground(backgroundInactive);
            if (hasIcon) {
                imageView.setImageDrawable(drawableUnselected);
            }
        }
    }

    /**
     * @param textToSet Modifie le texte de l'option
     */

    public void setText(String textToSet) {
        // Changes only the displayed label; a spoken text given to a constructor still takes
        // precedence in getTextToSay. The new line count feeds getOptionHeight once the label is
        // laid out again.
        textView.setText(textToSet);
    }

    /**
     * @return le texte à prononcer pour cette option
     */

    public String getTextToSay() {
        // For example, an entry built without spoken text and labelled through setText returns
        // that label here.
        return textToSay == null ? textView.getText().toString() : textToSay;
    }

    /**
     * @return le texte à afficher pour cette option
     */

    public String getText() {
        return textView.getText().toString();
    }

    /**
     * @return boolean true si l'option est sélectionné
     */

    @Override
    public boolean isEnabled() {
        // Returns the flag set by setSelected, not the View's enabled state, so a caller of
        // isEnabled learns whether this entry is the highlighted one.
        return enabled;
    }

}
