package fr.rendatro.elipse.cpv.deri.application.utils;

/**
 * Attributs possibles pour un tag XML.
 *
 */
public enum Attribute {
	/**
	 * Used both as XML tag attribute names and as keys of the event feature maps built by
	 * Connexion.
	 */
	COLOR,
	ENABLED,
	EVENT_TYPE,
	FILENAME,
	GESTURE,
	HEIGHT,
	ID,
	INDEX,
	LOOP,
	NAME,
	SHAPE,
	TEXT,
	WIDTH,
	X,
	Y;
}
