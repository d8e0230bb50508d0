package fr.rendatro.elipse.cpv.deri.application.interpretor;

import fr.rendatro.elipse.cpv.deri.application.IODCore;
import fr.rendatro.elipse.cpv.deri.application.block.POIBlock;
import fr.rendatro.elipse.cpv.deri.output.OutputListener;
import fr.rendatro.elipse.tangiblebox.utils.EllipsePOI;
import fr.rendatro.elipse.tangiblebox.utils.RectanglePOI;
import fr.rendatro.elipse.tangiblebox.utils.RectangularPOI;
import fr.rendatro.elipse.tangiblebox.utils.ShapeOfPOI;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class aim to interpret the SVG map of an app: each rect, ellipse or circle that carries an
 * id becomes a POI, its coordinates taken as fractions of the map's size (its viewBox, or else its
 * width and height). Paths and polygons have no POI class and are left out.
 */
public class SVGParser extends DefaultHandler {

	IODCore app;
	double mapWidth;
	double mapHeight;

	public SVGParser(IODCore tba) {
		app = tba;
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {

		String element = localName.toLowerCase();
		String id = atts.getValue("id");

		switch (element) {
			case "svg":
				String viewBox = atts.getValue("viewBox");
				if (viewBox != null) {
					String[] box = viewBox.trim().split("[\\s,]+");
					mapWidth = Double.parseDouble(box[2]);
					mapHeight = Double.parseDouble(box[3]);
				} else {
					mapWidth = length(atts, "width");
					mapHeight = length(atts, "height");
				}
				break;
			case "rect":
				if (id != null)
					addPoi(new RectanglePOI(id, length(atts, "x") / mapWidth, length(atts, "y") / mapHeight,
							length(atts, "width") / mapWidth, length(atts, "height") / mapHeight));
				break;
			case "ellipse":
			case "circle":
				if (id != null) {
					// A circle is an ellipse whose two radii are r.
					double rx = element.equals("circle") ? length(atts, "r") : length(atts, "rx");
					double ry = element.equals("circle") ? rx : length(atts, "ry");
					addPoi(new EllipsePOI(id, (length(atts, "cx") - rx) / mapWidth, (length(atts, "cy") - ry) / mapHeight,
							2 * rx / mapWidth, 2 * ry / mapHeight));
				}
				break;
		}
	}

	/**
	 * Stores the POI and tells the output listeners, as XMLParser does for a Poi element.
	 */
	private void addPoi(RectangularPOI poi) {
		app.listOfPOI.put(poi.getID(), new POIBlock(poi, app));
		for (OutputListener outputListener : app.outputListeners) {
			if (poi.getShape() == ShapeOfPOI.RECTANGLE)
				outputListener.displayRectangle(poi.getID(), poi.getX(), poi.getY(), poi.getWidth(), poi.getHeight(), false, false);
			else
				outputListener.displayEllipse(poi.getID(), poi.getX(), poi.getY(), poi.getWidth(), poi.getHeight(), false, false);
			outputListener.addPoi(poi.getShape(), poi);
		}
	}

	/**
	 * An absent length is 0, as in SVG; a unit after the number ("px", "mm") is dropped.
	 */
	private static double length(Attributes atts, String name) {
		String value = atts.getValue(name);
		return value == null ? 0 : Double.parseDouble(value.trim().replaceAll("[a-zA-Z%]+$", ""));
	}
}
