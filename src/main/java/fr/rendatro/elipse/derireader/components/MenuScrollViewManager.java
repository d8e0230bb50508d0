package fr.rendatro.elipse.derireader.components;

import android.content.Context;
import android.widget.LinearLayout;

import fr.rendatro.elipse.derireader.utils.ApplicationConstants;

import java.util.ArrayList;

/**
 * Vertical list of MenuOption with a single selection that wraps around. When the options are
 * taller than the view, the list is scrolled by translating the whole layout. Every method that
 * reads the selection needs at least one option.
 */
public class MenuScrollViewManager extends LinearLayout {

    /**
     * Attributs
     */

    private final ArrayList<MenuOption> listMenuOptions;

    private final LayoutParams params;

    private int listTotalHeight;
    private int selectedOption;
    private int heightView;
    private int numberOptions;
    private int diffHeight;

    /**
     * Constructeur unique
     *
     * @param context Contexte par défaut d'une LinearLayout
     */

    public MenuScrollViewManager(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // params keeps this second object. It also serves as the LayoutParams for every added
        // option, so its 15 px bottom margin applies to each child.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        params = (LayoutParams) getLayoutParams();
        params.setMargins(0, 0, 0, ApplicationConstants.MenuOptionConstants.SPACE_BETWEEN_OPTIONS);
        listMenuOptions = new ArrayList<>();
        selectedOption = 0;
        numberOptions = 0;
        diffHeight = -1;
        updateScrollViewSize();
    }

    /**
     * Positionne la liste d'options en haut du menu (pour la fonction de scroll)
     */
    private void scrollToAdaptedPosition() {
        if (listTotalHeight > heightView) {
            // The list is shifted in proportion to the selected index, so that the last option
            // shows the whole hidden height. For example, with 9 options, diffHeight 400 and index
            // 4, translationY is -200. With no options, listTotalHeight is 0, so this division is
            // not reached.
            setTranslationY(-((float) selectedOption / Math.max(1, numberOptions - 1)) * diffHeight);
        } else {
            setTranslationY(0f);
        }
    }

    /**
     * Réinitialise la liste d'options du menu.
     */

    public void removeAll() {
        listMenuOptions.clear();
        removeAllViews();
        listTotalHeight = 0;
        numberOptions = 0;
        selectedOption = 0;
    }

    /**
     * Retourne le texte à prononcer (si on la mise en place dans la liste) pour l'option sélectionné.
     */

    public String getTextToSay() {
        return listMenuOptions.get(selectedOption).getTextToSay();
    }

    /**
     * Remet à jour à jour le tableau ainsi que la hauteur de telle sorte que tous les éléments
     * sont alignés
     */
    public void updateScrollViewSize() {
        // The height is reset to MATCH_PARENT so that getHeight, read 50 ms later once laid out,
        // gives the visible height rather than a previously enlarged one.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        postDelayed(new Runnable() {
            @Override
            public void run() {
                heightView = getHeight();
                listTotalHeight = 0;
                for (MenuOption m : listMenuOptions) {
                    // Widths are updated first because collapsing an option changes the height it
                    // reports.
                    m.updateViewWidth();
                    listTotalHeight += m.getOptionHeight();
                    // This 15 matches the bottom margin in params.
                    listTotalHeight += ApplicationConstants.MenuOptionConstants.SPACE_BETWEEN_OPTIONS;
                }
                if (listTotalHeight > heightView) {
                    diffHeight = listTotalHeight - heightView;
                    // The layout is stretched to the full content height so that translation
                    // reveals hidden options.
                    getLayoutParams().height = listTotalHeight;
                } else {
                    diffHeight = -1;
                }
                requestLayout();
                scrollToAdaptedPosition();
            }
        }, 50);
    }

    /**
     * Ajoute une option au menu (écouteur et source de texte)
     *
     * @param optionToAdd une option (n'importe quelle classe parente)
     */

    public void addMenuOption(final MenuOption optionToAdd) {

        listMenuOptions.add(optionToAdd);

        // The first option added becomes the selected one.
        if (numberOptions == 0) {
            listMenuOptions.get(0).setSelected(true);
        }

        // numberOptions still equals the index of the option just added. An option instance can be
        // added only once, because addView rejects a child that already has a parent.
        addView(listMenuOptions.get(numberOptions), params);
        numberOptions++;
    }

    /**
     * Positionne dans le menu la sélection sur l'option à sélectionner
     *
     * @param optionToSet une option (n'importe quelle classe parente)
     */

    public void setSelectedOption(MenuOption optionToSet) {
        // optionToSet must be in the list. Otherwise indexOf gives -1 and get throws after the
        // previous option was already deselected.
        listMenuOptions.get(selectedOption).setSelected(false);
        selectedOption = listMenuOptions.indexOf(optionToSet);
        listMenuOptions.get(selectedOption).setSelected(true);
        scrollToAdaptedPosition();
    }

    /**
     * Sélectionne l'option suivante ou retourne au début si l'utilisateur se trouve en fin
     */

    public void nextOption() {
        listMenuOptions.get(selectedOption).setSelected(false);
        if (selectedOption < listMenuOptions.size() - 1) {
            selectedOption++;
        } else {
            selectedOption = 0;
        }
        listMenuOptions.get(selectedOption).setSelected(true);
        scrollToAdaptedPosition();
    }

    /**
     * Sélectionne l'option précédente ou repasse à la fin si l'utilisateur se trouve en début
     */

    public void previousOption() {
        listMenuOptions.get(selectedOption).setSelected(false);
        if (selectedOption > 0) {
            selectedOption--;
        } else {
            selectedOption = listMenuOptions.size() - 1;
        }
        listMenuOptions.get(selectedOption).setSelected(true);
        scrollToAdaptedPosition();
    }

    /**
     * @return l'option actuellement sélecitonnée
     */

    public MenuOption getSelectedOption() {
        return listMenuOptions.get(selectedOption);
    }

    /**
     * Execute l'action d'appui sur l'option
     */

    public void selectedOptionActionPerform() {
        listMenuOptions.get(selectedOption).actionPerform();
    }

    /**
     * Retourne une option de classe LayerMenuOption grâce à son identifiant
     *
     * @param id identifiant de layer
     * @return option de classe LayerMenuOption (null si elle n'existe pas)
     */

    public LayerMenuOption getLayerOption(String id) {
        for (MenuOption mo : listMenuOptions) {
            if (mo instanceof LayerMenuOption) {
                // Returns the first LayerMenuOption whose id matches, or null if none does.
                if (((LayerMenuOption) mo).getLayerId().equals(id)) {
                    return (LayerMenuOption) mo;
                }
            }
        }
        return null;
    }
}
