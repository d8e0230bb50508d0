/*
 * Lists the four swipe directions. toString gives the long label and getNom the short one.
 * Connexion maps a received name onto these constants through valueOf.
 */
package fr.rendatro.elipse.cpv.deri.application.utils;

/**
 * Liste des gestes possibles.
 *
 */
public enum Gesture {
	DOWN("Geste vers le bas", "Bas"),
	LEFT("Geste vers la gauche", "Gauche"),
	RIGHT("Geste vers la droite", "Droite"),
	UP("Geste vers le haut", "Haut");
	
	private String label;
	private String nom;
	
	private Gesture(String l, String n) {
		label = l;
		nom = n;
	}
	
	@Override
	public String toString() {
		return label;
	}
	
	public String getNom() {
		return nom;
	}
}
