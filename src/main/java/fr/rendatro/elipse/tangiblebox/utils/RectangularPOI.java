/*
 * Keeps a point of interest's bounding box in normalized coordinates, dividing pixel values by the
 * map dimensions: x and width by longueurCarte, y and height by largeurCarte. The pixel setters
 * and moves do nothing while the matching dimension is still -1, whereas the setNormal methods
 * write normalized values directly. Subclasses supply only the double contains test; the int
 * version converts the pixel point and passes it to that test.
 */
package fr.rendatro.elipse.tangiblebox.utils;

public abstract class RectangularPOI extends POI {

	protected double x, y;
	protected double width, height;

	/**
	 * Takes values that are already normalized and leaves both map dimensions at -1.
	 */
	public RectangularPOI(String id, ShapeOfPOI shape, double xPos,
			double yPos, double w, double h) {
		super(id, id, shape);

		x = xPos;
		y = yPos;
		width = w;
		height = h;
	}

	public RectangularPOI(String id, String name, ShapeOfPOI shape,
			double xPos, double yPos, double w, double h) {
		super(id, name, shape);

		x = xPos;
		y = yPos;
		width = w;
		height = h;
	}

	public RectangularPOI(String id, ShapeOfPOI shape, int xPos, int yPos,
			int w, int h, double longueur, double largeur) {
		super(id, shape, longueur, largeur);

		// Runs after super has stored the dimensions, so the divisors are already set; e.g.
		// xPos=200 on a map 800 long gives x=0.25.
		x = xPos / longueurCarte;
		y = yPos / largeurCarte;
		width = w / longueurCarte;
		height = h / largeurCarte;
	}

	public void setX(int x) {
		if (longueurCarte != -1) {
			// Dividing an int by a double yields a double, so fractional positions are kept.
			this.x = x / longueurCarte;
		}
	}

	public void setY(int y) {
		if (largeurCarte != -1) {
			this.y = y / largeurCarte;
		}
	}

	public void setWidth(int w) {
		if (longueurCarte != -1) {
			width = w / longueurCarte;
		}
	}

	public void setHeight(int h) {
		if (largeurCarte != -1) {
			height = h / largeurCarte;
		}
	}

	public void setNormalX(double x) {
		this.x = x;
	}

	public void setNormalY(double y) {
		this.y = y;
	}

	public void setNormalWidth(double w) {
		width = w;
	}

	public void setNormalHeight(double h) {
		height = h;
	}

	@Override
	public void moveX(int dx) {
		if (longueurCarte != -1) {
			// Adds the pixel offset in normalized units; e.g. dx=-40 with longueurCarte 800 shifts
			// x by -0.05.
			x += dx / longueurCarte;
		}
	}

	@Override
	public void moveY(int dy) {
		if (largeurCarte != -1) {
			y += dy / largeurCarte;
		}
	}

	@Override
	public void moveWidth(int dw) {
		if (longueurCarte != -1) {
			width += dw / longueurCarte;
		}
	}

	@Override
	public void moveHeight(int dh) {
		if (largeurCarte != -1) {
			height += dh / largeurCarte;
		}
	}

	/**
	 * @return the x
	 */
	public double getX() {
		return x;
	}

	/**
	 * @return the y
	 */
	public double getY() {
		return y;
	}

	/**
	 * @return the width
	 */
	public double getWidth() {
		return width;
	}

	/**
	 * @return the height
	 */
	public double getHeight() {
		return height;
	}

	@Override
	public boolean contains(int px, int py) {
		// Uses the same divisors as the setters, so pixel points and the stored box are compared
		// in the same normalized space.
		double pxn = px / longueurCarte;
		double pyn = py / largeurCarte;

		return contains(pxn, pyn);
	}

	@Override
	public String getInfos() {

		StringBuffer buf = new StringBuffer();

		buf.append("X : ");
		buf.append(x);
		buf.append(" - Y : ");
		buf.append(y);
		buf.append(" - width : ");
		buf.append(width);
		buf.append(" - height : ");
		buf.append(height);

		return buf.toString();
	}

}
