package fr.rendatro.elipse.derireader.components;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Classe permettant de créer une option dans le menu scrollable au format standard
 */

public class StandardMenuOption extends MenuOption {

    /**
     * Constructeurs possibles pour cette classe
     *
     * @param context un contexte
     * @param text    une source de texte
     */

    public StandardMenuOption(Context context, String text) {
        // The text is set after the superclass constructor. When no spoken text is given,
        // getTextToSay returns this displayed text.
        super(context);
        setText(text);
    }

    public StandardMenuOption(Context context, String text, String textToSay) {
        super(context, textToSay);
        setText(text);
    }

    public StandardMenuOption(Context context, String text, Drawable drawableUnselected, Drawable drawableSelected) {
        super(context, drawableUnselected, drawableSelected);
        setText(text);
    }

    public StandardMenuOption(Context context, String text, Drawable drawableUnselected, Drawable drawableSelected, String textToSay) {
        super(context, drawableUnselected, drawableSelected, textToSay);
        setText(text);
    }

}
