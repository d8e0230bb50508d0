/*
 * Abstract base for a named region that can be hovered, selected and moved. It holds an id, a
 * display name, a shape tag and the map's two dimensions, which subclasses use to turn integer
 * pixel values into normalized coordinates; -1 in those dimensions means no map size is known yet.
 * Subclasses supply movement, resizing, hit tests and a geometry description, and move simply
 * calls moveX and then moveY.
 */
package fr.rendatro.elipse.tangiblebox.utils;

public abstract class POI {

	protected String id;
	protected ShapeOfPOI shape;
	protected String name;
	protected double longueurCarte;
	protected double largeurCarte;
	protected boolean hovered;
	protected boolean selected;

	/**
	 * Leaves both map dimensions at -1, so the pixel-based setters and moves in RectangularPOI do
	 * nothing until setCoordMap is called.
	 */
	public POI(String id, String name, ShapeOfPOI shape) {
		this.id = id;
		this.name = name;
		this.shape = shape;
		longueurCarte = -1;
		largeurCarte = -1;
		hovered = false;
		selected = false;
	}

	/**
	 * The display name starts out equal to the id.
	 */
	public POI(String id, ShapeOfPOI shape, double longueur, double largeur) {
		this.id = id;
		this.shape = shape;
		name = id;
		longueurCarte = longueur;
		largeurCarte = largeur;
		hovered = false;
		selected = false;
	}

	/**
	 * Turns on the pixel-based setters and moves in subclasses; both values are stored exactly as
	 * given.
	 */
	public void setCoordMap(double longueur, double largeur) {
		longueurCarte = longueur;
		largeurCarte = largeur;
	}

	/*
	 * ################################################# METHODE ABSTRAITES
	 * #################################################
	 */

	public abstract void moveX(int dx);

	public abstract void moveY(int dy);

	public abstract void moveWidth(int dw);

	public abstract void moveHeight(int dh);

	public abstract boolean contains(double px, double py);

	public abstract boolean contains(int px, int py);

	public abstract String getInfos();

	/*
	 * ################################################# SETTERS
	 * #################################################
	 */

	/**
	 * @param id
	 *            the id to set
	 */
	public void setID(String id) {
		this.id = id;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param selected
	 *            the selected to set
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/*
	 * ################################################# GETTERS
	 * #################################################
	 */

	/**
	 * @return the selected
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * @param hovered
	 *            the hovered to set
	 */
	public void setHovered(boolean hovered) {
		this.hovered = hovered;
	}

	/**
	 * @return the hovered
	 */
	public boolean isHovered() {
		return hovered;
	}

	public void move(int dx, int dy) {
		moveX(dx);
		moveY(dy);
	}

	/**
	 * @return the id
	 */
	public String getID() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the shape
	 */
	public ShapeOfPOI getShape() {
		return shape;
	}

	/*
	 * ################################################# AUTRES
	 * #################################################
	 */

	@Override
	public String toString() {

		// Gives e.g. "ID : a - Name : b"; the geometry is reported separately by getInfos.
		StringBuffer buf = new StringBuffer();
		buf.append("ID : ");
		buf.append(id);
		buf.append(" - Name : ");
		buf.append(name);

		return buf.toString();
	}

}
