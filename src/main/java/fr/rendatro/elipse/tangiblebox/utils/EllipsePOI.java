/*
 * Ellipse-shaped point of interest that reuses the rectangular bounding box from RectangularPOI
 * and overrides only the hit test, treating the ellipse as the one inscribed in that box.
 */
package fr.rendatro.elipse.tangiblebox.utils;

public class EllipsePOI extends RectangularPOI {

	public EllipsePOI(String id, int x, int y, int w, int h, double longueur,
			double largeur) {
		super(id, ShapeOfPOI.ELLIPSE, x, y, w, h, longueur, largeur);
	}

	public EllipsePOI(String id, double x, double y, double w, double h) {
		super(id, id, ShapeOfPOI.ELLIPSE, x, y, w, h);
	}

	public EllipsePOI(String id, String name, double x, double y, double w,
			double h) {
		super(id, name, ShapeOfPOI.ELLIPSE, x, y, w, h);
	}

	@Override
	public boolean contains(double px, double py) {
		double rx = getWidth() / 2;
		double ry = getHeight() / 2;

		// Shifts the point to the box centre and scales by the radii so the ellipse becomes the
		// unit circle; e.g. x=0, width=4, px=3 gives rx=2 and tx=0.5; the strict comparison leaves
		// the border outside.
		double tx = (px - (getX() + rx)) / rx;
		double ty = (py - (getY() + ry)) / ry;

		return tx * tx + ty * ty < 1;
	}

}
