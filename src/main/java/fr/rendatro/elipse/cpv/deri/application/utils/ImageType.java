package fr.rendatro.elipse.cpv.deri.application.utils;

/**
 * Type des fichiers images possibles.
 */
public enum ImageType {
	/**
	 * Portable Network Graphics.
	 */
	PNG,
	/**
	 * Scalable Vector Graphics.
	 */
	SVG;
}
