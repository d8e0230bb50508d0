/*
 * Axis-aligned rectangular point of interest whose hit test compares the point with the stored box
 * in normalized coordinates.
 */
package fr.rendatro.elipse.tangiblebox.utils;

public class RectanglePOI extends RectangularPOI {

	public RectanglePOI(String id, int x, int y, int w, int h, double longueur,
			double largeur) {
		super(id, ShapeOfPOI.RECTANGLE, x, y, w, h, longueur, largeur);
	}

	public RectanglePOI(String id, double x, double y, double w, double h) {
		super(id, id, ShapeOfPOI.RECTANGLE, x, y, w, h);
	}

	public RectanglePOI(String id, String name, double x, double y, double w,
			double h) {
		super(id, name, ShapeOfPOI.RECTANGLE, x, y, w, h);
	}

	@Override
	public boolean contains(double px, double py) {
		// Every edge is inclusive, unlike the ellipse test, so a point lying exactly on the border
		// counts as inside.
		return x <= px && x + width >= px && y <= py && y + height >= py;
	}

}
