/*
 * Lists the actions an element can trigger. Each action has a display label, which toString
 * returns, and a help text, which getInfo returns.
 */
package fr.rendatro.elipse.cpv.deri.application.utils;

/**
 * Liste des actions possibles.
 *
 */
public enum DeriAction {
	APP_MENU("Menu application", "Ouvrir le menu applications"),
	LAYER_MENU("Menu calques", "Ouvrir le menu calques"),
	PREVIOUS("Calque précédent", "Aller au calque précédent"),
	NEXT("Calque suivant", "Aller au calque suivant"),
	PLAY_SOUND("Jouer un son", "Choisir le son à jouer"),
	PLAY_TEXT("Lire un texte", "Ecrire le texte à lire"),
	RECEIPT("Recevoir", "Action par défaut");
	
	private String label;
	private String info;
	
	private DeriAction(String l, String i) {
		label = l;
		info = i;
	}
	
	@Override
	public String toString() {
		return label;
	}
	
	public String getInfo() {
		return info;
	}
	
	/**
	 * These are two fixed subsets. interactionTab holds only the two play actions, and actionTab
	 * holds every action except RECEIPT. The getters return these shared arrays, so a caller that
	 * writes into one changes it for everyone.
	 */
	private static DeriAction[] interactionTab = {DeriAction.PLAY_SOUND, DeriAction.PLAY_TEXT};
	private static DeriAction[] actionTab = {DeriAction.APP_MENU, DeriAction.LAYER_MENU, DeriAction.PREVIOUS, DeriAction.NEXT, DeriAction.PLAY_SOUND, DeriAction.PLAY_TEXT};
	public static DeriAction[] getInteractionTab() {
		return interactionTab;
	}
	
	public static DeriAction[] getActionTab() {
		return actionTab;
	}
}
