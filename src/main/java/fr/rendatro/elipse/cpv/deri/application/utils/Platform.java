package fr.rendatro.elipse.cpv.deri.application.utils;

/**
 * Plateforme utilisée : la dalle DERI ou la dalle avec des pions.
 *
 */
public enum Platform {
	/**
	 * Ordinals index the flag arrays in DeriEvent. A new constant starts with every event
	 * disabled.
	 */
	DERI("DERI"),
	TANGIBLE_BOX("Tangible Box");
	
	String label;
	
	private Platform(String l) {
		label = l;
	}
	
	@Override
	public String toString() {
		return label;
	}
}
