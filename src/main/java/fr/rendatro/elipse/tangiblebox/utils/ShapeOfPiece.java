/*
 * Piece shapes, each carrying a display label that toString returns in place of the constant name.
 */
package fr.rendatro.elipse.tangiblebox.utils;

public enum ShapeOfPiece {

	NONE("Toute forme"), CIRCLE("Cercle"), PENTAGON("Pentagone"), SQUARE(
			"Carr\uFFFD"), TRIANGLE("Triangle");

	String libelle;

	private ShapeOfPiece(String libelle) {
		this.libelle = libelle;
	}

	@Override
	public String toString() {
		return libelle;
	}
}
